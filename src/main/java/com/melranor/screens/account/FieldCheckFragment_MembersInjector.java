/*
 * Sets a FieldCheckFragment's view-model factory field from a Provider held since construction.
 * create and the constructor only store the Provider. Each injectMembers call asks it for a
 * factory and hands it to the static setter. Code that already has a factory can call that setter
 * directly.
 */
package com.melranor.screens.account;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FieldCheckFragment_MembersInjector implements MembersInjector<FieldCheckFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public FieldCheckFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<FieldCheckFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new FieldCheckFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(FieldCheckFragment instance) {
    // The factory is fetched from the Provider at each call, so which instance arrives depends on
    // the Provider's own scoping.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(FieldCheckFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
