/*
 * Declares the Retrofit endpoints the app uses to talk to the shop backend; a Retrofit instance
 * builds the implementation at runtime. Nearly every call is a POST whose relative path comes from
 * the caller, with the shop identifier sent as a query parameter and a body wrapped in Request or
 * RequestExtra. Most methods return an RxJava Single that emits the full Retrofit Response, so the
 * HTTP status and headers stay visible to the subscriber. A few return a Call for callers that
 * execute or enqueue the request themselves. No request is sent until the Single is subscribed or
 * the Call is run.
 */
package com.melranor.api;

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
import com.melranor.api.requests.Request;
import com.melranor.api.requests.RequestExtra;
import com.melranor.api.responses.Balance;
import com.melranor.api.responses.BaseResponse;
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
import com.melranor.api.responses.PromoResponse;
import com.melranor.api.responses.PushResponse;
import com.melranor.api.responses.RegionResponse;
import com.melranor.api.responses.RelatedItemsResponse;
import com.melranor.api.responses.SearchPredictionsResponse;
import com.melranor.api.responses.SearchResponse;
import com.melranor.api.responses.ShopInfoResponse;
import com.melranor.api.responses.ShopItemsResponse;
import com.melranor.api.responses.StringResponse;
import com.melranor.api.responses.UserAnswerResponse;
import com.melranor.api.serializable_items.shop_item.ShopItem;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The path templates come in two forms. Retrofit resolves "/{url}" against the host root, which
 * discards any path segment in the base URL. It appends "{url}" to the base URL's own path. Moving
 * a method from one form to the other therefore changes which server address it reaches, even when
 * the same url string is passed.
 */
public interface ApiService {

    @GET
    Single<Response<ResponseBody>> downloadConfigFile(@Url String url);

    @POST("/{url}")
    Single<Response<BaseResponse<RegionResponse>>> getRegions(@Path(value = "url", encoded = true)
                                                              String url,
                                                              @Query("shopId")
                                                                      String shopId,
                                                              @Body
                                                                      Request<GetRegionsParam> body);

    /**
     * The reply is parsed straight into BooleanResponse rather than a BaseResponse wrapper, so the
     * converter expects that shape at the top level of the body.
     */
    @POST("/{url}")
    Single<Response<BooleanResponse>> appStart(@Path(value = "url", encoded = true)
                                               String url,
                                               @Query("shopId")
                                                       String shopId,
                                               @Body
                                                       Request<AppStartParam> body);

    /**
     * The body is Request<String>, so the whole payload is one plain string placed inside the
     * request envelope.
     */
    @POST("/{url}")
    Single<Response<BooleanResponse>> appOpenedFromPush(@Path(value = "url", encoded = true)
                                                        String url,
                                                        @Query("shopId")
                                                                String shopId,
                                                        @Body
                                                                Request<String> body);

    /**
     * With Void as the first type argument of RequestExtra, that slot can hold only null. The
     * RegionModelParam in the extra slot is then the only data the caller supplies.
     */
    @POST("/{url}")
    Single<Response<ShopInfoResponse>> getShopInfo(@Path(value = "url", encoded = true)
                                                   String url,
                                                   @Query("shopId")
                                                           String shopId,
                                                   @Body
                                                           RequestExtra<Void, RegionModelParam> body);

    /**
     * Returns the same wrapped RegionResponse as getRegions, but the body carries a single string
     * instead of GetRegionsParam.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<RegionResponse>>> getRegion(@Path(value = "url", encoded = true)
                                                             String url,
                                                             @Query("shopId")
                                                                     String shopId,
                                                             @Body
                                                                     Request<String> body);

    /**
     * Opens a run of calls whose path has no leading slash. Their url is resolved relative to the
     * base URL's path rather than the host root.
     */
    @POST("{url}")
    Single<Response<BaseResponse<RegionResponse>>> getPointsRegion(@Path(value = "url", encoded = true)
                                                                   String url,
                                                                   @Query("shopId")
                                                                           String shopId,
                                                                   @Body
                                                                           Request<RegionModelParam> body);

