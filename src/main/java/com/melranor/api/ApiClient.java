/*
 * Turns app-level shop operations into JSON requests sent through Retrofit and OkHttp to one shop
 * endpoint, then converts the replies into RxJava Singles or plain values. The shared instance
 * must be configured through init before any request method runs, because the service, path and
 * query fields stay null until then. Each request method builds a request body carrying the stored
 * identity fields and the cabinet token. It sends that body with the shop path and query, and
 * wraps the response so non-2xx replies become errors. Asynchronous calls first pass a
 * connectivity gate that fails with an InternetThrowable when offline. Push and message calls
 * subscribe themselves and only log the outcome, while the synchronous calls return null on HTTP
 * failure.
 */
package com.melranor.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.melranor.ReferenceApplication;
import com.melranor.api.method_parameters.AppStartParam;
import com.melranor.api.method_parameters.ConfirmFormParam;
import com.melranor.api.method_parameters.GetFiltersParamExtra;
import com.melranor.api.method_parameters.GetItemParamExtra;
import com.melranor.api.method_parameters.GetItemsByIdsParam;
import com.melranor.api.method_parameters.GetRegionsParam;
import com.melranor.api.method_parameters.OrderParam;
import com.melranor.api.method_parameters.PaginationParam;
import com.melranor.api.method_parameters.RegionModelParam;
import com.melranor.api.method_parameters.RegisterAppParam;
import com.melranor.api.method_parameters.RegisterPushTokenParam;
import com.melranor.api.method_parameters.SearchCategoriesParam;
import com.melranor.api.method_parameters.SendMessageParam;
import com.melranor.api.method_parameters.UserOrder;
import com.melranor.api.requests.RequestExtra;
import com.melranor.api.responses.ApiError;
import com.melranor.api.responses.Balance;
import com.melranor.api.responses.BaseResponse;
import com.melranor.api.responses.BaseResponseItem;
import com.melranor.api.responses.BooleanResponse;
import com.melranor.api.responses.CategoryResponse;
import com.melranor.api.responses.DeliveryMethodsResponse;
import com.melranor.api.responses.FeedbackResponse;
import com.melranor.api.responses.FieldsResponse;
import com.melranor.api.responses.NewOrderResponse;
import com.melranor.api.responses.NewsListResponse;
import com.melranor.api.responses.NewsRecordResponse;
import com.melranor.api.responses.OrderResponse;
import com.melranor.api.responses.PointListResponse;
import com.melranor.api.responses.PointResponse;
import com.melranor.api.responses.PrimitiveResponse;
import com.melranor.api.responses.PromoResponse;
import com.melranor.api.responses.RegionResponse;
import com.melranor.api.responses.RelatedItemsResponse;
import com.melranor.api.responses.SearchPredictionsResponse;
import com.melranor.api.responses.SearchResponse;
import com.melranor.api.responses.ShopInfoResponse;
import com.melranor.api.responses.ShopItemsResponse;
import com.melranor.api.responses.StringResponse;
import com.melranor.api.responses.UserAnswerResponse;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.shop_item.ShopItem;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.utils.ApiThrowable;
import com.melranor.utils.InternetThrowable;
import com.melranor.utils.Logger;
import com.melranor7589.app.R;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed client rather than a partly initialised one.
     */
    private static volatile ApiClient instance;

    /**
     * Captured once in the constructor and read by getCabinetToken when request bodies are built;
     * the HTTP interceptor instead asks CabinetApiClient.getInstance() on every request.
     */
    private CabinetApiClient cabinetApiClient;
    private Gson gson;
    private ApiService apiService;

    private String codeRevision;
    private String version;
    private String protocolVersion;
    private String buildId;
    private String key;
    private String shopUrl;
    /**
     * First path segment of the shop URL, set in setParams and passed as the path argument of
     * every ApiService call.
     */
    private String path;//ex: Api.ashx
    /**
     * Value of the first query parameter of the shop URL; sent as the query argument of most calls
     * and as the "shopId" entry of the query map in the delivery-method and order-field calls.
     */
    private String query;
    /**
     * Copied into every request body built after it is set, so a change through setAppId affects
     * only later requests.
     */
    private String appId;

    /**
     * Public, but the rest of the code goes through getInstance; a separately created client has
     * no service until it is configured itself.
     */
    public ApiClient() {
        cabinetApiClient = CabinetApiClient.getInstance();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the field is
     * read again inside it so two racing threads cannot both construct a client.
     */
    public static ApiClient getInstance() {
        ApiClient localInstance = instance;
        if (localInstance == null) {
            synchronized (ApiClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ApiClient();
                }
            }
        }
        return localInstance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Always configures the shared instance, not this object, so calling init on a separately
     * constructed client still sets up the singleton. Calling it again replaces every parameter
     * and rebuilds the service.
     */
    public void init(Gson gson,
                     String codeRevision,
                     String version,
                     String protocolVersion,
                     String buildId,
                     String key,
                     String shopUrl,
                     String appId) {
        ApiClient.getInstance().setParams(gson, codeRevision, version, protocolVersion, buildId, key, shopUrl, appId);
    }

    private void setParams(Gson gson,
                           String codeRevision,
                           String version,
                           String protocolVersion,
                           String buildId,
                           String key,
                           String shopUrl,
                           String appId) {
        this.gson = gson;
        this.codeRevision = codeRevision;
        this.version = version;
        this.protocolVersion = protocolVersion;
        this.buildId = buildId;
        this.key = key;
        this.shopUrl = shopUrl;
        this.appId = appId;

        Uri shopUri = Uri.parse(shopUrl);
        String baseUrl = shopUri.getScheme()
                .concat("://")
                .concat(shopUri.getHost())
                .concat("/");
        // Throws IndexOutOfBoundsException when the URL has no path segment. The query line below
        // throws NoSuchElementException when the URL has no query parameter, so the shop URL must
        // contain both.
        path = shopUri.getPathSegments().get(0);
        // value of the first query parameter of the shop url
        query = shopUri.getQueryParameter(shopUri.getQueryParameterNames().iterator().next());
        // A new Retrofit service is built on every setParams call, so requests created after a
        // repeated init go to the new base URL.
        apiService = buildApi(baseUrl);
    }

    /**
     * The supplied Gson serialises request bodies and parses response bodies, and the RxJava2
     * adapter lets ApiService methods return Single values.
     */
    private ApiService buildApi(final String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Stetho is added as a network interceptor, so it sees the final request including the
        // headers added by the interceptor below.
        httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
        // With redirects disabled, a 3xx reply is not followed; it reaches the wrap methods as an
        // unsuccessful response and becomes an error.
        httpClientBuilder.followRedirects(false);
        httpClientBuilder.followSslRedirects(false);
        // The token is read when each request is sent, not when the client is built, so a cabinet
        // login after init is still picked up.
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("content-type", "application/json");

            String cabinetToken = CabinetApiClient.getInstance().getCabinetToken();
            // Without a token the Authorization header is simply left out, and the request goes
            // without it.
            if (cabinetToken != null) {
                requestBuilder.addHeader("Authorization", cabinetToken);
            }

            return chain.proceed(requestBuilder.build());
        });
        // Connect and read each allow 60 seconds; other timeouts stay at OkHttp defaults.
        httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        return httpClientBuilder.build();
    }

    /**
     * Used by calls that send no parameter, such as GetOrderFields and the news list; the cabinet
     * token is embedded in the body as well as sent in the header.
     */
    private com.melranor.api.requests.Request createRequest(final String methodName) {
        return new com.melranor.api.requests.Request<>(methodName, codeRevision,
                version, protocolVersion, buildId, key, appId, getCabinetToken());
    }

    /**
     * The single parameter goes into the body next to the identity fields that init captured, so
     * those fields must be set before this is called.
     */
    private <T> com.melranor.api.requests.Request<T> createRequest(final String methodName, T param) {
        com.melranor.api.requests.Request<T> request = new com.melranor.api.requests.Request<>(methodName, codeRevision,
                version, protocolVersion, buildId, key, appId, getCabinetToken());
        request.setParam(param);
        return request;
    }

    /**
     * Builds a body with both a main parameter and an extra object, for example a category id plus
     * pagination and region.
     */
    private <T, E> RequestExtra<T, E> createRequest(final String methodName, T param, E extra) {
        RequestExtra<T, E> request = new RequestExtra<>(methodName, codeRevision,
                version, protocolVersion, buildId, key, appId, getCabinetToken());
        request.setParamExtra(param, extra);
        return request;
    }

    /**
     * The Void type leaves the main parameter empty and sends only the extra, as the order-history
     * and shop-info calls do.
     */
    private <E> RequestExtra<Void, E> createEmptyRequestWithExtra(final String methodName, E extra) {
        RequestExtra<Void, E> request = new RequestExtra<>(methodName,
                codeRevision, version, protocolVersion, buildId, key, appId, getCabinetToken());
        request.setExtra(extra);
        return request;
    }

    @Nullable
    private String getCabinetToken() {
        return cabinetApiClient.getCabinetToken();
    }

    /**
     * Emits the parsed body for a 2xx reply. For any other status it parses the error body as
     * ApiError and emits makeThrowable's result. If the error body is missing or unparsable, the
     * exception is logged and a generic server-error Throwable is emitted. The isDisposed checks
     * skip emitting to a subscriber that has already cancelled.
     */
    private <ResponseType extends BaseResponseItem> Single<BaseResponse<ResponseType>> wrapNew(Single<Response<BaseResponse<ResponseType>>> source) {
        return source.flatMap(response ->
                Single.create(emitter -> {
                    if (response.isSuccessful()) {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(response.body());
                        }
                    } else {
                        try {
                            // string() consumes the error body stream, so it can be read only once
                            // here.
                            ApiError apiError = gson.fromJson(response.errorBody().string(), ApiError.class);

                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(apiError, response.code()));
                            }
                        } catch (Exception e) {
                            Logger.Companion.e(TAG, e.getMessage());
                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(null, response.code()));
                            }
                        }
                    }
                }
                )
        );
    }

    /**
     * Same success and error handling as wrapNew, for replies whose body type extends
     * PrimitiveResponse rather than BaseResponse.
     */
    private <ResponseType extends PrimitiveResponse> Single<ResponseType> wrapPrimitive(Single<Response<ResponseType>> source) {
        return source.flatMap(response ->
                Single.create(emitter -> {
                    if (response.isSuccessful()) {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(response.body());
                        }
                    } else {
                        try {
                            ApiError apiError = gson.fromJson(response.errorBody().string(), ApiError.class);

                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(apiError, response.code()));
                            }
                        } catch (Exception e) {
                            Logger.Companion.e(TAG, e.getMessage());
                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(null, response.code()));
                            }
                        }
                    }
                }
                )
        );
    }

    /**
     * Same handling for replies delivered as a raw OkHttp ResponseBody, used for the config file
     * download.
     */
    private <ResponseType extends ResponseBody> Single<ResponseType> wrap(Single<Response<ResponseType>> source) {
        return source.flatMap(response ->
                Single.create(emitter -> {
                    if (response.isSuccessful()) {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(response.body());
                        }
                    } else {
                        try {
                            ApiError apiError = gson.fromJson(response.errorBody().string(), ApiError.class);

                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(apiError, response.code()));
                            }
                        } catch (Exception e) {
                            Logger.Companion.e(TAG, e.getMessage());
                            if (!emitter.isDisposed()) {
                                emitter.onError(makeThrowable(null, response.code()));
                            }
                        }
                    }
                }
                )
        );
    }

    /**
     * Synchronous counterpart: any non-2xx status yields null and the error body is discarded,
     * while IOExceptions from execute propagate to the caller.
     */
    @Nullable
    private <ResponseType extends BaseResponseItem> BaseResponse<ResponseType> wrapBase(Response<BaseResponse<ResponseType>> response) {
        if (response.isSuccessful()) {
            return response.body();
        }
        return null;
    }

    /**
     * Rebuilds the given URL from its scheme, authority, encoded path and encoded query, then adds
     * the selected region. For example, a URL ending in ?a=1 with region 7 becomes
     * ?a=1&regionId=7. The finished absolute URL is handed to downloadConfigFile.
     */
    public Single<ResponseBody> getConfigFile(String appConfigUrl) {
        Uri uri = Uri.parse(appConfigUrl);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme());
        uriBuilder.authority(uri.getAuthority());
        uriBuilder.encodedPath(uri.getEncodedPath());
        uriBuilder.encodedQuery(uri.getEncodedQuery());
        String regionId = getRegionId();
        // getRegionId returns an empty string when no region is selected, and the parameter is
        // then left out.
        if (!regionId.isEmpty()) {
            uriBuilder.appendQueryParameter("regionId", regionId);
        }
        String url = uriBuilder.toString();
        // Retrofit's Single is created here but performs the HTTP call only when
        // connectionFunction returns it after a positive connectivity check.
        return hasConnection()
                .flatMap(connectionFunction(wrap(apiService.downloadConfigFile(url))));
    }

    public Single<StringResponse> registerApp(RegisterAppParam param) {
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.registerApp(path, query, createRequest("RegisterApp", param)))));
    }

    public Single<BooleanResponse> appStart(AppStartParam param) {
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.appStart(path, query, createRequest("AppStart", param)))));
    }

    /**
     * Fire-and-forget: it subscribes itself on the io scheduler and logs on the main thread.
     * retryWhen wraps only the server call, so a failed connectivity check is not retried. The
     * returned Disposable is not kept, so the call cannot be cancelled.
     */
    public void registerPushToken(RegisterPushTokenParam param) {
        hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.registerPushToken(path, query, createRequest("RegisterPushToken", param)))
                        .retryWhen(new RetryFunction(10, 2000))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanResponse -> {
                    Logger.Companion.d(TAG, "Token was registered");
                }, throwable -> processThrowable(throwable));
    }

    /**
     * Sends the push id as the sole parameter under "PushReceived", with no retry; failures are
     * only logged through processThrowable.
     */
    public void registerReceivedPush(String pushId) {
        hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.registerReceivedPush(path, query, createRequest("PushReceived", pushId)))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanResponse -> {
                    Logger.Companion.d(TAG, "Push message was registered");
                }, throwable -> processThrowable(throwable));
    }

    /**
     * Same pattern as registerReceivedPush, but the reply goes through wrapPrimitive and the
     * method name is "AppOpenedFromPush".
     */
    public void appOpenedFromPush(String pushId) {
        hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.appOpenedFromPush(path, query, createRequest("AppOpenedFromPush", pushId))))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanResponse -> {
                    Logger.Companion.d(TAG, "App was opened with push");
                }, throwable -> processThrowable(throwable));
    }

    /**
     * The service Single is passed through without any wrap, so its result and errors are only
     * logged.
     */
    public void sendMessage(SendMessageParam param) {
        hasConnection()
                .flatMap(connectionFunction(apiService.sendMessage(path, query, createRequest("SendMessage", param)))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanResponse -> {
                    Logger.Companion.d(TAG, "Push message was registered");
                }, throwable -> processThrowable(throwable));

    }

    /**
     * The category id is the parameter, and page, page size and the current region travel together
     * as the extra.
     */
    public Single<BaseResponse<CategoryResponse>> getShopCategory(String categoryId, int page, int pageSize) {
        return hasConnection()
                .flatMap(connectionFunction(
                        wrapNew(apiService.getCategory(path, query, createRequest("GetCategoriesNew", categoryId, new PaginationParam(page, pageSize, getRegionId()))))
                ));
    }

    /**
     * Overwrites regionId on the caller's object with the current region, discarding any value the
     * caller set.
     */
    public Single<BaseResponse<CategoryResponse>> getShopCategoryWithItems(String categoryId, GetFiltersParamExtra param) {
        param.regionId = getRegionId();
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getCategoryWithItems(path, query, createRequest("GetCategories", categoryId, param)))));
    }

    /**
     * Request default shop item
     */
    public Single<BaseResponse<ShopItem>> getShopItem(String itemId) {
        // The current region is sent as the extra, so the item data is fetched for that region.
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getItem(path, query, createRequest("GetItem", itemId, new GetItemParamExtra(getRegionId()))))));
    }

    /**
     * Request only balance of shop item
     */
    public Single<BaseResponse<Balance>> getItemBalance(String itemId) {
        // Uses the same parameter and extra as getShopItem, but requests "GetItemBalance".
        return hasConnection().flatMap(connectionFunction(wrapNew(apiService.getItemBalance(path, query, createRequest("GetItemBalance", itemId, new GetItemParamExtra(getRegionId()))))));
    }

    /**
     * Request shopItem synchronously
     */
    public BaseResponse<ShopItem> getShopItemSimple(String itemId) throws IOException {
        // Runs on the calling thread with no connectivity check; on Android a network call on the
        // main thread throws NetworkOnMainThreadException, so callers must be off it.
        return wrapBase(apiService.getItemSimple(path, query, createRequest("GetItem", itemId, new GetItemParamExtra(getRegionId()))).execute());
    }

    /**
     * Takes the region from the caller's RegionModelParam rather than from getRegionId.
     */
    public BaseResponse<ShopItemsResponse> getShopItemsByIds(GetItemsByIdsParam idsParam, RegionModelParam regionParam) throws IOException {
        return wrapBase(apiService.getItemsById(path, query, createRequest("GetItemsByIds", idsParam, regionParam)).execute());
    }

    /**
     * Shop Items request
     *
     * @return response or null if request failed
     */
    @Nullable
    public BaseResponse<ShopItemsResponse> getShopItems(String categoryId, GetFiltersParamExtra param) throws IOException {
        // Sets the current region on the caller's parameter object, then blocks until the server
        // replies.
        param.regionId = getRegionId();
        return wrapBase(apiService.getItems(path, query, createRequest("GetItemsNew", categoryId, param)).execute());
    }

    /**
     * Shop Items request
     *
     * @return filtered list
     */
    public Single<BaseResponse<ShopItemsResponse>> getFilteredShopItems(String categoryId, GetFiltersParamExtra param) {
        // Asynchronous form of getShopItems: it sends the same "GetItemsNew" method, but through
        // getFilterItems and the connectivity gate.
        param.regionId = getRegionId();
        return hasConnection().flatMap(connectionFunction(wrapNew(apiService.getFilterItems(path, query, createRequest("GetItemsNew", categoryId, param)))));
    }

    /**
     * Related Items request
     */
    public Single<BaseResponse<RelatedItemsResponse>> getRelatedShopItems(String itemID) {
        // Sends the item id with the current region as extra under "GetRelatedItems".
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getRelatedItems(path, query, createRequest("GetRelatedItems", itemID, new GetItemParamExtra(getRegionId()))))));
    }

    @Nullable
    public BaseResponse<RelatedItemsResponse> getRelatedItemsSimple(String itemID) throws IOException {
        // Synchronous form of getRelatedShopItems; it returns null when the server replies with a
        // non-2xx status.
        return wrapBase(apiService.getRelatedItemsSimple(path, query, createRequest("GetRelatedItems", itemID, new GetItemParamExtra(getRegionId()))).execute());
    }

    /**
     * Get Regions request.
     */
    public Single<BaseResponse<RegionResponse>> getRegions(GetRegionsParam param) {
        // The region query object is sent unchanged as the only parameter.
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getRegions(path, query, createRequest("GetRegions", param)))));
    }

    public Single<BaseResponse<RegionResponse>> getRegion(String regionId) {
        // The region id is sent as the only parameter.
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getRegion(path, query, createRequest("GetRegion", regionId)))));
    }

    /*
     * Get Point by id method
     * */
    public Single<PointResponse> getPointById(String pointId, RegionModelParam param) {
        // The point id is the parameter and the region model is the extra.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getPointById(path, query, createRequest("GetPoint", pointId, param)))));
    }

    /*
     * Get region points list method
     * */
    public Single<BaseResponse<PointListResponse>> getRegionPointsList(RegionModelParam param) {
        // The region model is the sole parameter of "GetPointList".
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getRegionPointsList(path, query, createRequest("GetPointList", param)))));
    }

    public Single<BaseResponse<PointListResponse>> getOutposts(String pointId) {
        // The point id is the only parameter of "GetOutposts".
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getOutposts(path, query, createRequest("GetOutposts", pointId)))));
    }

    /*
     * Get regions where points exists method
     * */
    public Single<BaseResponse<RegionResponse>> getPointRegions(Region region) {
        // The Region is wrapped in a RegionModelParam and sent as the only parameter.
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getPointsRegion(path, query, createRequest("GetPointsRegions", new RegionModelParam(region))))));
    }

    /*
     * Get orders history method
     * */
    public Single<OrderResponse> getOrdersHistory(int offset, int limit) {
        // PaginationParam takes offset and limit here, with null as its region, and is sent as the
        // extra of a body with no main parameter.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getOrdersHistory(path, query, createEmptyRequestWithExtra("GetOrderHistory", new PaginationParam(offset, limit, null))))));
    }

    /* Get delivery method regions list */
    public Single<BaseResponse<RegionResponse>> getDeliveryMethodRegions(Region region) {
        // Uses the same service call as getPointRegions; only the method name in the body differs.
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getPointsRegion(path, query, createRequest("GetDeliveryMethodsRegions", new RegionModelParam(region))))));
    }

    /* Get delivery methods params */
    public Single<BaseResponse<DeliveryMethodsResponse>> getDeliveryMethodsList(OrderParam order) {
        // This service call takes a map of query parameters, so the shop query value is sent under
        // the "shopId" key.
        Map<String, String> queryPairs = new HashMap<>();
        queryPairs.put("shopId", query);
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getDeliveryMethodsList(path, queryPairs, createRequest("GetDeliveryMethodsNew", order)))));
    }

    /* Get order fields params */
    public Single<BaseResponse<FieldsResponse>> getOrderFields() {
        // Same "shopId" query map as getDeliveryMethodsList, with a body that has no parameter.
        Map<String, String> queryPairs = new HashMap<>();
        queryPairs.put("shopId", query);
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getOrderFields(path, queryPairs, createRequest("GetOrderFields")))));
    }

    /*Create new order method*/
    public Single<NewOrderResponse> newOrder(OrderParam orderParam) {
        // The whole order is the single parameter; the reply is parsed as a NewOrderResponse.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.newOrder(path, query, createRequest("CreateOrder", orderParam)))));
    }

    // ShopInfo
    public Single<ShopInfoResponse> getShopInfo(RegionModelParam param) {
        // The region model is sent only as the extra, with an empty main parameter.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getShopInfo(path, query, createEmptyRequestWithExtra("GetShopInfo", param)))));
    }

    /**
     * The form id is the only parameter of "GetForm".
     */
    public Single<FeedbackResponse> getFeedbackForm(String shopFormId) {
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getFeedBackForm(path, query, createRequest("GetForm", shopFormId)))));
    }

    public Single<BaseResponse<UserAnswerResponse>> postFeedbackForm(ConfirmFormParam param) {
        // The user's answers travel in ConfirmFormParam under "PostForm".
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.postFeedbackForm(path, query, createRequest("PostForm", param)))));
    }

    public Single<BaseResponse<SearchResponse>> postSearchRequest(String searchQuery, GetFiltersParamExtra param) {
        // Sets the current region on the caller's filters, then sends the search text as the
        // parameter and the filters as the extra.
        param.regionId = getRegionId();
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.postSearchRequest(path, query, createRequest("Search", searchQuery, param)))));
    }

    public Single<BaseResponse<CategoryResponse>> postSearchCategories(String searchQuery, String categoryId) {
        // Region and category id are combined into the extra, and the search text is the
        // parameter.
        SearchCategoriesParam param = new SearchCategoriesParam(getRegionId(), categoryId);
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.postSearchCategories(path, query, createRequest("SearchCategories", searchQuery, param)))));
    }

    public Single<BaseResponse<NewsListResponse>> getNewsList(boolean isArticles) {
        // The flag chooses the server method, so true requests "GetArticlesList" and false
        // requests "GetNewsList" through the same service call.
        String methodName = isArticles ? "GetArticlesList" : "GetNewsList";
        return hasConnection()
                .flatMap(connectionFunction(wrapNew(apiService.getNewsList(path, query, createRequest(methodName)))));
    }

    public Single<NewsRecordResponse> getNewRecord(String newsId, boolean isArticles) {
        // The flag chooses "GetArticlesItem" or "GetNewsItem", and the record id is sent as the
        // parameter.
        String methodName = isArticles ? "GetArticlesItem" : "GetNewsItem";
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getNewsRecord(path, query, createRequest(methodName, newsId)))));
    }

    public Single<PromoResponse> applyPromo(String promoCode, UserOrder userOrder) {
        // The promo code is the parameter and the current order is the extra, so the server can
        // judge the code against that order.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.applyPromo(path, query, createRequest("ApplyPromoCode", promoCode, userOrder)))));
    }

    public Single<SearchPredictionsResponse> getSearchPredictions(String searchQuery) {
        // The partial search text is the parameter and the current region is the extra.
        return hasConnection()
                .flatMap(connectionFunction(wrapPrimitive(apiService.getSearchPredictions(path, query, createRequest("GetSearchPredictions", searchQuery, new GetItemParamExtra(getRegionId()))))));
    }

    /**
     * Returns the id of the region held by the application, or an empty string when none is
     * selected; getConfigFile relies on that empty value to omit the regionId parameter.
     */
    private String getRegionId() {
        Optional<Region> regionOptional = ReferenceApplication.getInstance().getRegion();
        if (regionOptional.isPresent()) {
            return regionOptional.get().id;
        }
        return "";
    }

    /**
     * The request Single is built before the check and returned only when the flag is true; a
     * false or null flag yields the no-internet error, so no HTTP call is made.
     */
    private <T> Function<Boolean, SingleSource<T>> connectionFunction(Single<T> source) {
        return aBoolean -> {
            if (aBoolean != null && aBoolean) {
                return source;
            }
            return noInternet();
        };
    }

    /**
     * checkConnection runs immediately when hasConnection is called, on the caller's thread,
     * because Single.just takes an already computed value; subscribeOn only moves the later steps
     * to the io scheduler.
     */
    private Single<Boolean> hasConnection() {
        return Single.just(checkConnection()).subscribeOn(Schedulers.io());
    }

    /**
     * The error message is the localised no-connection string, wrapped in an InternetThrowable.
     */
    private <T> Single<T> noInternet() {
        Context context = ReferenceApplication.getInstance().getApplicationContext();
        return Single.error(new InternetThrowable(context.getString(R.string.no_internet_connection)));
    }

    /**
     * Reports true while the active network is connected or still connecting, and false when there
     * is no connectivity service or no active network.
     */
    private boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ReferenceApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null)
                return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }


    /**
     * Logs "ApiClient " followed by the message, or by the throwable's toString when the message
     * is null.
     */
    private void processThrowable(Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder(TAG);
        stringBuilder.append(' ');
        if (throwable.getMessage() != null) {
            stringBuilder.append(throwable.getMessage());
        } else {
            stringBuilder.append(throwable.toString());
        }
        Logger.Companion.e(TAG, stringBuilder.toString());
    }

    /**
     * Returns an ApiThrowable carrying the server's error only when the parsed ApiError has error
     * data. Otherwise it returns a plain Throwable with the localised server-error text, whatever
     * the status code.
     */
    private Throwable makeThrowable(ApiError apiError, int statusCode) {
        if (apiError != null && apiError.hasErrorData()) {
            return new ApiThrowable(apiError.getError());
        }
        Context context = ReferenceApplication.getInstance().getApplicationContext();
        return new Throwable(context.getString(R.string.server_error));
    }
}
