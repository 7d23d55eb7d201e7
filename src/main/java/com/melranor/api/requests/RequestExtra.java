/*
 * setParamExtra fills param and extra in one call, while setExtra replaces only the extra and
 * leaves param as setParam left it.
 */
package com.melranor.api.requests;

/**
 * A Request with a second block, "extra", beside "param".
 */
public class RequestExtra<T, E> extends Request<T> {
    private E extra;

    public RequestExtra(String methodName, String codeRevision, String version, String protocolVersion,
                        String buildId, String key, String appId, String cabinetToken) {
        super(methodName, codeRevision, version, protocolVersion, buildId, key, appId, cabinetToken);
    }

    public void setParamExtra(T param, E extra) {
        setParam(param);
        this.extra = extra;
    }

    public void setExtra(E extra) {
        this.extra = extra;
    }
}
