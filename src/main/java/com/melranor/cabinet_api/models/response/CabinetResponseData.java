package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every cabinet "data" object; error is an in-band error text.
 */
public class CabinetResponseData {
    @SerializedName("errorMessage")
    public String error;
}
