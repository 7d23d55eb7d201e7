/*
 * Lazily created singleton client for the cabinet HTTP API. init must run before any request: it
 * stores the app id, platform, locale and the token and URL holders, pulls basic-auth credentials
 * from the profile base URL, and builds the Retrofit service. Each request method joins an
 * endpoint suffix to the profile base URL to get a path and query map. It then checks connectivity
 * and only after that subscribes to the Retrofit call. wrap turns the call's HTTP result into a
 * CabinetResponse. The access token header name depends on whether basic credentials were found.
 */
package com.melranor.cabinet_api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.annimon.stream.Stream;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.melranor.ReferenceApplication;
import com.melranor.cabinet_api.models.error.CabinetError;
import com.melranor.cabinet_api.models.request.CabinetAuthRequest;
import com.melranor.cabinet_api.models.request.CabinetChangeRequest;
import com.melranor.cabinet_api.models.request.RequestField;
import com.melranor.cabinet_api.models.response.CabinetEmptyResponse;
import com.melranor.cabinet_api.models.response.CabinetOrdersResponse;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.CabinetResponse;
import com.melranor.cabinet_api.models.response.CabinetResponseData;
import com.melranor.cabinet_api.models.response.CabinetTokenResponse;
import com.melranor.cabinet_api.models.response.MessageResponseData;
import com.melranor.cabinet_api.models.response.RegistrationResponse;
import com.melranor.cabinet_api.models.response.ResponseStatus;
import com.melranor.cabinet_api.models.response.SignUpFieldsResponse;
import com.melranor.utils.InternetThrowable;
import com.melranor.utils.Logger;
import com.melranor7589.app.R;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Route;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CabinetApiClient {

    private static final String TAG = "CabinetApiClient";

    /**
     * Public so tests can replace or reset the instance; volatile so the double-checked locking in
     * getInstance hands out a fully constructed object.
     */
    @VisibleForTesting
    public static volatile CabinetApiClient INSTANCE = null;

    private String appId;
    private String platform;
    private String locale;

    private String login;
    private String password;

    private Gson gson;

    private AccessTokenHolder accessTokenHolder;
    private ProfileUrlsHolder profileUrlsHolder;
    private CabinetUrlHolder cabinetUrlHolder;

    private CabinetApiService cabinetApiService;

    public static CabinetApiClient getInstance() {
        // Reading the volatile field once into a local keeps the fast path to a single volatile
        // read when the instance already exists.
        CabinetApiClient localInstance = INSTANCE;

        if (localInstance == null) {
            synchronized (CabinetApiClient.class) {
                localInstance = INSTANCE;

                if (localInstance == null) {
                    localInstance = new CabinetApiClient();
                    INSTANCE = localInstance;
                }
            }
        }

        return localInstance;
    }

    /**
     * Changes the appId used by later requests; the Retrofit service is not rebuilt.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AccessTokenHolder getAccessTokenHolder() {
        return accessTokenHolder;
    }

    /**
     * Must run before any request method, since those read the holders and the service that this
     * sets. A second call replaces all of them and rebuilds the service.
     */
    public static void init(Gson gson, String appId, String platform, String locale, AccessTokenHolder accessTokenHolder,
                            ProfileUrlsHolder profileUrlsHolder, CabinetUrlHolder cabinetUrlHolder) {
        getInstance().setParams(gson, appId, platform, locale, accessTokenHolder, profileUrlsHolder, cabinetUrlHolder);
    }

    private void setParams(Gson gson, String appId, String platform, String locale, AccessTokenHolder accessTokenHolder,
                           ProfileUrlsHolder profileUrlsHolder, CabinetUrlHolder cabinetUrlHolder) {
        this.gson = gson;
        this.appId = appId;
        this.platform = platform;
        this.locale = locale;
        this.accessTokenHolder = accessTokenHolder;
        this.profileUrlsHolder = profileUrlsHolder;
        this.cabinetUrlHolder = cabinetUrlHolder;

        // The profile base URL must parse with a scheme and an authority for the steps below to
        // work.
        Uri baseUrl = Uri.parse(profileUrlsHolder.getBaseUrl());
        String hostUrl = baseUrl.getScheme()
                .concat("://")
                .concat(baseUrl.getHost())
                .concat("/");

        // basic auth credentials embedded in the base url as "login:password@host"
        String profileAuthInfo = baseUrl.getAuthority();
        // The base URL must have a host, or getAuthority returns null. Example: "user:pw@host"
        // gives ':' at 4 and '@' at 7, so login "user" and password "pw". A bare "host:8080" has
        // no '@' and leaves both null.
        login = null;
        password = null;
        int colonInd = profileAuthInfo.indexOf(':');
        int atInd = profileAuthInfo.indexOf('@');

        if (colonInd > 0 && atInd > 0) {
            login = profileAuthInfo.substring(0, colonInd);
            password = profileAuthInfo.substring(colonInd + 1, atInd);
        }

        // Comes last because the built client's authenticator reads login and password, and
        // buildApi reads profileUrlsHolder and gson.
        cabinetApiService = buildApi();
    }

    private CabinetApiService buildApi() {
        // The empty-body converter is added before Gson, so it sees every response body first and
        // hands non-empty ones on to Gson.
        return new Retrofit.Builder()
                .baseUrl(profileUrlsHolder.getBaseUrl())
                .client(getOkHttpClient())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CabinetApiService.class);
    }

    /**
     * Gives null for a body whose Content-Length is 0 instead of letting Gson parse it. A body of
     * unknown length reports -1 and still goes to the next converter.
     */
    class NullOnEmptyConverterFactory extends Converter.Factory {

        @Override
        public @Nullable
        Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return (Converter<ResponseBody, Object>) body -> {
                if (body.contentLength() == 0) return null;
                return delegate.convert(body);
            };
        }
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new StethoInterceptor());
        // Redirects are not followed, so a 302 reaches wrap, which reads its error body as a
        // CabinetResponse.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(false);
        // Every request gets a JSON content-type header from this application interceptor,
        // multipart uploads included.
        builder.addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder()
                        .addHeader("content-type", "application/json")
                        .build())
        ).authenticator(new Authenticator() {
            @Override
            public @Nullable
            Request authenticate(@NonNull Route route, @NonNull okhttp3.Response response) throws IOException {

                // OkHttp calls this on a 401. Without parsed credentials, or when these
                // credentials were already refused, the 401 is returned as it is.
                if (login == null || password == null)
                    return null;

                String basicCredentials = Credentials.basic(login, password);
                if (basicCredentials.equals(response.request().header("Authorization")))
                    return null;

                // The request that got the 401 is repeated once with the basic credentials; if
                // they are refused again, the check above stops the loop.
                return response.request().newBuilder()
                        .addHeader("Authorization", basicCredentials)
                        .build();
            }
        });

        // 60-second connect and read timeouts apply to every call.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        return builder.build();
    }

    private Pair<String, Map<String, String>> getPathAndQueryParams(String urlSuffix) {
        return getPathAndQueryParams(urlSuffix, false);
    }

    private Pair<String, Map<String, String>> getPathAndQueryParams(String urlSuffix, boolean appIdIsQuery) {
        StringBuilder sbUrl = new StringBuilder(profileUrlsHolder.getBaseUrl());
        if (urlSuffix != null) {
            sbUrl.append(urlSuffix);
        }
        Uri uri = Uri.parse(sbUrl.toString());

        String path = uri.getPath();
        Set<String> queryNames = uri.getQueryParameterNames();
        Map<String, String> queryMap = new HashMap<>();
        Stream.of(queryNames)
                .forEach(key -> queryMap.put(key, uri.getQueryParameter(key)));

        if (appIdIsQuery) {
            queryMap.put("appId", appId);
        }

        return new Pair<>(path, queryMap);
    }

    public Single<CabinetResponse<CabinetTokenResponse>> logInCabinet(CabinetAuthRequest authRequest) {
        // The caller's request object is changed in place before it is sent.
        authRequest.setAppId(appId);
        authRequest.setLocale(locale);
        authRequest.setPlatform(platform);

        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getAuthorizationUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.authorizationMethod(urlPair.first, urlPair.second, authRequest))));
    }

    public Single<CabinetResponse<RegistrationResponse>> registerInCabinet(Map<String, String> postParametrs,
                                                                           @androidx.annotation.Nullable String pushToken, @androidx.annotation.Nullable String regionId,
                                                                           @androidx.annotation.Nullable String savedPhone, @androidx.annotation.Nullable String savedEmail) {
        // Writes into the caller's map, so that map must be mutable; absent optional values are
        // stored as null entries.
        postParametrs.put("appId", appId);
        postParametrs.put("platform", platform);
        postParametrs.put("locale", locale);
        postParametrs.put("pushToken", pushToken);
        postParametrs.put("regionId", regionId);
        postParametrs.put("savedPhone", savedPhone);
        postParametrs.put("savedEmail", savedEmail);

        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams((profileUrlsHolder.getRegistrationUrl()));
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.registrationMethod(urlPair.first, urlPair.second, postParametrs))));
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> logOut() {
        // Logout sends the app id as a query parameter, not in the body.
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getLogOutUrl(), true);
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.logOut(getHeaderMap(), urlPair.first, urlPair.second))));
    }

    public Single<CabinetResponse<CabinetProfileResponse>> getUserProfile() {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getProfileUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getProfile(getHeaderMap(), urlPair.first, urlPair.second))));

    }

    public Single<CabinetResponse<CabinetProfileResponse>> getUserCabinet() {
        // Unlike the other calls, this uses a full URL from the cabinet holder. The header name is
        // chosen from the profile URL's own authority, not from the parsed credentials, so a
        // relative profile URL puts the token in "Authorization".
        String cabinetUrl = cabinetUrlHolder.getBaseUrl() + cabinetUrlHolder.getCabinetUrl();
        Map<String, String> headers = getHeaderMap(hasAuth(Uri.parse(profileUrlsHolder.getProfileUrl())));
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getCabinet(headers, cabinetUrl))));
    }

    public Single<CabinetResponse<CabinetOrdersResponse>> getUserOrders(int skip, int take) {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getOrdersUrl());
        Map<String, String> headerMap = getHeaderMap();
        // The app id goes in a header here, next to the token.
        headerMap.put("appId", appId);

        Map<String, String> queryMap = urlPair.second;
        // skip and take become offset and limit: skip 20, take 10 sends offset=20 and limit=10.
        // They replace any query values of those names taken from the URL.
        queryMap.put("limit", String.valueOf(take));
        queryMap.put("offset", String.valueOf(skip));

        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getOrders(headerMap, urlPair.first, queryMap))));
    }

    public Single<CabinetResponse<SignUpFieldsResponse>> getRegistrationFields() {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getRegFieldsUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getRegistrationFields(urlPair.first, urlPair.second))));
    }

    public Single<CabinetResponse<SignUpFieldsResponse>> getRecoveryFields() {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getResetPasswordFieldsUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getRecoveryFields(urlPair.first, urlPair.second))));
    }

    public Single<CabinetResponse<MessageResponseData>> recoverPassword(Map<String, String> postParametrs) {
        // Writes into the caller's map, like registerInCabinet.
        postParametrs.put("appId", appId);
        postParametrs.put("platform", platform);
        postParametrs.put("locale", locale);

        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getResetPasswordUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.recoverPassword(urlPair.first, urlPair.second, postParametrs))));
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> getNewCode(RequestField field) {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getCodeRepeatUrl());
        // The caller's field object gets the app id before it is sent.
        field.setAppId(appId);
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.getNewCode(urlPair.first, urlPair.second, field))));
    }

    public Single<CabinetResponse<CabinetTokenResponse>> postCode(RequestField requestField) {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getVerificationUrl());
        requestField.setAppId(appId);
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.postCode(urlPair.first, urlPair.second, requestField))));
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> postProfileData(CabinetChangeRequest identity) {
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getChangeUrl());
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.postProfileData(getHeaderMap(), urlPair.first, urlPair.second, identity))));
    }

    public Single<CabinetResponse<CabinetProfileResponse>> uploadToServer(File file) {
        final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        final MultipartBody.Part body = MultipartBody.Part.createFormData("user_photo", file.getName(), requestFile);
        final MultipartBody.Part appIdPart = MultipartBody.Part.createFormData("appId", appId);
        final RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "image-type");

        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getPhotoUrl());
        // Returned directly: there is no connectivity check and no wrap, so the result comes as
        // Retrofit's RxJava adapter gives it.
        return cabinetApiService.uploadImage(getHeaderMap(), urlPair.first, urlPair.second, body, appIdPart, type);
    }

    public Single<CabinetResponse<CabinetEmptyResponse>> deleteImage() {
        // Uses the same photo URL as the upload, with the app id added as a query parameter.
        Pair<String, Map<String, String>> urlPair = getPathAndQueryParams(profileUrlsHolder.getPhotoUrl(), true);
        return hasConnection()
                .flatMap(connectionFunction(
                        wrap(cabinetApiService.deleteImage(getHeaderMap(), urlPair.first, urlPair.second))));
    }

    private Map<String, String> getHeaderMap() {
        // setParams sets both login and password or neither, so this is true exactly when basic
        // credentials were found.
        return getHeaderMap(login != null || password != null);
    }

    // when basic auth occupies "Authorization", the token goes into "AuthorizationToken"
    private Map<String, String> getHeaderMap(boolean useAuthToken) {
        Map<String, String> headers = new HashMap<>();
        String headerName = !useAuthToken ? "Authorization" : "AuthorizationToken";
        headers.put(headerName, accessTokenHolder.getAccessToken());
        return headers;
    }

    private boolean hasAuth(Uri uri) {
        // Same rule as in setParams: for example "u:p@h" gives true, while "h:8080" or a URL with
        // no authority gives false.
        String authority = uri.getAuthority();
        if (authority == null)
            return false;
        int colonInd = authority.indexOf(":");
        int atInd = authority.indexOf("@");
        return colonInd > 0 && atInd > 0;
    }

    /**
     * Turns HTTP outcomes into CabinetResponse values. A 2xx response gives its body, or OK with
     * null data when the body was empty. A 302 gives the body parsed from the error body. Any
     * other code gives the parsed CabinetError, with status NEED_AUTH for 403. A body that cannot
     * be read or parsed fails the Single.
     */
    private <ResponseType extends CabinetResponseData> Single<CabinetResponse<ResponseType>> wrap(Single<retrofit2.Response<CabinetResponse<ResponseType>>> source) {
        return source.flatMap(response -> Single.create(emitter -> {
            if (response.isSuccessful()) {
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed()) {
                    if (response.body() == null) {
                        emitter.onSuccess(new CabinetResponse<>(ResponseStatus.OK, null));
                    } else {
                        emitter.onSuccess(response.body());
                    }
                }
            } else if (response.code() == 302) {
                try {
                    // The error body is read once here and parsed with the raw CabinetResponse
                    // class, so no data type argument reaches Gson.
                    emitter.onSuccess(gson.fromJson(response.errorBody().string(), CabinetResponse.class));
                } catch (Exception e) {
                    Logger.Companion.e(TAG, e.getMessage());
                    emitter.onError(e);
                }
            } else { //error
                try {
                    // Gson returns null for an empty error body. That case goes to the else branch
                    // and fails with the status code as the message, for example "500".
                    CabinetError errBody = gson.fromJson(response.errorBody().string(), CabinetError.class);
                    if (errBody != null) {
                        CabinetResponse<ResponseType> cabinetResponse = new CabinetResponse<>(errBody);
                        if (response.code() == 403) {
                            cabinetResponse.setStatus(ResponseStatus.NEED_AUTH);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(cabinetResponse);
                        }
                    } else {
                        emitter.onError(new Throwable(String.valueOf(response.code())));
                    }
                } catch (Exception e) {
                    Logger.Companion.e(TAG, e.getMessage());
                    emitter.onError(e);
                }
            }
        }));
    }

    private <T> Function<Boolean, SingleSource<T>> connectionFunction(final @NonNull Single<T> source) {
        // A null or false check gives the no-internet error, and the request Single is never
        // subscribed, so nothing is sent.
        return (Boolean hasConnection) -> hasConnection != null && hasConnection ? source : CabinetApiClient.this.noInternet();
    }

    private Single<Boolean> hasConnection() {
        // checkConnection runs as soon as this method is called, on the caller's thread;
        // subscribeOn only moves where the stored result is emitted.
        return Single.just(CabinetApiClient.this.checkConnection()).subscribeOn(Schedulers.io());
    }

    private <T> Single<T> noInternet() {
        Context appContext = ReferenceApplication.getInstance().getApplicationContext();
        // The error message comes from the application's string resources, read through the global
        // application instance.
        return Single.error(new InternetThrowable(appContext.getString(R.string.no_internet_connection)));
    }

    private boolean checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) ReferenceApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) return false;
        // A network that is still connecting already counts as available.
        return info.isConnectedOrConnecting();
    }

    public boolean isShowPasswordRecovery() {
        // Recovery is offered only when both the fields URL and the reset URL are non-null and
        // non-empty.
        return profileUrlsHolder.getResetPasswordFieldsUrl() != null
                && !profileUrlsHolder.getResetPasswordFieldsUrl().isEmpty()
                && profileUrlsHolder.getResetPasswordUrl() != null
                && !profileUrlsHolder.getResetPasswordUrl().isEmpty();
    }

    public boolean isCabinetExist() {
        // True once init was given a non-null token holder; false before init.
        return accessTokenHolder != null;
    }


    public boolean isProfileExist() {
        return profileUrlsHolder != null;
    }

    public String getCabinetToken() {
        // Null before init or when init got no token holder.
        return (accessTokenHolder != null) ? accessTokenHolder.getAccessToken() : null;
    }

    public boolean isAuthorized() {
        String token = getCabinetToken();
        // Authorized means a token is present and non-empty; the token is not checked against the
        // server.
        return token != null && !token.isEmpty();
    }
}
