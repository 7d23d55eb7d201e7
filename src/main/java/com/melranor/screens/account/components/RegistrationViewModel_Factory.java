/*
 * Creates a RegistrationViewModel for Dagger from an AccountRepository provider and a StartUseCase
 * provider. Each get call queries both providers and builds a new view model, while the repository
 * is shared through its @Singleton scope.
 */
package com.melranor.screens.account.components;

import com.melranor.regionDetermination.StartUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationViewModel_Factory implements Factory<RegistrationViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<StartUseCase> startUseCaseProvider;

  public RegistrationViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.startUseCaseProvider = startUseCaseProvider;
  }

  @Override
  public RegistrationViewModel get() {
    return new RegistrationViewModel(repositoryProvider.get(), startUseCaseProvider.get());
  }

  public static Factory<RegistrationViewModel> create(Provider<AccountRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider) {
    return new RegistrationViewModel_Factory(repositoryProvider, startUseCaseProvider);
  }
}
