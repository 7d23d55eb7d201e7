/*
 * Sends the user to registration when a URL asks for sign-up. check tests for the "goto=signup"
 * marker, navigates the application router to a RegistrationScreen, and returns true. Otherwise it
 * returns false and does nothing. Without any state, the Parcelable methods carry no data.
 */
package com.melranor.utils.check_providers;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.melranor.ReferenceApplication;
import com.melranor.screens.CiceroneScreens;
import com.melranor.screens.account.RegistrationFragment;

import org.jetbrains.annotations.NotNull;

public class RegistrationCheckProvider implements CheckProvider {

    public RegistrationCheckProvider() {
    }

    /**
     * The parcel is not read; this stays in step with the empty writeToParcel below.
     */
    public RegistrationCheckProvider(Parcel in) {
    }

    /**
     * The creator lets the system recreate the provider after it has been parcelled.
     */
    public static final Parcelable.Creator<RegistrationCheckProvider> CREATOR = new Parcelable.Creator<RegistrationCheckProvider>() {
        @Override
        public RegistrationCheckProvider createFromParcel(Parcel in) {
            return new RegistrationCheckProvider(in);
        }

        @Override
        public RegistrationCheckProvider[] newArray(int size) {
            return new RegistrationCheckProvider[size];
        }
    };

    @Override
    public boolean check(@NotNull String url, @NotNull FragmentActivity activity) {
        // Any URL containing the substring matches, wherever it appears.
        if (url.contains("goto=signup")) {
            // The screen is opened through the shared router rather than through the given
            // activity.
            ReferenceApplication.getInstance().getRouter().
                    navigateTo(new CiceroneScreens.RegistrationScreen(RegistrationFragment.Companion.fragmentBundle(true, false)));
            return true;
        }

        // No match, so nothing is navigated and the URL counts as not handled.
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
