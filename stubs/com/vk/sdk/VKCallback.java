// Stand-in for the VK Android SDK (com.vk:androidsdk 1.6), whose sign-in goes through VK's service: sign-in
// completes at once with a user id and token made on the device (standin.LocalSignIn).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
