package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;

public enum ResponseStatus {
    @SerializedName(value = "ok", alternate = {"OK"})
    OK,
    @SerializedName(value = "error", alternate = {"ERROR"})
    ERROR,
    @SerializedName(value = "need_auth", alternate = {"NEED_AUTH"})
    NEED_AUTH
}
