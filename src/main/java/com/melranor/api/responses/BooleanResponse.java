/*
 * Envelope whose response is a nullable Boolean, null when the key is absent.
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;

public class BooleanResponse extends PrimitiveResponse {
    @SerializedName("response")
    public Boolean response;
}
