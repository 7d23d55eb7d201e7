/*
 * Holds one field entry for the code and profile-change request bodies. Both constructors take
 * field_id, while code, value and appId may be null and are then omitted by Gson's defaults.
 */
package com.melranor.cabinet_api.models.request;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestField implements Serializable {

    @Nullable
    @SerializedName("code")
    private String code;

    @SerializedName("field_id")
    private String fieldId;

    @Nullable
    @SerializedName("value")
    private String value;

    @Nullable
    @SerializedName("appId")
    private String appId;

    public RequestField(String fieldId, @Nullable String value) {
        this.fieldId = fieldId;
        this.value = value;
    }

    public RequestField(@Nullable String code, String fieldId, @Nullable String value) {
        this.code = code;
        this.fieldId = fieldId;
        this.value = value;
    }

    /**
     * appId has no constructor argument, so it is set afterwards when the request needs it.
     */
    public void setAppId(@Nullable String appId) {
        this.appId = appId;
    }
}
