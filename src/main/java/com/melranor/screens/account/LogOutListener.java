/*
 * A callback type with one method; each implementer decides what logOut does.
 */
package com.melranor.screens.account;

public interface LogOutListener {
    public void logOut();
}
