/*
 * Builds a CheckoutViewModel from four providers: a checkout repository, an account repository, a
 * catalog repository and the app config. The constructor and the static create method only store
 * the providers. Each get() call asks every provider for a value at that moment and passes the
 * results to the CheckoutViewModel constructor. Nothing is cached here, so whether two view models
 * share a repository depends only on what each provider returns.
 */
package com.melranor.screens.checkout.components;

import com.melranor.configModel.ConfigProvider;
import com.melranor.screens.account.components.AccountRepository;
import com.melranor.screens.catalog.components.CatalogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  private final Provider<CheckoutRepository> repositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  private final Provider<ConfigProvider> configProvider;

  public CheckoutViewModel_Factory(Provider<CheckoutRepository> repositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<ConfigProvider> configProvider) {
    this.repositoryProvider = repositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.configProvider = configProvider;
  }

  @Override
  public CheckoutViewModel get() {
    // The providers are queried anew on every get(), so each call builds a separate view model
    // from whatever the providers hand out then.
    return new CheckoutViewModel(
        repositoryProvider.get(),
        accountRepositoryProvider.get(),
        catalogRepositoryProvider.get(),
        configProvider.get());
  }

  /**
   * Same as calling the constructor, but the result is typed as the Factory interface, so callers
   * only see get().
   */
  public static Factory<CheckoutViewModel> create(
      Provider<CheckoutRepository> repositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CatalogRepository> catalogRepositoryProvider,
      Provider<ConfigProvider> configProvider) {
    return new CheckoutViewModel_Factory(
        repositoryProvider, accountRepositoryProvider, catalogRepositoryProvider, configProvider);
  }
}
