/*
 * Parses one error tied to a form field via Gson, giving the rejected field's id and its message;
 * NewOrderResponse lists these.
 */
package com.melranor.cabinet_api.models.error;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An error tied to one form field: {"field_id": "...", "errorMessage": "..."}.
 */
public class Error implements Serializable {
    /**
     * Snake case on the wire, unlike errorMessage.
     */
    @SerializedName("field_id")
    private String fieldId;
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getFieldId() {
        return fieldId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
