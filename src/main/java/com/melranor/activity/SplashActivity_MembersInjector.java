/*
 * Fills SplashActivity's injectable fields for Dagger. injectMembers gets a ConfigProvider and a
 * ViewModelProvider.Factory from the stored providers and assigns them directly to the activity.
 * The static inject methods let a component set each field on its own, without an injector
 * instance. Each injectMembers call queries both providers again.
 */
package com.melranor.activity;

import androidx.lifecycle.ViewModelProvider;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<ConfigProvider> configProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SplashActivity_MembersInjector(
      Provider<ConfigProvider> configProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.configProvider = configProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<ConfigProvider> configProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SplashActivity_MembersInjector(configProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectConfigProvider(instance, configProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectConfigProvider(SplashActivity instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }

  /**
   * The field is written directly, so SplashActivity's viewModelFactory must be visible to this
   * package.
   */
  public static void injectViewModelFactory(SplashActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
