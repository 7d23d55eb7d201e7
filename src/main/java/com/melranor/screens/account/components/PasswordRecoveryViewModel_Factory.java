/*
 * Builds PasswordRecoveryViewModel instances for Dagger from a single AccountRepository provider.
 * Each get call fetches the repository from the provider and returns a new view model, and create
 * is a static shortcut to the constructor.
 */
package com.melranor.screens.account.components;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PasswordRecoveryViewModel_Factory implements Factory<PasswordRecoveryViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  public PasswordRecoveryViewModel_Factory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PasswordRecoveryViewModel get() {
    return new PasswordRecoveryViewModel(repositoryProvider.get());
  }

  public static Factory<PasswordRecoveryViewModel> create(
      Provider<AccountRepository> repositoryProvider) {
    return new PasswordRecoveryViewModel_Factory(repositoryProvider);
  }
}
