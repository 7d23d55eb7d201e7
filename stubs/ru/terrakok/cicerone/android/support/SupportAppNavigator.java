// Stand-in for Cicerone 5.x (ru.terrakok.cicerone), which no registry here serves: a small working
// navigation library written from its callers (router commands wait in a buffer until a navigator is set).
package ru.terrakok.cicerone.android.support;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedList;

import ru.terrakok.cicerone.Navigator;
import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

/**
 * Applies router commands as fragment transactions in one container of the activity. Each forward
 * screen is a back stack entry named by its screen key; the root screen is not on the back stack,
 * so Back on the root finishes the activity. A screen with an activity intent starts that activity.
 */
public class SupportAppNavigator implements Navigator {
    protected final FragmentActivity activity;
    protected final FragmentManager fragmentManager;
    protected final int containerId;
    protected LinkedList<String> localStackCopy = new LinkedList<>();

    public SupportAppNavigator(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
    }

    @Override
    public void applyCommands(Command[] commands) {
        fragmentManager.executePendingTransactions();
        localStackCopy = new LinkedList<>();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            localStackCopy.add(fragmentManager.getBackStackEntryAt(i).getName());
        }
        for (Command command : commands) applyCommand(command);
    }

    protected void applyCommand(Command command) {
        if (command instanceof Forward) {
            SupportAppScreen screen = (SupportAppScreen) ((Forward) command).getScreen();
            if (!startActivity(screen)) commitFragment(screen, true);
        } else if (command instanceof Replace) {
            SupportAppScreen screen = (SupportAppScreen) ((Replace) command).getScreen();
            if (startActivity(screen)) {
                activity.finish();
            } else if (localStackCopy.isEmpty()) {
                commitFragment(screen, false);
            } else {
                fragmentManager.popBackStack();
                localStackCopy.removeLast();
                commitFragment(screen, true);
            }
        } else if (command instanceof BackTo) {
            SupportAppScreen screen = (SupportAppScreen) ((BackTo) command).getScreen();
            int index = screen == null ? -1 : localStackCopy.lastIndexOf(screen.getScreenKey());
            if (index < 0) {
                // No screen, or one not in the chain: back to the root.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                localStackCopy.clear();
            } else {
                while (localStackCopy.size() > index + 1) localStackCopy.removeLast();
                fragmentManager.popBackStack(screen.getScreenKey(), 0);
            }
        } else if (command instanceof Back) {
            if (localStackCopy.isEmpty()) {
                activityBack();
            } else {
                fragmentManager.popBackStack();
                localStackCopy.removeLast();
            }
        }
    }

    /** Called by Back on the root screen. */
    protected void activityBack() {
        activity.finish();
    }

    /** Starts the screen's activity, if it has an intent; true when it has one. */
    private boolean startActivity(SupportAppScreen screen) {
        Intent intent = screen.getActivityIntent(activity);
        if (intent == null) return false;
        if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(intent);
        return true;
    }

    private void commitFragment(SupportAppScreen screen, boolean addToBackStack) {
        Fragment fragment = screen.getFragment();
        if (fragment == null) throw new RuntimeException("Can't create a screen: " + screen.getScreenKey());
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(screen.getScreenKey());
            localStackCopy.add(screen.getScreenKey());
        }
        transaction.commit();
    }
}
