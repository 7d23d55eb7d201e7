/*
 * Builds MainActivityRepository for Dagger in two steps. get() constructs it from the three DAO
 * providers, then sets its configProvider field through MainActivityRepository_MembersInjector.
 * create wraps the four providers in a factory. newMainActivityRepository constructs without the
 * field step, so an instance from it has a null configProvider until it is injected separately.
 */
package com.melranor.activity.components;

import com.melranor.configModel.ConfigProvider;
import com.melranor.screens.account.components.AccountDao;
import com.melranor.screens.product.components.ProductDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActivityRepository_Factory implements Factory<MainActivityRepository> {
  private final Provider<ApplicationDao> daoProvider;

  private final Provider<ProductDao> productDaoProvider;

  private final Provider<AccountDao> accountDaoProvider;

  private final Provider<ConfigProvider> configProvider;

  public MainActivityRepository_Factory(
      Provider<ApplicationDao> daoProvider,
      Provider<ProductDao> productDaoProvider,
      Provider<AccountDao> accountDaoProvider,
      Provider<ConfigProvider> configProvider) {
    this.daoProvider = daoProvider;
    this.productDaoProvider = productDaoProvider;
    this.accountDaoProvider = accountDaoProvider;
    this.configProvider = configProvider;
  }

  @Override
  public MainActivityRepository get() {
    // Each get() builds a fresh instance and pulls new values from all four providers.
    MainActivityRepository instance =
        newMainActivityRepository(daoProvider.get(), productDaoProvider.get(), accountDaoProvider.get());
    // Must run before the instance is returned, because saveRegion calls
    // configProvider.loadConfig.
    MainActivityRepository_MembersInjector.injectConfigProvider(instance, configProvider.get());
    return instance;
  }

  public static Factory<MainActivityRepository> create(
      Provider<ApplicationDao> daoProvider,
      Provider<ProductDao> productDaoProvider,
      Provider<AccountDao> accountDaoProvider,
      Provider<ConfigProvider> configProvider) {
    return new MainActivityRepository_Factory(daoProvider, productDaoProvider, accountDaoProvider, configProvider);
  }

  public static MainActivityRepository newMainActivityRepository(ApplicationDao dao,
      ProductDao productDao, AccountDao accountDao) {
    return new MainActivityRepository(dao, productDao, accountDao);
  }
}
