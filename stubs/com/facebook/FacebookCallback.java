// Stand-in for the Facebook Login SDK, whose sign-in goes through Facebook's service: sign-in completes at once
// with a user id and token made on the device (standin.LocalSignIn), delivered through onActivityResult.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
