/*
 * Immutable block that pairs a push token with its type string.
 */
package com.melranor.api.method_parameters;

public class RegisterPushTokenParam {
    private final String type;
    private final String token;

    public RegisterPushTokenParam(String type, String token) {
        this.type = type;
        this.token = token;
    }
}
