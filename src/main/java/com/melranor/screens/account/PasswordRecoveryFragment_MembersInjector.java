/*
 * Fills a PasswordRecoveryFragment's injected view-model factory and ConfigProvider fields from
 * two Providers stored at construction. injectMembers draws one value from each Provider and
 * routes it through the matching static setter. Those setters assign the fragment's
 * package-visible fields directly. The fragment's onCreate reads configProvider straight after its
 * inject call, so this filling has to finish first.
 */
package com.melranor.screens.account;

import androidx.lifecycle.ViewModelProvider;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordRecoveryFragment_MembersInjector implements MembersInjector<PasswordRecoveryFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ConfigProvider> configProvider;

  public PasswordRecoveryFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<PasswordRecoveryFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    return new PasswordRecoveryFragment_MembersInjector(viewModelFactoryProvider, configProvider);
  }

  @Override
  public void injectMembers(PasswordRecoveryFragment instance) {
    // Each call draws fresh values from both Providers, so injecting twice may replace the fields
    // with different instances.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectViewModelFactory(PasswordRecoveryFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConfigProvider(PasswordRecoveryFragment instance,
      ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
