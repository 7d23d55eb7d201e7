package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {"accessToken": "..."} when the user is signed in at once, or {"fields": [SignUpField]} with
 * the fields that still need verification.
 */
public class RegistrationResponse extends CabinetResponseData {
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("fields")
    private List<SignUpField> fields;

    public String getAccessToken() {
        return accessToken;
    }

    public List<SignUpField> getFields() {
        return fields;
    }
}
