/*
 * Fills a LoginFragment's two injected fields, its view-model factory and its ConfigProvider, from
 * Providers kept since construction. injectMembers pulls one value from each Provider per call and
 * passes it to the matching static setter. The setters write straight into the fragment's fields,
 * so those fields must be reachable from this package.
 */
package com.melranor.screens.account;

import androidx.lifecycle.ViewModelProvider;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ConfigProvider> configProvider;

  public LoginFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    return new LoginFragment_MembersInjector(viewModelFactoryProvider, configProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    // Neither setter reads the other field, so setting the factory before the config provider does
    // not change the result.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectViewModelFactory(LoginFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConfigProvider(LoginFragment instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
