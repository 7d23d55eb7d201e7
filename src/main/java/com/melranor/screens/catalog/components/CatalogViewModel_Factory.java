/*
 * Builds a new CatalogViewModel on each get() call, taking the CatalogRepository from the Provider
 * at that moment. The repository's singleton scope means every view model built here shares one
 * repository.
 */
package com.melranor.screens.catalog.components;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatalogViewModel_Factory implements Factory<CatalogViewModel> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public CatalogViewModel_Factory(Provider<CatalogRepository> catalogRepositoryProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public CatalogViewModel get() {
    return new CatalogViewModel(catalogRepositoryProvider.get());
  }

  public static Factory<CatalogViewModel> create(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new CatalogViewModel_Factory(catalogRepositoryProvider);
  }
}
