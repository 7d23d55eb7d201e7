package com.melranor.api.storage;

import com.annimon.stream.Optional;

import java.util.Map;

/**
 * Small persistent values of the app, one per KeyType.
 */
public interface KeyValueStorage {

    Optional<String> get(KeyType key);

    Optional<Map<String, String>> getMap(KeyType key);

    void put(KeyType key, String value);

    void put(KeyType key, Map<String, String> value);

    void clear(KeyType key);
}
