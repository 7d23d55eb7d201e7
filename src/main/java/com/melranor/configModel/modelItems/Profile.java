/*
 * Gson model of a profile object: a base URL, one string per account operation (registration,
 * login, logout, orders, password reset, code repeat, verification, profile change, photo) and an
 * optional list of social network types. The getters return the parsed values unchanged.
 */
package com.melranor.configModel.modelItems;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Profile implements Serializable {
    /**
     * Several field names differ from their JSON keys, for example get_orders maps to orders,
     * code_repeat_url to repeatUrl and profile_change_url to changeUrl. Gson matches on the
     * SerializedName key.
     */
    @SerializedName(value = "base_url")
    private String baseUrl;
    @SerializedName(value = "registration")
    private String registration;
    @SerializedName(value = "profile_info")
    private String profileInfo;
    @SerializedName(value = "login")
    private String login;
    @SerializedName(value = "logout")
    private String logout;
    @SerializedName(value = "get_orders")
    private String orders;
    @SerializedName(value = "get_registration_fields")
    private String registrationFields;
    @SerializedName(value = "reset_password")
    private String resetPassword;
    @SerializedName(value = "get_reset_password_fields")
    private String resetPasswordFields;
    @SerializedName(value = "code_repeat_url")
    private String repeatUrl;
    @SerializedName(value = "verification_url")
    private String verificationUrl;
    @SerializedName(value = "profile_change_url")
    private String changeUrl;
    @SerializedName(value = "photo_url")
    private String photoUrl;
    /**
     * The JSON may omit social_networks_types. In that case Gson leaves this field null, and
     * getNetworkTypes returns null rather than an empty list, so callers must check it before
     * iterating.
     */
    @SerializedName(value = "social_networks_types")
    @Nullable
    private List<SocialNetworkType> networkTypes;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getRegistration() {
        return registration;
    }

    public String getLogin() {
        return login;
    }

    public String getProfileInfo() {
        return profileInfo;
    }

    public String getLogout() {
        return logout;
    }

    public String getOrders() {
        return orders;
    }

    public String getRegistrationFields() {
        return registrationFields;
    }

    public String getResetPassword() {
        return resetPassword;
    }

    public String getResetPasswordFields() {
        return resetPasswordFields;
    }

    public String getRepeatUrl() {
        return repeatUrl;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public String getChangeUrl() {
        return changeUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public List<SocialNetworkType> getNetworkTypes() {
        return networkTypes;
    }
}
