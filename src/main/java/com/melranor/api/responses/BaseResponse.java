package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope {"response": payload}. T is left unbounded, since the type is also used raw.
 */
public class BaseResponse<T> extends PrimitiveResponse {
    @SerializedName("response")
    public T response;
}
