// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), which needs the Google Play services app and
// Google's servers: the check passes at once with a token made on the device.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
