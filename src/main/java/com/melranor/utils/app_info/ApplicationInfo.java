/*
 * Immutable holder for application, build and device identifiers. Every field is public and final,
 * and three of them also have getters.
 */
package com.melranor.utils.app_info;

public class ApplicationInfo {
    public final String codeRevision;
    public final String platformName;
    public final String appVersion;
    public final String appId;
    public final String protocolVersion;
    public final String apiKey;
    public final boolean isDebug;
    public final String buildId;
    public final String installId;
    public final String deviceId;

    /**
     * The parameter order differs from the field order. Nine of the arguments are Strings, so the
     * compiler cannot catch swapped values and callers must follow this exact order.
     */
    public ApplicationInfo(String appVersion, String appId, String buildId,
                           String codeRevision, String platformName,
                           String protocolVersion, String apiKey, String installId, String deviceID, boolean isDebug) {
        this.appVersion = appVersion;
        this.appId = appId;
        this.buildId = buildId;
        this.codeRevision = codeRevision;
        this.platformName = platformName;
        this.protocolVersion = protocolVersion;
        this.apiKey = apiKey;
        this.installId = installId;
        this.deviceId = deviceID;
        this.isDebug = isDebug;
    }

    /**
     * This can be null, and UrlFormatter checks for that before adding the app-id parameter.
     */
    public String getAppId() {
        return this.appId;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getPlatformName() {
        return this.platformName;
    }

}
