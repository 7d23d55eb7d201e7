// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), which needs the Google Play services app and
// Google's servers: the check passes at once with a token made on the device.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    /** A token "recaptcha-local-<random>" for a site key; fails like the real one (DEVELOPER_ERROR) when the key is empty. */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("recaptcha-local-" + UUID.randomUUID()));
    }
}