    /**
     * Uses the same body type as getPointsRegion. Only the path and the parsed response, a list of
     * points, differ.
     */
    @POST("{url}")
    Single<Response<BaseResponse<PointListResponse>>> getRegionPointsList(@Path(value = "url", encoded = true)
                                                                          String url,
                                                                          @Query("shopId")
                                                                                  String shopId,
                                                                          @Body
                                                                                  Request<RegionModelParam> body);

    /**
     * This method has no separate shopId parameter, so every query pair, including any shop
     * identifier, must be in queryPairs. With encoded = true, keys and values are sent exactly as
     * given, so the caller must percent-encode them first. The raw Request body type skips the
     * generic check, so any payload compiles.
     */
    @POST("{url}")
    Single<Response<BaseResponse<FieldsResponse>>> getOrderFields(@Path(value = "url", encoded = true)
                                                                  String url,
                                                                  @QueryMap(encoded = true)
                                                                          Map<String, String> queryPairs,
                                                                  @Body
                                                                          Request body);

    /**
     * Returns the same wrapped point list as getRegionPointsList, but the body is a single string
     * rather than a region model.
     */
    @POST("{url}")
    Single<Response<BaseResponse<PointListResponse>>> getOutposts(@Path(value = "url", encoded = true)
                                                                  String url,
                                                                  @Query("shopId")
                                                                          String shopId,
                                                                  @Body
                                                                          Request<String> body);

    /**
     * The reply is parsed directly into PointResponse, not through BaseResponse like the point
     * list calls. The body pairs a string in the primary slot with a region model in the extra
     * slot.
     */
    @POST("{url}")
    Single<Response<PointResponse>> getPointById(@Path(value = "url", encoded = true)
                                                 String url,
                                                 @Query("shopId")
                                                         String shopId,
                                                 @Body
                                                         RequestExtra<String, RegionModelParam> body);


    /**
     * Shares the RequestExtra<String, GetFiltersParamExtra> body with getCategoryWithItems,
     * getItems and postSearchRequest. They differ only in path form, response type, and whether a
     * Single or a Call comes back.
     */
    @POST("{url}")
    Single<Response<BaseResponse<ShopItemsResponse>>> getFilterItems(@Path(value = "url", encoded = true)
                                                                     String url,
                                                                     @Query("shopId")
                                                                             String shopId,
                                                                     @Body
                                                                             RequestExtra<String, GetFiltersParamExtra> body);

    /**
     * Same request shape as getFilterItems, but the reply is parsed as a category instead of an
     * item list.
     */
    @POST("{url}")
    Single<Response<BaseResponse<CategoryResponse>>> getCategoryWithItems(@Path(value = "url", encoded = true)
                                                                          String url,
                                                                          @Query("shopId")
                                                                                  String shopId,
                                                                          @Body
                                                                                  RequestExtra<String, GetFiltersParamExtra> body);

    /**
     * Takes PaginationParam in the extra slot, so the caller pages through results by sending
     * repeated requests with changed pagination values.
     */
    @POST("{url}")
    Single<Response<BaseResponse<CategoryResponse>>> getCategory(@Path(value = "url", encoded = true)
                                                                 String url,
                                                                 @Query("shopId")
                                                                         String shopId,
                                                                 @Body
                                                                         RequestExtra<String, PaginationParam> body);

    /**
     * Single form of getItemSimple, with the same path, query and body.
     */
    @POST("{url}")
    Single<Response<BaseResponse<ShopItem>>> getItem(@Path(value = "url", encoded = true)
                                                     String url,
                                                     @Query("shopId")
                                                             String shopId,
                                                     @Body
                                                             RequestExtra<String, GetItemParamExtra> body);

    /**
     * Returns a Call instead of a Single. The caller either runs execute, which blocks the current
     * thread and throws IOException on transport failure, or runs enqueue to get a callback. A
     * Call object can be run only once, so a retry needs clone().
     */
    @POST("{url}")
    Call<BaseResponse<ShopItem>> getItemSimple(@Path(value = "url", encoded = true)
                                               String url,
                                               @Query("shopId")
                                                       String shopId,
                                               @Body
                                                       RequestExtra<String, GetItemParamExtra> body);

