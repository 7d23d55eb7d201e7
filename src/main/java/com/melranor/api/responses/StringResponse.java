/*
 * Parses a single string from the reply's "response" key via Gson.
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;

public class StringResponse extends PrimitiveResponse {
    @SerializedName("response")
    public String response;
}
