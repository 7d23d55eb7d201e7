// Stand-in for the Facebook Login SDK, whose sign-in goes through Facebook's service: sign-in completes at once
// with a user id and token made on the device (standin.LocalSignIn), delivered through onActivityResult.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
