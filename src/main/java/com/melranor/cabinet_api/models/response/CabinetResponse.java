package com.melranor.cabinet_api.models.response;

import com.google.gson.annotations.SerializedName;
import com.melranor.cabinet_api.models.error.CabinetError;

/**
 * Cabinet envelope {"status": "ok", "data": {...}}. T is unbounded, since the class is also
 * parsed raw.
 */
public class CabinetResponse<T> {
    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private T data;
    /** The message of an error reply; never parsed. */
    private transient String errorMessage;

    public CabinetResponse(ResponseStatus status, T data) {
        this.status = status;
        this.data = data;
    }

    public CabinetResponse(CabinetError error) {
        this.status = error.getStatus();
        this.errorMessage = error.getMessage();
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public boolean hasError() {
        return (status != null && status != ResponseStatus.OK) || getErrorString() != null;
    }

    /**
     * The error reply's message, else the data's in-band error.
     */
    public String getErrorString() {
        if (errorMessage != null) return errorMessage;
        return data instanceof CabinetResponseData ? ((CabinetResponseData) data).error : null;
    }
}
