// Stand-in for the Facebook Login SDK, whose sign-in goes through Facebook's service: sign-in completes at once
// with a user id and token made on the device (standin.LocalSignIn), delivered through onActivityResult.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException(errorMessage);
    }
}
