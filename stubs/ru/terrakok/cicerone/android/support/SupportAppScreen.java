// Stand-in for Cicerone 5.x (ru.terrakok.cicerone), which no registry here serves: a small working
// navigation library written from its callers (router commands wait in a buffer until a navigator is set).
package ru.terrakok.cicerone.android.support;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.terrakok.cicerone.Screen;

/** A screen shown as a fragment, or as an activity when getActivityIntent gives an intent. */
public abstract class SupportAppScreen extends Screen {
    public Fragment getFragment() {
        return null;
    }

    public Intent getActivityIntent(Context context) {
        return null;
    }
}
