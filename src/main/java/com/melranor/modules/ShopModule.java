package com.melranor.modules;

import com.melranor.api.ApiClient;
import com.melranor.utils.cache.ShopCache;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ShopModule {

    @Provides
    @Singleton
    ShopCache provideShopCache(ApiClient apiClient) {
        return new ShopCache(apiClient);
    }
}
