// Stand-in for the Facebook Login SDK, whose sign-in goes through Facebook's service: sign-in completes at once
// with a user id and token made on the device (standin.LocalSignIn), delivered through onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import standin.LocalSignIn;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback gets the results that reach callbackManager.onActivityResult under the sign-in request code. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Log in attempt failed"));
            }
            return true;
        });
    }

    /** Signs in; the fragment's onActivityResult then gets the sign-in request code, RESULT_OK and the result. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        String[] account = LocalSignIn.account(fragment.requireContext(), "fb");
        Intent data = new Intent().putExtra(EXTRA_USER_ID, account[0]).putExtra(EXTRA_TOKEN, account[1]);
        new Handler(Looper.getMainLooper()).post(() ->
                fragment.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data));
    }
}
