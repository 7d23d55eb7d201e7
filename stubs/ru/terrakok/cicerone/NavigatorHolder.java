// Stand-in for Cicerone 5.x (ru.terrakok.cicerone), which no registry here serves: a small working
// navigation library written from its callers (router commands wait in a buffer until a navigator is set).
package ru.terrakok.cicerone;

public interface NavigatorHolder {
    void setNavigator(Navigator navigator);

    void removeNavigator();
}
