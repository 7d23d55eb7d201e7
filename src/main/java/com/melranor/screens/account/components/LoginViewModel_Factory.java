/*
 * Builds a LoginViewModel for Dagger from two providers, an AccountRepository and a StartUseCase.
 * Each get call asks both providers again and returns a new view model, so any reuse of the shared
 * objects is left to the providers. create is the static way to obtain the factory.
 */
package com.melranor.screens.account.components;

import com.melranor.regionDetermination.StartUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<StartUseCase> startUseCaseProvider;

  public LoginViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.startUseCaseProvider = startUseCaseProvider;
  }

  @Override
  public LoginViewModel get() {
    return new LoginViewModel(repositoryProvider.get(), startUseCaseProvider.get());
  }

  public static Factory<LoginViewModel> create(Provider<AccountRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider) {
    return new LoginViewModel_Factory(repositoryProvider, startUseCaseProvider);
  }
}
