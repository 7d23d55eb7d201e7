/*
 * Sets MainActivityRepository's injected ConfigProvider field in one of two ways: injectMembers
 * with a value from the stored provider, or the static injectConfigProvider, which the
 * repository's factory calls after construction.
 */
package com.melranor.activity.components;

import com.melranor.configModel.ConfigProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityRepository_MembersInjector implements MembersInjector<MainActivityRepository> {
  private final Provider<ConfigProvider> configProvider;

  public MainActivityRepository_MembersInjector(Provider<ConfigProvider> configProvider) {
    this.configProvider = configProvider;
  }

  public static MembersInjector<MainActivityRepository> create(
      Provider<ConfigProvider> configProvider) {
    return new MainActivityRepository_MembersInjector(configProvider);
  }

  @Override
  public void injectMembers(MainActivityRepository instance) {
    injectConfigProvider(instance, configProvider.get());
  }

  public static void injectConfigProvider(MainActivityRepository instance,
      ConfigProvider configProvider) {
    // A plain field write with no null check, so a null value is stored as is.
    instance.configProvider = configProvider;
  }
}
