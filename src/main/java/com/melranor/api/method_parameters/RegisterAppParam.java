/*
 * Immutable registration body holding the device id, the install id and the platform, all stored
 * as passed with no getters.
 */
package com.melranor.api.method_parameters;

public class RegisterAppParam {
    private final String deviceId;
    private final String installId;
    private final String platform;

    public RegisterAppParam(String deviceId, String installId, String platform) {
        this.deviceId = deviceId;
        this.installId = installId;
        this.platform = platform;
    }
}
