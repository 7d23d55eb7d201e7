/*
 * A callback type with one onSave method; implementers supply the save behaviour.
 */
package com.melranor.screens.account;

public interface SaveEditListener {
    public void onSave();
}
