// Stand-in for the VK Android SDK (com.vk:androidsdk 1.6), whose sign-in goes through VK's service: sign-in
// completes at once with a user id and token made on the device (standin.LocalSignIn).
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
