/*
 * Creates SplashActivityViewModel for Dagger. get() constructs it with a MainActivityRepository
 * and a StartUseCase, then fills its configProvider field through
 * SplashActivityViewModel_MembersInjector. create builds the factory from its three providers, and
 * newSplashActivityViewModel constructs without the field step.
 */
package com.melranor.activity.components;

import com.melranor.configModel.ConfigProvider;
import com.melranor.regionDetermination.StartUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashActivityViewModel_Factory implements Factory<SplashActivityViewModel> {
  private final Provider<MainActivityRepository> repositoryProvider;

  private final Provider<StartUseCase> startUseCaseProvider;

  private final Provider<ConfigProvider> configProvider;

  public SplashActivityViewModel_Factory(Provider<MainActivityRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider, Provider<ConfigProvider> configProvider) {
    this.repositoryProvider = repositoryProvider;
    this.startUseCaseProvider = startUseCaseProvider;
    this.configProvider = configProvider;
  }

  @Override
  public SplashActivityViewModel get() {
    SplashActivityViewModel instance =
        newSplashActivityViewModel(repositoryProvider.get(), startUseCaseProvider.get());
    // The field is set after construction, so the view model's constructor cannot use
    // configProvider. It becomes usable only once get() reaches this point.
    SplashActivityViewModel_MembersInjector.injectConfigProvider(instance, configProvider.get());
    return instance;
  }

  public static Factory<SplashActivityViewModel> create(
      Provider<MainActivityRepository> repositoryProvider,
      Provider<StartUseCase> startUseCaseProvider, Provider<ConfigProvider> configProvider) {
    return new SplashActivityViewModel_Factory(repositoryProvider, startUseCaseProvider, configProvider);
  }

  public static SplashActivityViewModel newSplashActivityViewModel(
      MainActivityRepository repository, StartUseCase startUseCase) {
    return new SplashActivityViewModel(repository, startUseCase);
  }
}
