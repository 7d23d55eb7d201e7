// Stand-in for the OK (Odnoklassniki) Android SDK, which no registry here serves and whose sign-in goes through
// OK's service: sign-in completes at once with a token made on the device (standin.LocalSignIn).
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.util.OkAuthType;
import standin.LocalSignIn;

public class Odnoklassniki {
    private static final int OK_AUTH_REQUEST_CODE = 22890;
    private static final String EXTRA_TOKEN = "access_token";
    private static Odnoklassniki instance;

    private Odnoklassniki() {
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        if (instance == null) instance = new Odnoklassniki();
        return instance;
    }

    public static Odnoklassniki getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No instance available. Odnoklassniki.createInstance() needs to be called before Odnoklassniki.getInstance()");
        }
        return instance;
    }

    /**
     * Signs in: the activity's onActivityResult then gets this SDK's request code and RESULT_OK; pass those
     * to onAuthActivityResult below, whose listener gets {"access_token": token}.
     */
    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        String[] account = LocalSignIn.account(activity, "ok");
        LocalSignIn.deliver(activity, OK_AUTH_REQUEST_CODE,
                new Intent().putExtra(EXTRA_TOKEN, account[1]));
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    /** True when the result is an OK sign-in result; the listener then gets the token or an error. */
    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (requestCode != OK_AUTH_REQUEST_CODE) return false;
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
            listener.onError("Authorization was canceled");
            return true;
        }
        try {
            listener.onSuccess(new JSONObject().put(EXTRA_TOKEN, data.getStringExtra(EXTRA_TOKEN)));
        } catch (JSONException e) {
            listener.onError(e.getMessage());
        }
        return true;
    }
}
