/*
 * Gathers account operations behind one object. Most methods pass straight through to the shared
 * CabinetApiClient as RxJava Singles. The profile methods keep one copy of the user profile in the
 * local table through AccountDao. The region id is read once when the repository is built and is
 * added to registration and to both login requests. refreshCabinetProfile chains a network fetch
 * into the local write, and getCabinet exposes the stored copy as LiveData, so a refresh reaches
 * observers through the table rather than through a return value.
 */
package com.melranor.screens.account.components;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.annimon.stream.Stream;
import com.melranor.ReferenceApplication;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.cabinet_api.models.request.CabinetAuthRequest;
import com.melranor.cabinet_api.models.request.CabinetChangeRequest;
import com.melranor.cabinet_api.models.request.RequestField;
import com.melranor.cabinet_api.models.response.CabinetEmptyResponse;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.CabinetResponse;
import com.melranor.cabinet_api.models.response.CabinetTokenResponse;
import com.melranor.cabinet_api.models.response.MessageResponseData;
import com.melranor.cabinet_api.models.response.RegistrationResponse;
import com.melranor.cabinet_api.models.response.SignUpFieldsResponse;
import com.melranor.configModel.modelItems.SocialNetworkType;
import com.melranor.screens.account.items.Type;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountRepository {

    private final AccountDao accountDao;
    private final CabinetApiClient cabinetApiClient;

    /**
     * Set only in the constructor; if no region is present it stays null, and the requests carry a
     * null region id.
     */
    private String regionId;

    @Inject
    public AccountRepository(AccountDao accountDao) {
        this.accountDao = accountDao;

        // Read once, so this singleton does not see a region chosen later.
        ReferenceApplication.getInstance().getRegion().ifPresent(region -> regionId = region.id);
        cabinetApiClient = CabinetApiClient.getInstance();
    }

    public Single<CabinetResponse<SignUpFieldsResponse>> getRegistrationFields() {
        return cabinetApiClient.getRegistrationFields();
    }

    public Single<CabinetResponse<CabinetProfileResponse>> getProfileInfo() {
        return cabinetApiClient.getUserProfile();
    }

    /** Fetches the user's profile and stores it; an answer without data stores nothing. */
    public Completable refreshCabinetProfile() {
        // An error from the fetch or from the local write ends the Completable with that error.
        return getProfileInfo().flatMapCompletable(response -> response.getData() == null
                ? Completable.complete() : insertCabinetProfileResponse(response.getData()));
    }

    public Single<CabinetResponse<CabinetProfileResponse>> uploadImage(File imagePath) {
        return cabinetApiClient.uploadToServer(imagePath);
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> deleteImage() {
        return cabinetApiClient.deleteImage();
    }

    public Single<CabinetResponse<CabinetProfileResponse>> getCabinetInfo() {
        return cabinetApiClient.getUserCabinet();
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> logOut() {
        return cabinetApiClient.logOut();
    }

    public Single<CabinetResponse<RegistrationResponse>> registerInCabinet(Map<String, String> fields,
                                                                           String pushToken) {
        // The region id from construction is added here; the caller supplies only the form fields
        // and the push token.
        return cabinetApiClient.registerInCabinet(fields, pushToken, regionId,
                null, null);
    }

    public Single<CabinetResponse<CabinetTokenResponse>> logInCabinet(@NonNull String login,
                                                                      @NonNull String password,
                                                                      @Nullable String pushToken,
                                                                      @Nullable String savedPhone,
                                                                      @Nullable String savedEmail,
                                                                      @Nullable String recaptchaToken) {
        // The region id comes from the repository, not from the caller.
        CabinetAuthRequest request = new CabinetAuthRequest(login, password, pushToken, regionId,
                savedPhone, savedEmail, recaptchaToken);
        return cabinetApiClient.logInCabinet(request);
    }

    /**
     * Social-network login.
     */
    public Single<CabinetResponse<CabinetTokenResponse>> logInCabinet(
            @NonNull String authToken,
            SocialNetworkType socialNetworkType,
            @Nullable String internalId,
            @Nullable String pushToken,
            @Nullable String savedPhone,
            @Nullable String savedEmail) {

        // Uses the same request type as the password login, built with the social-network
        // constructor; both overloads send through the same client call.
        CabinetAuthRequest request = new CabinetAuthRequest(authToken, socialNetworkType, internalId,
                pushToken, regionId, savedPhone,
                savedEmail);
        return cabinetApiClient.logInCabinet(request);
    }

    public Single<CabinetResponse<SignUpFieldsResponse>> getPasswordRecoveryFields() {
        return cabinetApiClient.getRecoveryFields();
    }

    public Single<CabinetResponse<MessageResponseData>> recoverPassword(Map<String, String> fields) {
        return cabinetApiClient.recoverPassword(fields);
    }

    public Completable insertCabinetProfileResponse(CabinetProfileResponse cabinetProfileResponse) {
        // Nothing runs until subscription, and it then runs on the subscriber's thread, because
        // the DAO calls block.
        return Completable.fromAction(() -> {
            insertCabinetProfile(cabinetProfileResponse);
        });
    }

    /**
     * Changes the passed object: when name is null or empty, the first cabinet field of type NAME
     * supplies it. With no such field, the name stays as it was.
     */
    public void insertCabinetProfile(CabinetProfileResponse cabinetProfileResponse) {
        if (cabinetProfileResponse.name == null || cabinetProfileResponse.name.isEmpty()) {
            Stream.of(cabinetProfileResponse.getCabinetFields())
                    .filter(cabinetField -> cabinetField.getCabinetFieldType() == Type.NAME)
                    .findFirst()
                    .ifPresent(cabinetField -> cabinetProfileResponse.name = cabinetField.getValue());
        }

        // Clearing first leaves this profile as the only row, so the LIMIT 1 reads return it. The
        // delete and the insert run as two separate transactions.
        accountDao.deleteAllCabinetProfileResponses();
        accountDao.insertCabinetProfileResponse(cabinetProfileResponse);
    }

    public Completable deleteAllCabinetProfileResponses() {
        // Deferred like the insert; the rows are removed only when the Completable is subscribed.
        return Completable.fromAction(accountDao::deleteAllCabinetProfileResponses);
    }

    public LiveData<CabinetProfileResponse> getCabinet() {
        // The LiveData re-queries on each change to the table and emits null when the table is
        // empty.
        return accountDao.getCabinetProfileResponse();
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> getNewCode(String name, String value) {
        return cabinetApiClient.getNewCode(new RequestField(name, value));
    }

    public Single<CabinetResponse<CabinetTokenResponse>> postCode(String name, String value, String token) {
        // The token goes first in this RequestField constructor, unlike the two-argument one used
        // by getNewCode.
        return cabinetApiClient.postCode(new RequestField(token, name, value));
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> postProfileData(List<RequestField> fields) {
        return cabinetApiClient.postProfileData(new CabinetChangeRequest(fields));
    }

    /**
     * Stores the token only when the response is present, its token is non-empty and the client
     * reports a cabinet; in every other case it returns without a change.
     */
    public void setAccessToken(CabinetTokenResponse tokenResponse) {
        if (tokenResponse == null) return;
        String accessToken = tokenResponse.getAccessToken();
        if (accessToken == null || accessToken.isEmpty()) return;
        if (cabinetApiClient.isCabinetExist()) {
            cabinetApiClient.getAccessTokenHolder().setAccessToken(accessToken);
        }
    }
}
