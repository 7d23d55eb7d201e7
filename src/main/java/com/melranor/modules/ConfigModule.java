/*
 * Builds one ConfigProvider from the application context and the shared Gson, then passes it, with
 * the key-value storage, to a single StartUseCase that the graph shares.
 */
package com.melranor.modules;

import android.app.Application;

import com.google.gson.Gson;
import com.melranor.api.storage.KeyValueStorage;
import com.melranor.configModel.ConfigProvider;
import com.melranor.regionDetermination.StartUseCase;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ConfigModule {
	@Provides
	@Singleton
	ConfigProvider configProvider(Application context, Gson gson){
		return new ConfigProvider(context, gson);
	}

	@Provides
	@Singleton
	StartUseCase startUseCase(ConfigProvider configProvider, KeyValueStorage storage) {
		return new StartUseCase(configProvider, storage);
	}
}
