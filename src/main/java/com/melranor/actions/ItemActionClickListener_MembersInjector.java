/*
 * Sets the catalogRepository field of an ItemActionClickListener from a provider. injectMembers
 * takes a value from the provider on each call. The static injectCatalogRepository lets a caller
 * assign a repository directly.
 */
package com.melranor.actions;

import com.melranor.screens.catalog.components.CatalogRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemActionClickListener_MembersInjector implements MembersInjector<ItemActionClickListener> {
  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public ItemActionClickListener_MembersInjector(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  public static MembersInjector<ItemActionClickListener> create(
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new ItemActionClickListener_MembersInjector(catalogRepositoryProvider);
  }

  @Override
  public void injectMembers(ItemActionClickListener instance) {
    injectCatalogRepository(instance, catalogRepositoryProvider.get());
  }

  public static void injectCatalogRepository(ItemActionClickListener instance, CatalogRepository catalogRepository) {
    // Writes the field directly, so the field must stay visible to this package.
    instance.catalogRepository = catalogRepository;
  }
}
