package com.melranor.api.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of every shop API call. The server tells calls apart by "method"; null members (appId,
 * cabinetToken, param) are left out of the JSON.
 */
public class Request<T> implements Serializable {
    @SerializedName("method")
    private final String methodName;
    private final String codeRevision;
    private final String version;
    private final String protocolVersion;
    private final String buildId;
    private final String key;
    private final String appId;
    private final String cabinetToken;
    private T param;

    public Request(String methodName, String codeRevision, String version, String protocolVersion,
                   String buildId, String key, String appId, String cabinetToken) {
        this.methodName = methodName;
        this.codeRevision = codeRevision;
        this.version = version;
        this.protocolVersion = protocolVersion;
        this.buildId = buildId;
        this.key = key;
        this.appId = appId;
        this.cabinetToken = cabinetToken;
    }

    public void setParam(T param) {
        this.param = param;
    }
}
