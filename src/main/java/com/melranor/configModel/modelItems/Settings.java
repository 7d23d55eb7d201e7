/*
 * Gson model of the "settings" object. It groups the static app data, the application info, the
 * integration keys and a translations map from string keys to strings.
 */
package com.melranor.configModel.modelItems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Settings implements Serializable {
    @SerializedName(value = "static")
    private Static statInfo;
    @SerializedName(value = "application")
    private AppInfo appInfo;
    @SerializedName(value = "integration")
    private Integrations integrations;
    @SerializedName(value = "translations")
    private Map<String, String> translations;

    /**
     * ConfigProvider reads the config refresh URL through this getter on the bundled config.
     */
    public Static getStatInfo() {
        return statInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Integrations getIntegrations() {
        return integrations;
    }

    public Map<String, String> getTranslations() {
        return translations;
    }
}
