/*
 * Gson model of the "integration" object under settings: a flat set of third-party API keys and
 * service identifiers. Each is stored as a string and returned unchanged by its getter, or null
 * when its key is absent from the JSON.
 */
package com.melranor.configModel.modelItems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Integrations implements Serializable {
    @SerializedName(value = "api_key_google_place_api")
    private String apiKeyGooglePlaceApi;
    @SerializedName(value = "api_key_google_maps_api")
    private String apiKeyGoogleMapsApi;
    /**
     * Gson matches only the SerializedName key, so renaming this field or its getter does not
     * change which JSON key is read.
     */
    @SerializedName(value = "service_google_analytics_id")
    private String googleAnalitycsId;
    @SerializedName(value = "api_key_google_youtube_api")
    private String apiKeyYouTubeApi;
    @SerializedName(value = "service_mat_conversation")
    private String serviceMatConv;
    @SerializedName(value = "service_flurry_id")
    private String serviceFlurryId;
    @SerializedName(value = "service_mat_advertiser")
    private String serviceMatAdv;

    public String getApiKeyGoogleMapsApi() {
        return apiKeyGoogleMapsApi;
    }

    public String getApiKeyYouTubeApi() {
        return apiKeyYouTubeApi;
    }

    public String getApiKeyGooglePlaceApi() {
        return apiKeyGooglePlaceApi;
    }

    public String getGoogleAnalitycsId() {
        return googleAnalitycsId;
    }

    public String getServiceMatConv() {
        return serviceMatConv;
    }

    public String getServiceFlurryId() {
        return serviceFlurryId;
    }

    public String getServiceMatAdv() {
        return serviceMatAdv;
    }
}