    /**
     * Single form of getRelatedItemsSimple. It takes the same GetItemParamExtra body as getItem.
     */
    @POST("{url}")
    Single<Response<BaseResponse<RelatedItemsResponse>>> getRelatedItems(@Path(value = "url", encoded = true)
                                                                         String url,
                                                                         @Query("shopId")
                                                                                 String shopId,
                                                                         @Body
                                                                                 RequestExtra<String, GetItemParamExtra> body);

    /**
     * Call form of getRelatedItems. Because each Call can be executed or enqueued only once,
     * repeating the request requires clone() or a fresh call to this method.
     */
    @POST("{url}")
    Call<BaseResponse<RelatedItemsResponse>> getRelatedItemsSimple(@Path(value = "url", encoded = true)
                                                                   String url,
                                                                   @Query("shopId")
                                                                           String shopId,
                                                                   @Body
                                                                           RequestExtra<String, GetItemParamExtra> body);

    /**
     * Call form of the filtered item list. It uses the same body and response type as
     * getFilterItems, which returns through a Single instead.
     */
    @POST("{url}")
    Call<BaseResponse<ShopItemsResponse>> getItems(@Path(value = "url", encoded = true)
                                                   String url,
                                                   @Query("shopId")
                                                           String shopId,
                                                   @Body
                                                           RequestExtra<String, GetFiltersParamExtra> body);

    /**
     * The requested ids go in the primary slot of RequestExtra as GetItemsByIdsParam, and the
     * region model goes in the extra slot.
     */
    @POST("{url}")
    Call<BaseResponse<ShopItemsResponse>> getItemsById(@Path(value = "url", encoded = true)
                                                         String url,
                                                         @Query("shopId")
                                                                 String shopId,
                                                         @Body
                                                                 RequestExtra<GetItemsByIdsParam, RegionModelParam> body);

    /**
     * Uses the same body shape as getItem but parses the reply as a wrapped Balance.
     */
    @POST("{url}")
    Single<Response<BaseResponse<Balance>>> getItemBalance(@Path(value = "url", encoded = true)
                                                           String url,
                                                           @Query("shopId")
                                                                   String shopId,
                                                           @Body
                                                                   RequestExtra<String, GetItemParamExtra> body);

    /**
     * Leading-slash path, so the url resolves from the host root rather than below the base URL's
     * path.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<SearchResponse>>> postSearchRequest(@Path(value = "url", encoded = true)
                                                                     String url,
                                                                     @Query("shopId")
                                                                             String shopId,
                                                                     @Body
                                                                             RequestExtra<String, GetFiltersParamExtra> body);

    /**
     * The reply is parsed directly into SearchPredictionsResponse with no BaseResponse wrapper.
     */
    @POST("{url}")
    Single<Response<SearchPredictionsResponse>> getSearchPredictions(@Path(value = "url", encoded = true)
                                                                     String url,
                                                                     @Query("shopId")
                                                                             String shopId,
                                                                     @Body
                                                                             RequestExtra<String, GetItemParamExtra> body);

    /**
     * Each subscription to the returned Single sends a new HTTP request. Operators such as retry,
     * or a second subscriber, therefore repeat this POST. The reply is parsed as NewOrderResponse
     * without a wrapper.
     */
    @POST("/{url}")
    Single<Response<NewOrderResponse>> newOrder(@Path(value = "url", encoded = true)
                                                String url,
                                                @Query("shopId")
                                                        String shopId,
                                                @Body
                                                        Request<OrderParam> body);

    /**
     * As in getOrderFields, the query pairs must arrive already encoded in the map, including any
     * shop identifier, and the body is a raw Request.
     */
    @POST("{url}")
    Single<Response<BaseResponse<DeliveryMethodsResponse>>> getDeliveryMethodsList(@Path(value = "url", encoded = true)
                                                                                   String url,
                                                                                   @QueryMap(encoded = true)
                                                                                           Map<String, String> queryPairs,
                                                                                   @Body
                                                                                           Request request);

