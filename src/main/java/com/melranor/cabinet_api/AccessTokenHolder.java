package com.melranor.cabinet_api;

/**
 * Keeps the cabinet access token between launches.
 */
public interface AccessTokenHolder {
    String getAccessToken();
    void setAccessToken(String accessToken);
    boolean checkAccessToken();
    void clearAccessToken();
}
