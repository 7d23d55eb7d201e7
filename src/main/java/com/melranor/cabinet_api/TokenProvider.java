/*
 * Keeps the cabinet access token in the key-value storage instance obtained for the given context,
 * behind the AccessTokenHolder contract.
 */
package com.melranor.cabinet_api;

import android.content.Context;

import com.melranor.api.storage.KeyType;
import com.melranor.api.storage.KeyValueStorage;
import com.melranor.api.storage.KeyValueStorageImpl;
import com.melranor.utils.ToastProvider;

public class TokenProvider implements AccessTokenHolder {
    private final Context context;
    private final KeyValueStorage storage;

    public TokenProvider(Context context) {
        this.context = context;
        this.storage = KeyValueStorageImpl.getInstance(context);
    }

    @Override
    public String getAccessToken() {
        // An absent entry is returned as null, so callers must check for null; checkAccessToken
        // reports the same absence as false.
        return storage.get(KeyType.accessToken).orElseGet(() -> null);
    }

    @Override
    public void setAccessToken(String newAccessToken) {
        storage.put(KeyType.accessToken, newAccessToken);
    }

    @Override
    public boolean checkAccessToken() {
        return storage.get(KeyType.accessToken).isPresent();
    }

    @Override
    public void clearAccessToken() {
        // The debug toast is shown on every call, even when no token was stored.
        ToastProvider.Companion.showDebugToast(context, "AccessToken was cleared");
        storage.clear(KeyType.accessToken);
    }
}
