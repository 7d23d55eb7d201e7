package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;
import com.melranor.cabinet_api.models.error.Error;

import java.util.List;

/**
 * Answer of a password reset: {"message": "..."}, or {"errorMessage": "..."}, or
 * {"errors": [{"field_id", "errorMessage"}]}.
 */
public class MessageResponseData extends CabinetResponseData {
    @SerializedName("message")
    private String message;
    @SerializedName("errors")
    private List<ResponseErrors> errors;

    public String getMessage() {
        return message;
    }

    public List<ResponseErrors> getErrors() {
        return errors;
    }

    public static class ResponseErrors extends Error {
    }
}
