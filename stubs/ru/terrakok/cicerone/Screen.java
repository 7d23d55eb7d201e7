// Stand-in for Cicerone 5.x (ru.terrakok.cicerone), which no registry here serves: a small working
// navigation library written from its callers (router commands wait in a buffer until a navigator is set).
package ru.terrakok.cicerone;

public abstract class Screen {
    protected String screenKey = getClass().getCanonicalName();

    public String getScreenKey() {
        return screenKey;
    }
}
