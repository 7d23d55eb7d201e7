/*
 * Gson model of the "static" settings object: the API address and key, per-platform build ids, a
 * numeric project id and version, the public app id, the app name, the sender id and the URL the
 * config is refreshed from.
 */
package com.melranor.configModel.modelItems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Static implements Serializable {
    @SerializedName(value = "melranor_api_url")
    private String apiUrl;
    @SerializedName(value = "melranor_api_key")
    private String apiKey;
    @SerializedName(value = "melranor_build_id_android")
    private String buildIdAndroid;
    @SerializedName(value = "melranor_build_id_ios")
    private String buildIdIos;
    @SerializedName(value = "melranor_build_id_web")
    private String buildIdWeb;
    /**
     * projectId and version are primitive ints, so a missing or null key leaves 0 rather than
     * null, and 0 cannot be told apart from an absent value.
     */
    @SerializedName(value = "project_id_mob")
    private int projectId;
    @SerializedName(value = "version")
    private int version;
    @SerializedName(value = "app_public_id")
    private String pubAppId;
    @SerializedName(value = "app_name")
    private String appName;
    @SerializedName(value = "application_sender_id")
    private String appSenderId;
    /**
     * loadConfig reads this only from the bundled config, never from a downloaded one, so it must
     * be set in the bundled resource for a server refresh to happen.
     */
    @SerializedName(value = "config_refresh_url")
    private String refreshUrl;

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBuildIdIos() {
        return buildIdIos;
    }

    public String getBuildIdAndroid() {
        return buildIdAndroid;
    }

    public String getBuildIdWeb() {
        return buildIdWeb;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getVersion() {
        return version;
    }

    public String getPubAppId() {
        return pubAppId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSenderId() {
        return appSenderId;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }
}
