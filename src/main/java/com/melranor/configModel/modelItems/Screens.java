/*
 * Gson model of the "screens" object: "startup" holds the start screens, "main" the main-screen
 * blocks and "other" the menu items.
 */
package com.melranor.configModel.modelItems;

import com.google.gson.annotations.SerializedName;
import com.melranor.screens.main.item.BaseBlock;
import com.melranor.screens.menu.item.MenuItem;

import java.io.Serializable;
import java.util.List;

public class Screens implements Serializable {
    @SerializedName(value = "startup")
    private List<StartScreen> startScreens;
    @SerializedName(value = "main")
    private List<BaseBlock> mainScreen;
    @SerializedName(value = "other")
    private List<MenuItem> menuScreen;

    public List<StartScreen> getStartScreens() {
        return startScreens;
    }

    /**
     * ConfigProvider publishes this list through its BehaviorSubject, which rejects null, so the
     * list must be present.
     */
    public List<BaseBlock> getMainScreen() {
        return mainScreen;
    }

    public List<MenuItem> getMenuScreen() {
        return menuScreen;
    }
}
