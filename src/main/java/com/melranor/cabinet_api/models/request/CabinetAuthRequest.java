/*
 * Holds the JSON body of the authorization call, which Gson writes under the names given in
 * SerializedName. One constructor fills the social-network variant (access token, network type,
 * internal id). The other fills the login and password variant with a recaptcha token. Both share
 * the push token, region and saved phone and email. Fields the chosen constructor leaves out stay
 * null, and Gson omits nulls under its default settings. No constructor sets appId, platform or
 * locale, so the caller must set them before sending.
 */
package com.melranor.cabinet_api.models.request;

import com.google.gson.annotations.SerializedName;
import com.melranor.configModel.modelItems.SocialNetworkType;

import java.io.Serializable;

public class CabinetAuthRequest implements Serializable {

    /**
     * класс - модель данных для отправки авторизации
     * */
    @SerializedName("appId")
    private String appId;

    @SerializedName("platform")
    private String platform;

    @SerializedName("locale")
    private String locale;

    /**
     * Set only by the social-network constructor; login requests leave it null.
     */
    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("type")
    private SocialNetworkType type;

    @SerializedName("internal_id")
    private String internalId;

    @SerializedName("pushToken")
    private String pushToken;

    @SerializedName("regionId")
    private String regionId;

    @SerializedName("savedPhone")
    private String savedPhone;

    @SerializedName("savedEmail")
    private String savedEmail;

    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    /**
     * Set only by the login constructor, so social requests never carry it.
     */
    @SerializedName("recaptchaToken")
    private String recaptchaToken;

    /**
     * конструктор класса
     * соц. сети
     */
    public CabinetAuthRequest(String accessToken, SocialNetworkType type, String internalId, String pushToken, String regionId, String savedPhone, String savedEmail) {
        this.accessToken = accessToken;
        this.type = type;
        this.internalId = internalId;
        this.pushToken = pushToken;
        this.regionId = regionId;
        this.savedPhone = savedPhone;
        this.savedEmail = savedEmail;
    }

    /**
     * конструктор класса
     * логин/пароль
     */
    public CabinetAuthRequest(String login, String password, String pushToken, String regionId, String savedPhone, String savedEmail, String recaptchaToken) {
        this.login = login;
        this.password = password;
        this.pushToken = pushToken;
        this.regionId = regionId;
        this.savedPhone = savedPhone;
        this.savedEmail = savedEmail;
        this.recaptchaToken = recaptchaToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

}
