/*
 * Immutable param block holding only a device id, with no getters.
 */
package com.melranor.api.method_parameters;

public class AppStartParam {
    private final String deviceId;

    public AppStartParam(String deviceId) {
        this.deviceId = deviceId;
    }
}
