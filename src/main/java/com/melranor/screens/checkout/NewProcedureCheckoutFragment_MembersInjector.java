/*
 * Sets the checkout fragment's injected fields from two providers. create or the constructor
 * stores the providers. Each injectMembers call then asks each provider for a value and writes it
 * straight into the fragment's fields, the view-model factory first and the config second. Each
 * static inject method assigns a single field and can be used without a provider.
 */
package com.melranor.screens.checkout;

import androidx.lifecycle.ViewModelProvider;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewProcedureCheckoutFragment_MembersInjector implements MembersInjector<NewProcedureCheckoutFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<ConfigProvider> configProvider;

  public NewProcedureCheckoutFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<NewProcedureCheckoutFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<ConfigProvider> configProvider) {
    return new NewProcedureCheckoutFragment_MembersInjector(viewModelFactoryProvider, configProvider);
  }

  @Override
  public void injectMembers(NewProcedureCheckoutFragment instance) {
    // get is called once per injection, so a provider that returns a new object on each call gives
    // each fragment its own.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectViewModelFactory(NewProcedureCheckoutFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConfigProvider(NewProcedureCheckoutFragment instance,
      ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
