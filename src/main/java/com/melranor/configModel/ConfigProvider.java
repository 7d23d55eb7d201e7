/*
 * Resolves the app configuration from one of three sources: a JSON resource bundled with the app,
 * a cache file in the app's files directory, or a download from the refresh URL named in the
 * bundled config. The constructor parses the bundled config and publishes its main-screen blocks.
 * loadConfig then picks a source, caches a successful download and publishes again. getConfig
 * returns the last loaded config, or the bundled one until a load has stored one.
 */
package com.melranor.configModel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.melranor.api.ApiClient;
import com.melranor.api.storage.KeyType;
import com.melranor.api.storage.KeyValueStorageImpl;
import com.melranor.screens.main.item.BaseBlock;
import com.melranor.utils.Logger;
import com.melranor7589.app.R;

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;


import org.apache.commons.io.FileUtils;

public class ConfigProvider {

    private final Context context;
    private final ConfigurationModel builtInConfig;
    private final Gson gson;
    /**
     * Holds the result of the last loadConfig; volatile so that other threads calling getConfig
     * see the newest reference.
     */
    private volatile ConfigurationModel cachedConfig;

    private final String CONFIG_CACHE_FILE_NAME = "config.json";
    /**
     * Written as the sync date when the cache is cleared, in place of a time in milliseconds.
     */
    private final long CONFIG_NOT_SYNCED = -1;

    /**
     * Replays the latest main-screen list to each new subscriber. RxJava 2 rejects null items, so
     * the current config must contain a main list.
     */
    private BehaviorSubject<List<BaseBlock>> mainScreen = BehaviorSubject.create();

    public ConfigProvider(@NonNull final Context context, @NonNull final Gson gson) {
        this.context = context;
        this.gson = gson;

        builtInConfig = getBuiltInConfig();

        // cachedConfig is still null at this point, so this publishes the bundled main list.
        mainScreen.onNext(getConfig().getScreens().getMainScreen());
    }

    public BehaviorSubject<List<BaseBlock>> getMainScreen() {
        return mainScreen;
    }

    /**
     * Blocks the calling thread while the server download runs.
     */
    public void loadConfig() {
        // isConfigObsolete returns true, so every call deletes the cache file, resets the sync
        // date and drops the in-memory copy before asking the server.
        if (isConfigObsolete()) {
            clearConfigCache();
            cachedConfig = null;
        } else if (cachedConfig == null) {
            cachedConfig = getCachedConfig();
        }

        if (cachedConfig == null) {
            // The refresh URL always comes from the bundled config, never from a downloaded one.
            cachedConfig = getServerConfig(builtInConfig.getSettings().getStatInfo().getRefreshUrl());
            if (cachedConfig != null) {
                saveConfigToCache(cachedConfig);
            } else {
                // The download or parse failed, so this falls back to the bundled config without
                // writing a cache file.
                cachedConfig = builtInConfig;
            }
        }

        mainScreen.onNext(getConfig().getScreens().getMainScreen());
    }

    @NonNull
    public ConfigurationModel getBuiltInConfig() {
        final JsonReader jsonReader = new JsonReader(new InputStreamReader(context.getResources().openRawResource(R.raw.config)));
        final ConfigurationModel config = gson.fromJson(jsonReader, ConfigurationModel.class);
        // Closing the JsonReader also closes the resource stream; a failure here is only logged.
        try {
            jsonReader.close();
        } catch (IOException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to close stream", ex);
        }

        return config;
    }

    @NonNull
    public ConfigurationModel getConfig() {
        if (cachedConfig == null) {
            return builtInConfig;
        } else {
            return cachedConfig;
        }
    }

    @Nullable
    private ConfigurationModel getCachedConfig() {
        String cachedConfigText = null;
        try {
            cachedConfigText = FileUtils.readFileToString(getConfigFile(), Charset.defaultCharset());
        } catch (IOException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to read config from cache", ex);
        }

        final ConfigurationModel model = parseConfig(cachedConfigText);
        Logger.Companion.d(getClass().getName(), "Cached config: " + model);
        return model;
    }

    @Nullable
    private ConfigurationModel getServerConfig(@NonNull final String url) {
        String serverResponse = null;
        try {
            // blockingGet waits for the response. Errors it rethrows as RuntimeException, and
            // errors reading the body, leave serverResponse null.
            serverResponse = ApiClient.getInstance().getConfigFile(url).blockingGet().string();
        } catch (IOException | RuntimeException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to load config from cache", ex);
        }
        return parseConfig(serverResponse);
    }

    private void saveConfigToCache(@NonNull final ConfigurationModel config) {
        try {
            FileUtils.writeStringToFile(getConfigFile(), gson.toJson(config), Charset.defaultCharset());
            // The sync time is stored only after the file write succeeds.
            saveConfigSyncDate(System.currentTimeMillis());
        } catch (IOException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to save config to cache", ex);
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    @NonNull
    private File getConfigFile() {
        return new File(context.getFilesDir(), CONFIG_CACHE_FILE_NAME);
    }

    /**
     * Returns null for null input or malformed JSON instead of throwing.
     */
    @Nullable
    private ConfigurationModel parseConfig(@Nullable final String config) {
        if (config == null) {
            return null;
        }
        ConfigurationModel model = null;
        try {
            model = gson.fromJson(config, ConfigurationModel.class);
        } catch (JsonSyntaxException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to parse config", ex);
        }
        return model;
    }

    private void clearConfigCache() {
        try {
            // forceDelete also throws when no cache file exists yet; that case is logged, and the
            // sync date is reset either way.
            FileUtils.forceDelete(getConfigFile());
        } catch (IOException ex) {
            Logger.Companion.e(getClass().getName(), "Failed to delete config cache", ex);
            Crashlytics.getInstance().core.logException(ex);
        }
        saveConfigSyncDate(CONFIG_NOT_SYNCED);
    }

    private boolean isConfigObsolete() {
        // The cached config is always treated as obsolete
        return true;
    }

    /**
     * Stores the value as a decimal string, so -1 becomes "-1".
     */
    private void saveConfigSyncDate(final long syncDate) {
        KeyValueStorageImpl.getInstance(context).put(KeyType.configSyncDate, String.valueOf(syncDate));
    }
}
