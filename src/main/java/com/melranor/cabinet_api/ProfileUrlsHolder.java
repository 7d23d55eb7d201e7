/*
 * Supplies the base address and one endpoint path per cabinet operation: registration, code,
 * login, password reset, profile, orders, photo and logout.
 */
package com.melranor.cabinet_api;

public interface ProfileUrlsHolder {
    String getBaseUrl();
    String getRegistrationUrl();
    String getLogOutUrl();
    String getRegFieldsUrl();
    String getVerificationUrl();
    String getAuthorizationUrl();
    String getResetPasswordUrl();
    String getResetPasswordFieldsUrl();
    String getProfileUrl();
    String getChangeUrl();
    String getOrdersUrl();
    String getPhotoUrl();
    String getCodeRepeatUrl();
}
