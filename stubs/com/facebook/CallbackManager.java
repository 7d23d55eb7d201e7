// Stand-in for the Facebook Login SDK, whose sign-in goes through Facebook's service: sign-in completes at once
// with a user id and token made on the device (standin.LocalSignIn), delivered through onActivityResult.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Feed it every onActivityResult; it passes sign-in results to the callback registered with LoginManager. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
