// Stand-in for the VK Android SDK (com.vk:androidsdk 1.6), whose sign-in goes through VK's service: sign-in
// completes at once with a user id and token made on the device (standin.LocalSignIn).
package com.vk.sdk;

public class VKAccessToken {
    public final String accessToken;
    public final String userId;

    VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }
}
