/*
 * Declares the cabinet's HTTP calls for Retrofit, each returning an RxJava Single that emits once
 * per request. Calls that take no header map cover sign-up, code, login and recovery. Calls that
 * take a header map cover profile, orders, avatar and logout, so authorization headers must be
 * built by the caller. Every method except uploadImage wraps its body in Response, so the caller
 * can read the HTTP status and error body instead of getting an error signal. getCabinet alone
 * takes an absolute address through @Url instead of a path resolved against the base address.
 */
package com.melranor.cabinet_api;

import com.melranor.cabinet_api.models.request.CabinetAuthRequest;
import com.melranor.cabinet_api.models.request.CabinetChangeRequest;
import com.melranor.cabinet_api.models.request.RequestField;
import com.melranor.cabinet_api.models.response.CabinetEmptyResponse;
import com.melranor.cabinet_api.models.response.CabinetOrdersResponse;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.CabinetResponse;
import com.melranor.cabinet_api.models.response.CabinetTokenResponse;
import com.melranor.cabinet_api.models.response.MessageResponseData;
import com.melranor.cabinet_api.models.response.RegistrationResponse;
import com.melranor.cabinet_api.models.response.SignUpFieldsResponse;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CabinetApiService {
    /**
     * получение полей для регистрации
     */
    @GET(value = "{url}")
    Single<Response<CabinetResponse<SignUpFieldsResponse>>> getRegistrationFields(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);

    /**
     * регистрация пользователя
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<RegistrationResponse>>> registrationMethod(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body Map<String, String> authData);

    /**
     * Получение SMS-кода
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<CabinetEmptyResponse>>> getNewCode(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body RequestField requestFields);

    /**
     * Отправка кода подтверждения, в ответ приходит токен
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<CabinetTokenResponse>>> postCode(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body RequestField requestFields);

    /**
     * Авторизация пользователя, в ответ приходит токен
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<CabinetTokenResponse>>> authorizationMethod(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body CabinetAuthRequest authData);

    /**
     * Получение полей для восстановления пароля
     */
    @GET(value = "{url}")
    Single<Response<CabinetResponse<SignUpFieldsResponse>>> getRecoveryFields(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);

    /**
     * Отправка данных восстановления пароля
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<MessageResponseData>>> recoverPassword(@Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body Map<String, String> recoverData);

    /**
     * Получение данных профиля
     */
    @GET(value = "{url}")
    Single<Response<CabinetResponse<CabinetProfileResponse>>> getProfile(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);

    /**
     * изменения данных профиля
     */
    @POST(value = "{url}")
    Single<Response<CabinetResponse<CabinetEmptyResponse>>> postProfileData(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Body CabinetChangeRequest fields);


    /**
     * Получения списока заказов
     */
    @GET(value = "{url}")
    Single<Response<CabinetResponse<CabinetOrdersResponse>>> getOrders(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);

    /**
     * отправка нового аватара
     */
    @Multipart
    @POST(value = "{url}")
    Single<CabinetResponse<CabinetProfileResponse>> uploadImage(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries, @Part MultipartBody.Part image, @Part MultipartBody.Part appIdPart, @Part(value = "name") RequestBody name);

    /**
     * удаление аватара
     */
    @DELETE(value = "{url}")
    Single<Response<CabinetResponse<CabinetEmptyResponse>>> deleteImage(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);

    /**
     * выход из аккаунта
     */
    @DELETE(value = "{url}")
    Single<Response<CabinetResponse<CabinetEmptyResponse>>> logOut(@HeaderMap Map<String, String> headers, @Path(value = "url", encoded = true) String userUrl, @QueryMap(encoded = true) Map<String, String> queries);


    /**
     * Получение данных профиля по полному адресу
    */
    @GET
    Single<Response<CabinetResponse<CabinetProfileResponse>>> getCabinet(@HeaderMap Map<String, String> headers, @Url String url);
}
