/*
 * Fills the four @Inject fields of ReferenceApplication from providers supplied at construction.
 * injectMembers asks each provider for a value on every call, in the order gson, shop cache, info,
 * config provider, and writes each value directly into the field. The static inject methods each
 * set a single field, so a caller can assign one dependency without any providers.
 */
package com.melranor;

import com.google.gson.Gson;
import com.melranor.configModel.ConfigProvider;
import com.melranor.utils.app_info.ApplicationInfo;
import com.melranor.utils.cache.ShopCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReferenceApplication_MembersInjector implements MembersInjector<ReferenceApplication> {
  private final Provider<Gson> gsonProvider;

  private final Provider<ShopCache> shopCacheProvider;

  private final Provider<ApplicationInfo> infoProvider;

  /**
   * Despite its name, this holds a Provider of ConfigProvider. get() returns the ConfigProvider
   * object itself.
   */
  private final Provider<ConfigProvider> configProvider;

  public ReferenceApplication_MembersInjector(
      Provider<Gson> gsonProvider,
      Provider<ShopCache> shopCacheProvider,
      Provider<ApplicationInfo> infoProvider,
      Provider<ConfigProvider> configProvider) {
    this.gsonProvider = gsonProvider;
    this.shopCacheProvider = shopCacheProvider;
    this.infoProvider = infoProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<ReferenceApplication> create(
      Provider<Gson> gsonProvider,
      Provider<ShopCache> shopCacheProvider,
      Provider<ApplicationInfo> infoProvider,
      Provider<ConfigProvider> configProvider) {
    return new ReferenceApplication_MembersInjector(
        gsonProvider, shopCacheProvider, infoProvider, configProvider);
  }

  @Override
  public void injectMembers(ReferenceApplication instance) {
    // Whether each get() returns a new object or a shared one depends on how the provider was
    // built.
    injectGson(instance, gsonProvider.get());
    injectShopCache(instance, shopCacheProvider.get());
    injectInfo(instance, infoProvider.get());
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectGson(ReferenceApplication instance, Gson gson) {
    // A direct field write, which works because the field is package-private and this class is in
    // the same package.
    instance.gson = gson;
  }

  public static void injectShopCache(ReferenceApplication instance, ShopCache shopCache) {
    instance.shopCache = shopCache;
  }

  public static void injectInfo(ReferenceApplication instance, ApplicationInfo info) {
    instance.info = info;
  }

  public static void injectConfigProvider(ReferenceApplication instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }
}
