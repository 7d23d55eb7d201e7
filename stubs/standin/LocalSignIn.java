// Shared part of the Facebook, VK and OK sign-in stand-ins (those SDKs sign in through their services, which
// this host can't reach): the account is made on the device, and the result is handed back the way a
// sign-in page started for a result would hand it back.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.UUID;

public final class LocalSignIn {
    private LocalSignIn() {
    }

    /** {user id, access token} for the network: made once on this device and kept, like a remembered session. */
    public static String[] account(Context context, String network) {
        SharedPreferences preferences = context.getSharedPreferences("standin_sign_in", Context.MODE_PRIVATE);
        String userId = preferences.getString(network + ".user", null);
        String token = preferences.getString(network + ".token", null);
        if (userId == null || token == null) {
            userId = String.valueOf(100_000_000L + (new SecureRandom().nextLong() >>> 1) % 900_000_000L);
            token = network + "-" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(network + ".user", userId).putString(network + ".token", token).apply();
        }
        return new String[]{userId, token};
    }

    /** Calls the activity's onActivityResult(requestCode, RESULT_OK, data) from the main looper. */
    public static void deliver(Activity activity, int requestCode, Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
