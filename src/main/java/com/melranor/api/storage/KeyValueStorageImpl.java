/*
 * Backs KeyValueStorage with one private SharedPreferences file, storing strings under the key's
 * enum name and maps as their Gson JSON text. getInstance hands out one shared instance tied to
 * the application context.
 */
package com.melranor.api.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * SharedPreferences keyed by KeyType.name(); maps are kept as JSON. One instance per application.
 */
public class KeyValueStorageImpl implements KeyValueStorage {

    private static KeyValueStorageImpl instance;

    private final Context application;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private KeyValueStorageImpl(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("key_value_storage", Context.MODE_PRIVATE);
    }

    public static synchronized KeyValueStorage getInstance(Context context) {
        // Builds a new instance when none exists or the context belongs to another application
        // object. A null context is accepted only once an instance exists.
        if (instance == null || (context != null && instance.application != context.getApplicationContext())) {
            instance = new KeyValueStorageImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Optional<String> get(KeyType key) {
        return Optional.ofNullable(preferences.getString(key.name(), null));
    }

    @Override
    public Optional<Map<String, String>> getMap(KeyType key) {
        // Empty when the key is unset; otherwise the stored JSON is parsed back into a string map.
        return get(key).map(json -> gson.<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {}.getType()));
    }

    @Override
    public void put(KeyType key, String value) {
        // apply saves in the background, so the value can be read at once but may reach disk
        // later.
        preferences.edit().putString(key.name(), value).apply();
    }

    @Override
    public void put(KeyType key, Map<String, String> value) {
        put(key, gson.toJson(value));
    }

    @Override
    public void clear(KeyType key) {
        preferences.edit().remove(key.name()).apply();
    }
}