    /**
     * Sends a search with SearchCategoriesParam in the extra slot and parses the result as a
     * wrapped category.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<CategoryResponse>>> postSearchCategories(@Path(value = "url", encoded = true)
                                                                          String url,
                                                                          @Query("shopId")
                                                                                  String shopId,
                                                                          @Body
                                                                                  RequestExtra<String, SearchCategoriesParam> body);

    /**
     * The reply is parsed directly into StringResponse rather than through BaseResponse.
     */
    @POST("/{url}")
    Single<Response<StringResponse>> registerApp(@Path(value = "url", encoded = true)
                                                 String url,
                                                 @Query("shopId")
                                                         String shopId,
                                                 @Body
                                                         Request<RegisterAppParam> body);

    /**
     * The raw BaseResponse return type gives the payload no concrete type, so only the envelope
     * fields are reliably typed for the caller.
     */
    @POST("/{url}")
    Single<Response<BaseResponse>> sendMessage(@Path(value = "url", encoded = true)
                                               String url,
                                               @Query("shopId")
                                                       String shopId,
                                               @Body
                                                       Request<SendMessageParam> body);

    /**
     * The body is a single string, and the reply is parsed directly into FeedbackResponse without
     * a wrapper.
     */
    @POST("/{url}")
    Single<Response<FeedbackResponse>> getFeedBackForm(@Path(value = "url", encoded = true)
                                                       String url,
                                                       @Query("shopId")
                                                               String shopId,
                                                       @Body
                                                               Request<String> body);

    /**
     * Sends the form answers as ConfirmFormParam and parses the reply as a wrapped
     * UserAnswerResponse.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<UserAnswerResponse>>> postFeedbackForm(@Path(value = "url", encoded = true)
                                                                        String url,
                                                                        @Query("shopId")
                                                                                String shopId,
                                                                        @Body
                                                                                Request<ConfirmFormParam> body);


    /**
     * Both push calls, this one and registerReceivedPush, parse their replies into
     * BaseResponse<PushResponse>.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<PushResponse>>> registerPushToken(@Path(value = "url", encoded = true)
                                                        String url,
                                                        @Query("shopId")
                                                                String shopId,
                                                        @Body
                                                                Request<RegisterPushTokenParam> body);

    /**
     * The body carries a single string inside the request envelope.
     */
    @POST("/{url}")
    Single<Response<BaseResponse<PushResponse>>> registerReceivedPush(@Path(value = "url", encoded = true)
                                                                      String url,
                                                                      @Query("shopId")
                                                                              String shopId,
                                                                      @Body
                                                                              Request<String> body);

    /**
     * Combines a raw Request body with a fixed shopId query, unlike the QueryMap methods, where
     * the caller builds every query pair.
     */
    @POST("{url}")
    Single<Response<BaseResponse<NewsListResponse>>> getNewsList(@Path(value = "url", encoded = true)
                                                                 String url,
                                                                 @Query("shopId")
                                                                         String shopId,
                                                                 @Body
                                                                         Request request);

    /**
     * Fetches one record from a single string in the body. The reply is parsed directly into
     * NewsRecordResponse.
     */
    @POST("{url}")
    Single<Response<NewsRecordResponse>> getNewsRecord(@Path(value = "url", encoded = true)
                                                       String url,
                                                       @Query("shopId")
                                                               String shopId,
                                                       @Body
                                                               Request<String> body);

    /**
     * The whole UserOrder goes in the extra slot of the body, so every field set on it is part of
     * what this request serializes.
     */
    @POST("{url}")
    Single<Response<PromoResponse>> applyPromo(@Path(value = "url", encoded = true)
                                               String url,
                                               @Query("shopId")
                                                       String shopId,
                                               @Body
                                                       RequestExtra<String, UserOrder> body);

    /**
     * Void again fills the primary slot, so only the PaginationParam in the extra slot carries
     * data. Paging is driven by repeating the call with changed values.
     */
    @POST("{url}")
    Single<Response<OrderResponse>> getOrdersHistory(@Path(value = "url", encoded = true)
                                                     String url,
                                                     @Query("shopId")
                                                             String shopId,
                                                     @Body
                                                             RequestExtra<Void, PaginationParam> body);
}
