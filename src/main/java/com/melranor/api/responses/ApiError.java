/*
 * hasErrorData is true only when the error object exists and its message is non-empty, so
 * {"error": {"message": ""}} gives false. getError returns the message, or null without an error
 * object.
 */
package com.melranor.api.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a non-2xx shop reply: {"error": {"code": 400, "message": "..."}}.
 */
public class ApiError {
    @SerializedName("error")
    private ErrorData error;

    public boolean hasErrorData() {
        return error != null && !TextUtils.isEmpty(error.message);
    }

    public String getError() {
        return error != null ? error.message : null;
    }

    private static class ErrorData {
        @SerializedName("code")
        int code;
        @SerializedName("message")
        String message;
    }
}
