/*
 * Fills MainActivity's injectable fields for Dagger. injectMembers takes a ConfigProvider and a
 * ViewModelProvider.Factory from the stored providers and writes them straight into the activity.
 * The static inject methods let a component set one field without an injector instance. Nothing is
 * cached here, so every injectMembers call asks both providers again.
 */
package com.melranor.activity;

import androidx.lifecycle.ViewModelProvider;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ConfigProvider> configProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MainActivity_MembersInjector(
      Provider<ConfigProvider> configProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.configProvider = configProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ConfigProvider> configProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MainActivity_MembersInjector(configProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // These fields are assigned directly from this class, so they cannot be private in
    // MainActivity.
    injectConfigProvider(instance, configProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectConfigProvider(MainActivity instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }

  public static void injectViewModelFactory(
      MainActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
