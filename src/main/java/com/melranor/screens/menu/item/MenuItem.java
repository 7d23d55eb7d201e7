package com.melranor.screens.menu.item;

import com.google.gson.annotations.SerializedName;
import com.melranor.actions.Action;

import java.io.Serializable;

/**
 * One row of the config's "screens.other" list. A row without "type" is a regular item.
 */
public class MenuItem implements Serializable {

    public enum Type {
        @SerializedName("item") MENU_ITEM,
        @SerializedName("footer") FOOTER_ITEM
    }

    @SerializedName("type")
    public Type type = Type.MENU_ITEM;
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String iconUrl;
    @SerializedName("action")
    public Action action;
}
