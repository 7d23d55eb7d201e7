// Stand-in for the VK Android SDK (com.vk:androidsdk 1.6), whose sign-in goes through VK's service: sign-in
// completes at once with a user id and token made on the device (standin.LocalSignIn).
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import standin.LocalSignIn;

public class VKSdk {
    private static final int AUTH_REQUEST_CODE = 10485;
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static VKSdk instance;

    private VKSdk() {
    }

    public static VKSdk initialize(Context context) {
        if (instance == null) instance = new VKSdk();
        return instance;
    }

    /**
     * Signs in: the activity's onActivityResult then gets this SDK's request code and RESULT_OK; pass those
     * to onActivityResult(requestCode, resultCode, data, callback) below to get the VKAccessToken.
     */
    public static void login(Activity activity, String... scope) {
        String[] account = LocalSignIn.account(activity, "vk");
        LocalSignIn.deliver(activity, AUTH_REQUEST_CODE,
                new Intent().putExtra(EXTRA_USER_ID, account[0]).putExtra(EXTRA_TOKEN, account[1]));
    }

    /** True when the result is a VK sign-in result; the callback then gets the token or an error. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != AUTH_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            callback.onResult(new VKAccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID)));
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
