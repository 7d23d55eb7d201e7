/*
 * Gson model of a screens JSON object: the "main" array fills the list of main-screen blocks and
 * "other" fills the list of menu items. Each getter returns the parsed list, or null when that key
 * is absent.
 */
package com.melranor.configModel;

import com.google.gson.annotations.SerializedName;
import com.melranor.screens.main.item.BaseBlock;
import com.melranor.screens.menu.item.MenuItem;

import java.util.List;

public class ConfScreens {
    @SerializedName("main")
    private List<BaseBlock> mainScreen;
    @SerializedName("other")
    private List<MenuItem> menuScreen;

    public List<BaseBlock> getMainScreen() {
        return mainScreen;
    }

    public List<MenuItem> getMenuScreen() {
        return menuScreen;
    }
}
