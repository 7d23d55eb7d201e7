/*
 * Supplies ProfileViewModel to Dagger from four providers: the account repository, the catalog
 * repository, the start use case and the config provider. get asks each provider in turn, in the
 * order the view model's constructor takes them, and returns a new view model each time. create
 * wraps the same four providers in a factory.
 */
package com.melranor.screens.account.components;

import com.melranor.configModel.ConfigProvider;
import com.melranor.regionDetermination.StartUseCase;
import com.melranor.screens.catalog.components.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<StartUseCase> startUseCaseProvider;

  /**
   * Holds a Provider of ConfigProvider despite its name; get calls it to obtain the ConfigProvider
   * itself.
   */
  private final Provider<ConfigProvider> configProvider;

  public ProfileViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<StartUseCase> startUseCaseProvider, Provider<ConfigProvider> configProvider) {
    this.repositoryProvider = repositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.startUseCaseProvider = startUseCaseProvider;
    this.configProvider = configProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Argument order must match the ProfileViewModel constructor, because the providers are
    // matched by position.
    return new ProfileViewModel(repositoryProvider.get(), catalogRepositoryProvider.get(),
        startUseCaseProvider.get(), configProvider.get());
  }

  public static Factory<ProfileViewModel> create(Provider<AccountRepository> repositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<StartUseCase> startUseCaseProvider, Provider<ConfigProvider> configProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, catalogRepositoryProvider, startUseCaseProvider, configProvider);
  }
}
