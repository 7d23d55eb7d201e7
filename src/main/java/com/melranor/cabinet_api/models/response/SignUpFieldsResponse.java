package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignUpFieldsResponse extends CabinetResponseData {
    @SerializedName("fields")
    private List<SignUpField> fields;

    public List<SignUpField> getFields() {
        return fields;
    }
}
