/*
 * Turns a URL that asks for authentication into navigation to the login screen. check looks for
 * the "goto=auth" marker and, when it is present, pushes a LoginScreen onto the application router
 * and reports the URL as handled. The class holds no state, so its Parcelable form writes and
 * reads nothing.
 */
package com.melranor.utils.check_providers;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.melranor.ReferenceApplication;
import com.melranor.screens.CiceroneScreens;
import com.melranor.screens.account.LoginFragment;

import org.jetbrains.annotations.NotNull;

public class AuthenticationCheckProvider implements CheckProvider {

    public AuthenticationCheckProvider() {
    }

    /**
     * Nothing is read from the parcel, which matches writeToParcel writing nothing. Any field
     * added later must be written and read in the same order.
     */
    public AuthenticationCheckProvider(Parcel in) {
    }

    /**
     * Android uses this creator to rebuild the provider from a Parcel.
     */
    public static final Parcelable.Creator<AuthenticationCheckProvider> CREATOR = new Parcelable.Creator<AuthenticationCheckProvider>() {
        @Override
        public AuthenticationCheckProvider createFromParcel(Parcel in) {
            return new AuthenticationCheckProvider(in);
        }

        @Override
        public AuthenticationCheckProvider[] newArray(int size) {
            return new AuthenticationCheckProvider[size];
        }
    };

    @Override
    public boolean check(@NotNull String url, @NotNull FragmentActivity activity) {
        // This is a plain substring test that matches anywhere in the URL, so "goto=authorize"
        // also matches.
        if (url.contains("goto=auth")) {
            // Navigation goes through the application's router, and the activity argument is not
            // used.
            ReferenceApplication.getInstance().getRouter().
                    navigateTo(new CiceroneScreens.LoginScreen(LoginFragment.Companion.fragmentBundle(true, false)));
            return true;
        }

        // The URL was not handled here and no navigation took place.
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
