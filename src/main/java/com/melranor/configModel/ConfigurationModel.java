/*
 * Root Gson model of the configuration JSON that ConfigProvider reads from the bundled resource,
 * the cache file and the server, and writes back to the cache. Each top-level key (navbar,
 * screens, design, settings, loyalty, static_data) maps to one field with a getter, and a key
 * missing from the JSON leaves its field null.
 */
package com.melranor.configModel;

import com.google.gson.annotations.SerializedName;
import com.melranor.configModel.modelItems.AppData;
import com.melranor.configModel.modelItems.BottomMenuView;
import com.melranor.configModel.modelItems.Design;
import com.melranor.configModel.modelItems.Loyality;
import com.melranor.configModel.modelItems.Screens;
import com.melranor.configModel.modelItems.Settings;

import java.io.Serializable;
import java.util.List;

public class ConfigurationModel implements Serializable {
    @SerializedName(value = "navbar")
    private List<BottomMenuView> menu;
    @SerializedName(value = "screens")
    private Screens screens;
    @SerializedName(value = "design")
    private Design design;
    @SerializedName(value = "settings")
    private Settings settings;
    @SerializedName(value = "loyalty")
    private Loyality loyality;
    @SerializedName(value = "static_data")
    private AppData appData;

    public List<BottomMenuView> getMenu() {
        return menu;
    }


    /**
     * ConfigProvider dereferences this without a null check, so every config it uses needs a
     * "screens" object.
     */
    public Screens getScreens() {
        return screens;
    }

    public Design getDesign() {
        return design;
    }

    public Settings getSettings() {
        return settings;
    }

    public Loyality getLoyality() {
        return loyality;
    }

    public AppData getAppData() {
        return appData;
    }
}
