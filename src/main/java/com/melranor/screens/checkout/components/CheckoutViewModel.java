/*
 * Drives a checkout screen: it loads order fields, cart items, regions, delivery methods, payment
 * types and saved cards through repositories and publishes each step as LiveData for the UI. init
 * starts a chain. The cart items fill the shared UserOrder first, then region handling runs, and a
 * region choice requests delivery methods. A chosen method fills the payment types, and a chosen
 * payment type fills the saved cards. Selections are kept in fields, and the Optional ids given to
 * init preselect matching entries when each list arrives. makeNewOrder copies those selections
 * into the UserOrder and submits it, and every subscription sits in one CompositeDisposable that
 * is cleared in onCleared.
 */
package com.melranor.screens.checkout.components;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.melranor.ReferenceApplication;
import com.melranor.api.method_parameters.UserOrder;
import com.melranor.api.responses.DeliveryMethodsResponse;
import com.melranor.api.responses.NewOrderResponse;
import com.melranor.api.serializable_items.Field;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.checkout.DeliveryMethod;
import com.melranor.api.serializable_items.checkout.DeliveryType;
import com.melranor.api.serializable_items.checkout.LocationInfo;
import com.melranor.api.serializable_items.checkout.Payment;
import com.melranor.api.serializable_items.checkout.PaymentType;
import com.melranor.api.serializable_items.points.Point;
import com.melranor.api.serializable_items.regions.LocationParam;
import com.melranor.api.serializable_items.regions.PlaceType;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.configModel.ConfigProvider;
import com.melranor.screens.account.components.AccountRepository;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.components.CatalogRepository;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.checkout.CheckoutData;
import com.melranor.screens.checkout.CheckoutLoadingType;
import com.melranor.screens.checkout.items.DialogData;
import com.melranor.screens.region.AutocompleteObject;
import com.melranor.utils.Logger;
import com.melranor.utils.text.CurrencyUtil;
import com.melranor.utils.text.SpannableUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

public class CheckoutViewModel extends ViewModel {
    private static final String TAG = "CheckoutViewModel";
    private final CheckoutRepository repository;
    private final AccountRepository accountRepository;
    private final CatalogRepository catalogRepository;

    /**
     * Holds every Rx subscription started here, so onCleared can cancel them all at once.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Shared by every load below; setLoadingStatus is the only writer apart from the
     * empty-prediction branch in makeRegionSelection.
     */
    private final MutableLiveData<CheckoutLoadingType> loadingStatus = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final MutableLiveData<CabinetProfileResponse.Bonus> bonus = new MutableLiveData<>();
    private final MutableLiveData<NewOrderResponse> newOrder = new MutableLiveData<>();
    private final MutableLiveData<DialogData> regionData = new MutableLiveData<>();
    private final MutableLiveData<DialogData> methodData = new MutableLiveData<>();
    private final MutableLiveData<DialogData> paymentData = new MutableLiveData<>();
    private final MutableLiveData<DialogData> cardData = new MutableLiveData<>();
    private final MutableLiveData<List<Field>> staticFields = new MutableLiveData<>();
    private final MutableLiveData<List<Field>> methodFields = new MutableLiveData<>();
    private final MutableLiveData<Double> deliverySum = new MutableLiveData<>();
    private final MutableLiveData<PaymentType> paymentTypeLD = new MutableLiveData<>();
    private final MutableLiveData<AutocompletePrediction> placePrediction = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showRegionError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showPromoSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> addressId = new MutableLiveData<>();
    /**
     * Stays -1 until init stores the caller's code; onReceiveRegions passes it on as the error
     * request code.
     */
    private int reqCodeMethod = -1;
    private int reqCodePromo;

    private final ArrayList<Region> loadedRegions = new ArrayList<>();
    private LocationInfo info;
    /**
     * One order is built up over the screen's life: items from the cart, price and promo through
     * the setters, and the remaining fields in makeNewOrder just before it is sent.
     */
    private final UserOrder order = new UserOrder();
    private String currentPromo;
    private boolean isInitialized;
    /**
     * Generated once per ViewModel, so repeated makeNewOrder calls send the same order id.
     */
    private String orderId = UUID.randomUUID().toString();

    private Region selectedRegion;
    private final List<DeliveryMethod> loadedDeliveryMethods = new ArrayList<>();
    private DeliveryMethod selectedDeliveryMethod;
    private Payment selectedPaymentType;
    private String selectedCard;
    /**
     * These three ids are set by init and read later, when delivery methods, payment types and
     * saved cards arrive, to preselect the entry with the same id.
     */
    private Optional<String> deliveryId;
    private Optional<String> paymentId;
    private Optional<String> cardId;
    /**
     * Label shown in the method list instead of a formatted price when the cost is not CONST or
     * prices are hidden.
     */
    private String customCost;
    /**
     * Key of the delivery method's OUTPOST_FIELD; makeNewOrder replaces that entry with the chosen
     * outpost point id.
     */
    private String outpostId;
    private List<Payment> loadedPaymentTypes = new ArrayList<>();
    private List<String> loadedSavedCards = new ArrayList<>();
    /**
     * These indexes mirror the last choice in each list and are overwritten on every selection.
     */
    private int deliveryMethodPos = 0;
    private int paymentTypePos = 0;
    private int cardPos = 0;
    private int regionPosition;
    private final ConfigProvider configProvider;

    @Inject
    public CheckoutViewModel(CheckoutRepository repository,
                             AccountRepository accountRepository,
                             CatalogRepository catalogRepository,
                             ConfigProvider configProvider) {
        this.repository = repository;
        this.accountRepository = accountRepository;
        this.catalogRepository = catalogRepository;
        this.configProvider = configProvider;
    }

    public LiveData<CheckoutLoadingType> getLoadingStatus() {
        return loadingStatus;
    }

    public LiveData<Throwable> getError() {
        return error;
    }

    public LiveData<CabinetProfileResponse.Bonus> getBonus() {
        return bonus;
    }

    public LiveData<NewOrderResponse> getNewOrder() {
        return newOrder;
    }

    public LiveData<CartInfo> getCartInfo(){
        return repository.getCartInfo();
    }

    public LiveData<List<BaseProduct>> getCartItems(){
        return repository.getCartItems();
    }

    public LiveData<DialogData> getRegionData() {
        return regionData;
    }

    public LiveData<DialogData> getMethodData(){
        return methodData;
    }

    public LiveData<DialogData> getPaymentData(){
        return paymentData;
    }

    public LiveData<DialogData> getCardData() {
        return cardData;
    }

    public LiveData<List<Field>> getStaticFields() {
        return staticFields;
    }

    public LiveData<List<Field>> getMethodFields() {
        return methodFields;
    }

    public LiveData<Double> getDeliverySum() {
        return deliverySum;
    }

    public LiveData<PaymentType> getPaymentTypeLD() {
        return paymentTypeLD;
    }

    public LiveData<AutocompletePrediction> getPlacePrediction() {
        return placePrediction;
    }

    public LiveData<Boolean> getShowRegionError() {
        return showRegionError;
    }

    public LiveData<Boolean> getShowPromoSuccess(){
        return showPromoSuccess;
    }

    public LiveData<String> getAddressId() {
        return addressId;
    }

    public void setOrderPrice(double price) {
        order.setPrice(price);
    }

    public void setOrderPromo(String promo) {
        order.setDiscount(promo);
    }

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * Returns null while no payment type is selected; getSelectedDeliveryId below works the same
     * way for delivery methods.
     */
    public String getSelectedPaymentId() {
        return selectedPaymentType != null ? selectedPaymentType.getId() : null;
    }

    public String getSelectedDeliveryId() {
        return selectedDeliveryMethod != null ? selectedDeliveryMethod.getId() : null;
    }

    /**
     * Replaces the order's item list with one entry per cart product (id, count, priceD). An empty
     * cart gives an empty list, and the private updateMethodList then skips its request.
     */
    private void setOrderItems(@NonNull List<BaseProduct> items) {
        List<UserOrder.Item> itemList = Stream.of(items).map(item ->
                new UserOrder.Item(item.id, item.count, item.priceD))
                .collect(Collectors.toList());
        order.setItems(itemList);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing the pending subscriptions stops their callbacks from posting into LiveData
        // after the ViewModel is gone.
        compositeDisposable.clear();
    }

    /** Repeated calls only reset the place prediction. */
    public void init(int reqCodeRegion, int reqCodeMethod, int reqCodePromo,
                     Optional<String> deliveryId, Optional<String> paymentId,
                     Optional<String> cardId, String customCost,
                     GeoDataClient client, Optional<String> regionTitle) {
        // isInitialized becomes true only in startRegionDetermination, which runs after the cart
        // load ends. Only from then on does a repeat call stop here.
        if (isInitialized) {
            placePrediction.setValue(null);
            return;
        }

        // The order fields load on their own in parallel with the cart and region chain. Nothing
        // here waits for them.
        getOrderFields();

        this.reqCodeMethod = reqCodeMethod;
        this.reqCodePromo = reqCodePromo;
        this.deliveryId = deliveryId;
        this.paymentId = paymentId;
        this.cardId = cardId;
        this.customCost = customCost;

        // Region handling waits for the cart because delivery methods are requested only when the
        // order has items. doAfterTerminate runs it after success and after error alike.
        compositeDisposable.add(repository.getCartItemsSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> startRegionDetermination(reqCodeRegion, client, regionTitle))
                .subscribe(this::setOrderItems, e -> Logger.Companion.e(TAG, e.getMessage(), e)));

        // Resets the screen flags on the main thread before the asynchronous loads post new
        // values.
        error.setValue(null);
        showRegionError.setValue(false);
        showPromoSuccess.setValue(false);

        // Keeps info set to the first entry of the latest location list. A null or empty list
        // leaves the previous value in place.
        compositeDisposable.add(repository.getLocationFlowable()
                .subscribe(locationInfoList -> {
                    if (locationInfoList != null && !locationInfoList.isEmpty()) {
                        info = locationInfoList.get(0);
                    }
                }, e -> Logger.Companion.e(TAG, e.getMessage(), e)));

        updateBonuses();
    }

    /**
     * Picks one of three paths from config. With regions off, it loads methods at once. With
     * regions on and place lookup off, it loads the region list. With both on, it searches for a
     * place prediction.
     */
    private void startRegionDetermination(int reqCodeRegion, GeoDataClient client, Optional<String> regionTitle) {
        if (configProvider.getConfig().getSettings().getAppInfo().getRegionInfo().isEnabled()) {
            if (!locateRegionByPlaces()) {
                //обновить список регионов
                updateRegions(reqCodeRegion);
            }
            else {
                makeRegionSelection(client, regionTitle);
            }
        }
        else {
            // With regions disabled, selectedRegion stays null for the method request.
            updateMethodList(reqCodeMethod); // асинхронно
        }
        isInitialized = true;
    }

    private void getOrderFields() {
        // The fields are posted from the io thread, so postValue is used. This load sets LOADING
        // but never LOADED itself.
        compositeDisposable.add(repository.getOrderFields()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> setLoadingStatus(CheckoutLoadingType.LOADING))
                .subscribe(response ->
                        staticFields.postValue(response.getFields()),
                        e -> Logger.Companion.e(TAG, e.getMessage(), e)));
    }

    private void makeRegionSelection(GeoDataClient client, Optional<String> regionTitle) {
        /** Если регион был выбран ранее - пробуем произвести поиск */
        selectedRegion = ReferenceApplication.getInstance().getRegion().orElse(null);
        // If there is neither a stored region nor a title, nothing is searched and no status or
        // prediction is posted.
        if (selectedRegion != null || regionTitle.isPresent()) {

            compositeDisposable.add(Completable.fromAction(() -> {
                // An explicit regionTitle takes precedence over the stored region's title.
                String title = regionTitle.isPresent() ? regionTitle.get() : selectedRegion.title;

                List<AutocompletePrediction> predictions =
                        AutocompleteObject.INSTANCE.getAutocomplete(client,
                                title,
                                4,
                                null);

                // Only an empty or missing result marks loading as finished here. A found
                // prediction is posted without changing the loading status.
                if (predictions == null || predictions.isEmpty()) {
                    placePrediction.postValue(null);
                    loadingStatus.postValue(CheckoutLoadingType.LOADED);
                } else {
                    placePrediction.postValue(predictions.get(0));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                    .subscribe());

        }
    }

    private void updateRegions(int reqCodeRegion) {
        // The application's stored region is passed to the repository request.
        Region region = ReferenceApplication.getInstance().getRegion().orElse(null);

        // The region list is fetched at most once per ViewModel. Later calls keep the regions
        // already loaded.
        if (!loadedRegions.isEmpty()) {
            return;
        }

        compositeDisposable.add(repository.getRegions(region)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.LOADING))
                .doAfterTerminate(() -> {
                    // The LOADED status is set here only when the place lookup config flag is on.
                    if (locateRegionByPlaces()) {
                        setLoadingStatus(CheckoutLoadingType.LOADED);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReceiveRegions(response);
                    error.setValue(null);
                }, e -> error.setValue(Logger.Companion.logThrowable(TAG, e, reqCodeRegion))));
    }

    private boolean locateRegionByPlaces() {
        return configProvider.getConfig().getSettings().getAppInfo().getLocateRegionByPlaces();
    }

    public void updateMethodList(int reqCode) {
        // Uses the place stored in CheckoutData. Without one, the methods are requested with a
        // null LocationParam.
        Place place = CheckoutData.INSTANCE.getPlace();
        updateMethodList(reqCode,
                place != null
                        ? new LocationParam(place.getId(),
                        PlaceType.Companion.getPlaceType(place.getPlaceTypes()))
                        : null);
    }

    public void updateMethodList(int reqCode, String placeId, List<Integer> placeTypes) {
        // Uses setValue, so this call must come from the main thread. The rest runs on the io
        // thread.
        error.setValue(null);
        compositeDisposable.add(Completable.fromAction(() -> {
            LocationParam locationParam = new LocationParam(placeId,
                    PlaceType.Companion.getPlaceType(placeTypes));
            // Stores the place as a LocationInfo before requesting methods. The location
            // subscription in init then picks it up as info.
            LocationInfo locationInfo = new LocationInfo(placeId, PlaceType.Companion.getPlaceCode(placeTypes));
            repository.insertLocation(locationInfo);

            updateMethodList(reqCode, locationParam);
        })
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .subscribe());
    }

    private void updateMethodList(int reqCode, LocationParam locationParam) {
        // Does nothing until the cart items are in the order, which is why init defers region
        // handling until the cart load ends.
        if (order.getItems() != null && !order.getItems().isEmpty()) {
            compositeDisposable.add(repository.getDeliveryMethods(selectedRegion, order, locationParam)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.LOADING))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onDeliveryMethodsReceive,
                            e -> error.setValue(Logger.Companion.logThrowable(TAG, e, reqCode))));
        }
    }

    public void applyPromo(String promoCode) {
        // A null or empty code re-applies the last promo instead of replacing it. Calling with
        // null after removePromoPrice sends a null promo.
        if (promoCode != null && !promoCode.isEmpty()) {
            currentPromo = promoCode;
        }
        compositeDisposable.add(catalogRepository.applyPromo(currentPromo, order)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.OPEN_LOADING))
                .doAfterTerminate(() -> setLoadingStatus(CheckoutLoadingType.OPEN_LOADED))
                .subscribe(r -> {
                    if (r.getUserOrder().getItems() != null) {
                        // Prices are updated only when the returned order has items. Otherwise no
                        // success flag is posted.
                        catalogRepository.updatePrices(r.getUserOrder().getItems(),
                                currentPromo, r.getUserOrder().getPrice(), true, true);
                        showPromoSuccess.postValue(true);
                    }
                }, e -> {
                    error.postValue(Logger.Companion.logThrowable(TAG, e, reqCodePromo));
                    // On failure the cart's promo price is reset to 0.0 and its promo cleared, so
                    // the cart no longer shows the rejected discount.
                    CartInfo info = catalogRepository.getSimpleCartInfo();
                    info.setPriceWithPromo(0.0);
                    info.setPromo(null);
                    catalogRepository.updateCartInfo(info);
                    showPromoSuccess.postValue(false);
                }));
    }

    /** Clears the current promo and resets the promo price of the cart. */
    public void removePromoPrice() {
        currentPromo = null;
        // Runs on the io thread. Unlike the failure path of applyPromo, only the promo price is
        // reset and the cart's promo value is left unchanged.
        compositeDisposable.add(Completable.fromAction(() -> {
            CartInfo info = catalogRepository.getSimpleCartInfo();
            info.setPriceWithPromo(0.0);
            catalogRepository.updateCartInfo(info);
        })
                .doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    public void makeNewOrder(int reqCode, String code, Map<String, String> customerFields,
                             Map<String, String> deliveryFields, double bonusesPay) {
        // For YANDEX_MONEY, the selected card and the code are copied into the payment before
        // sending.
        if (selectedPaymentType.getType() == PaymentType.YANDEX_MONEY){
            selectedPaymentType.setCard(selectedCard);
            selectedPaymentType.setCode(code);
        }

        // The outpost entry the caller filled in is replaced by the chosen point's id. Example:
        // {outpost key: typed text} becomes {outpost key: point id}. With no point stored, the key
        // is just removed.
        if (outpostId != null){
            deliveryFields.remove(outpostId);
            Point point = CheckoutData.INSTANCE.getOutpostPoint();
            if (point != null) {
                deliveryFields.put(outpostId, point.getProperties().getId());
            }
        }

        // Requires a delivery method and a payment type to be selected already, since both are
        // read here without null checks.
        order.setOrderId(this.orderId)
                .setDeliveryType(selectedDeliveryMethod.getId())
                .setOrderInfo(customerFields)
                .setBonusesUsed(bonusesPay)
                .setPaymentType(selectedPaymentType)
                .setDeliveryInfo(fieldsMapToFieldsList(deliveryFields));

        Place place = CheckoutData.INSTANCE.getPlace();

        // Builds the same location parameter as the public updateMethodList(int), from the place
        // in CheckoutData.
        LocationParam locationParam = place != null
                ? new LocationParam(place.getId(), PlaceType.Companion.getPlaceType(place.getPlaceTypes()))
                : null;

        compositeDisposable.add(repository.getNewOrder(selectedRegion, order, locationParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.LOADING))
                .doAfterTerminate(() -> setLoadingStatus(CheckoutLoadingType.LOADED))
                .subscribe(response -> {
                    // The error is cleared before the response is published, so observers do not
                    // see a stale error next to a new order.
                    error.setValue(null);
                    newOrder.setValue(response);
                        }, e -> error.setValue(Logger.Companion.logThrowable(TAG, e, reqCode))));
    }

    /**
     * Turns each entry into a two-key map. Example: {"City": "Oslo"} becomes [{"title": "City",
     * "value": "Oslo"}]. The order follows the map's iteration order, and an empty map gives an
     * empty list.
     */
    private List<Map<String, String>> fieldsMapToFieldsList(Map<String, String> oldMap) {
        return Stream.of(oldMap.entrySet())
                .map(entry -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("title", entry.getKey());
                    map.put("value", entry.getValue());
                    return map;
                })
                .collect(Collectors.toList());
    }

    public void clearNewOrder() {
        // Resetting to null keeps a re-attached observer from handling the previous order response
        // again.
        newOrder.setValue(null);
    }

    private void updateBonuses() {
        // Bonuses load only when shouldUpdate passes. Otherwise bonus keeps its current value.
        if (shouldUpdate()) {
            compositeDisposable.add(accountRepository.getProfileInfo()
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        // The fetched profile is both published and cached through
                        // accountRepository. Failures are only logged.
                        bonus.postValue(response.getData().bonus);
                        accountRepository.insertCabinetProfile(response.getData());
                    }, e -> Logger.Companion.e(TAG, e.getMessage())));
        }
    }

    private void onReceiveRegions(List<Region> regions) {
        compositeDisposable.add(Completable.fromAction(() -> {
            // A null list leaves the previous regions and dialog untouched.
            if (regions == null) return;

            loadedRegions.clear();
            loadedRegions.addAll(regions);

            // A null fullTitle shows as an empty string. When several regions are marked selected,
            // the last one wins. When none is marked, regionPosition keeps its previous value,
            // which starts at 0.
            CharSequence[] regionsArray = new CharSequence[loadedRegions.size()];
            for (int i = 0; i < loadedRegions.size(); i++) {
                regionsArray[i] = loadedRegions.get(i).fullTitle != null
                        ? loadedRegions.get(i).fullTitle
                        : "";
                if (loadedRegions.get(i).isSelected) {
                    regionPosition = i;
                }
            }
            // The selection starts loading delivery methods before the region dialog is posted.
            // This uses reqCodeMethod, which is -1 until init sets it. An empty list selects nothing.
            if (regionPosition < loadedRegions.size()) onRegionSelected(regionPosition, reqCodeMethod);

            // Posted from the io thread after the selection has started, with the same index as
            // the initial dialog position.
            regionData.postValue(new DialogData(regionsArray, regionPosition));
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.LOADING))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    public void onRegionSelected(int position, int reqCode) {
        // position must index loadedRegions, since get throws for anything out of range.
        regionPosition = position;
        selectedRegion = loadedRegions.get(regionPosition);

        // Requests methods with the place stored in CheckoutData for the newly chosen region.
        updateMethodList(reqCode);
    }

    private void onDeliveryMethodsReceive(DeliveryMethodsResponse response) {
        compositeDisposable.add(Completable.fromAction(() -> {
            // getMethodsNames refills loadedDeliveryMethods, so the size check on the next line
            // already sees the new list.
            if (response.getMethods().size() > 0) {
                DialogData data = new DialogData(getMethodsNames(response.getMethods()));
                // A single method is chosen automatically. Otherwise the method remembered in
                // CheckoutData is preferred, then the deliveryId given to init. If neither id
                // matches, nothing is selected.
                if (loadedDeliveryMethods.size() == 1) {
                    onDeliveryMethodsSelected(0);
                    data.setPosition(0);
                }
                else {
                    DeliveryMethod selected = CheckoutData.INSTANCE.getDelivery();
                    String selectedId = selected != null
                            ? selected.getId()
                            : deliveryId.isPresent() ? deliveryId.get() : null;

                    if (selectedId != null) {
                        for (int i = 0; i < loadedDeliveryMethods.size(); i++) {
                            if (loadedDeliveryMethods.get(i).getId().equals(selectedId)) {
                                onDeliveryMethodsSelected(i);
                                data.setPosition(i);
                                break;
                            }
                        }
                    }
                }

                methodData.postValue(data);
                error.postValue(null);
                showRegionError.postValue(false);

                // Position -1 means no method is selected, so stale method fields and the payment
                // dialog are cleared. When a method is selected, checkPayment checks that the old
                // payment choice is still valid.
                if (data.getPosition() == -1) {
                    methodFields.postValue(null);
                    paymentData.postValue(null);
                }
                else {
                    checkPayment();
                }
            } else {
                // With no methods, every downstream selection is cleared and the region error is
                // shown instead.
                selectedDeliveryMethod = null;
                methodData.postValue(null);
                paymentData.postValue(null);
                methodFields.postValue(null);

                showRegionError.postValue(true);
                }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> setLoadingStatus(CheckoutLoadingType.LOADING))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> setLoadingStatus(CheckoutLoadingType.LOADED))
                .subscribe());
    }

    private void checkPayment() {
        /** Если меняются на последующем шаге адрес,
         * нужно проверить возможность существующей оплаты
         */
        if (selectedDeliveryMethod != null && selectedPaymentType != null) {
            if (!Stream.ofNullable(selectedDeliveryMethod.getPayments())
                    .filter(payment -> payment.getId().equals(selectedPaymentType.getId()))
                    .findFirst().isPresent()) {
                DialogData data = paymentData.getValue();
                // The selection is dropped only when a payment dialog is already posted. The
                // dialog is reposted with position -1, so nothing appears selected.
                if (data != null) {
                    selectedPaymentType = null;
                    paymentTypePos = 0;
                    data.setPosition(-1);
                    paymentData.postValue(data);
                }
            }
        }
    }

    private CharSequence[] getMethodsNames(List<DeliveryMethod> methods) {
        // Side effect: replaces the method list that onDeliveryMethodsSelected indexes into.
        loadedDeliveryMethods.clear();
        loadedDeliveryMethods.addAll(methods);
        return Stream.of(loadedDeliveryMethods)
                .map(method -> {
                    boolean showPrice = configProvider.getConfig().getSettings()
                            .getAppInfo().getShowDeliveryPrice();

                    // A price is formatted only for a CONST cost while the showDeliveryPrice
                    // setting is on. Every other case shows customCost, which may be null.
                    String deliveryPrice = method.getDeliveryCost().getType() == DeliveryType.CONST
                            && showPrice
                            ? CurrencyUtil.INSTANCE.getFormattedSum(configProvider,
                            method.getDeliveryCost().getValue(),
                            false, false)
                            : customCost;

                    // Each label is the method title, a newline, then the price in bold.
                    return SpannableUtils.INSTANCE
                            .stringWithSecondBoldPart(method.getTitle(), deliveryPrice, '\n');
                })
                .collect(Collectors.toList())
                .toArray(new CharSequence[loadedDeliveryMethods.size()]);
    }

    /** Updates payment types, delivery fields and delivery sum when another method is chosen */
    public void onDeliveryMethodsSelected(int position) {
        deliveryMethodPos = position;
        DeliveryMethod deliveryMethod = loadedDeliveryMethods.get(deliveryMethodPos);

        // The method is stored in CheckoutData even when it is already selected, so later method
        // responses can preselect it.
        CheckoutData.INSTANCE.setDelivery(deliveryMethod);

        // Choosing the same method id again returns before payments, fields or the sum are
        // refreshed.
        if (selectedDeliveryMethod != null
                && selectedDeliveryMethod.getId().equals(deliveryMethod.getId())) {
            return;
        }

        selectedDeliveryMethod = deliveryMethod;
        loadedPaymentTypes.clear();

        if (selectedDeliveryMethod != null) {
            // If the method lists no payments, the payment list stays empty and no payment dialog
            // is posted.
            if (selectedDeliveryMethod.getPayments() != null) {
                loadedPaymentTypes.addAll(selectedDeliveryMethod.getPayments());
                onPaymentTypesReceive();
            }

            methodFields.postValue(selectedDeliveryMethod.getFields());

            // addressId and outpostId change only when the method has a matching field. Otherwise
            // they keep the values from an earlier method.
            Stream.of(selectedDeliveryMethod.getFields())
                    .filter(field -> field.getType() == Field.Type.PLACE_ID)
                    .findFirst()
                    .ifPresent(field -> addressId.postValue(field.getId()));

            Stream.of(selectedDeliveryMethod.getFields())
                    .filter(field -> field.getType() == Field.Type.OUTPOST_FIELD)
                    .findFirst()
                    .ifPresent(field -> outpostId = field.getId());

            // A cost that is not CONST posts null, so the screen gets no fixed delivery sum.
            Double cost = selectedDeliveryMethod.getDeliveryCost().getType() == DeliveryType.CONST
                    ? selectedDeliveryMethod.getDeliveryCost().getValue()
                    : null;

            deliverySum.postValue(cost);
        }
    }

    private void onPaymentTypesReceive() {
        // A null title shows as an empty string, keeping the titles aligned by index with
        // loadedPaymentTypes.
        CharSequence[] titles = Stream.of(loadedPaymentTypes)
                .map(v -> v.getTitle() != null ? v.getTitle() : "")
                .collect(Collectors.toList())
                .toArray(new CharSequence[loadedPaymentTypes.size()]);

        DialogData paymentDialogData = new DialogData(titles);

        // A single payment type is chosen automatically. Otherwise paymentId from init picks the
        // first type with an equal id. Without a match, the dialog keeps its default position.
        if (loadedPaymentTypes.size() == 1) {
            onPaymentTypesSelected(0);
            paymentDialogData.setPosition(0);
        }
        else {
            paymentId.ifPresent(id -> {
                for (int i = 0; i < loadedPaymentTypes.size(); i++) {
                    if (loadedPaymentTypes.get(i).getId().equals(id)) {
                        onPaymentTypesSelected(i);
                        paymentDialogData.setPosition(i);
                        break;
                    }
                }
            });
        }

        paymentData.postValue(paymentDialogData);
    }

    public void onPaymentTypesSelected(int position) {
        paymentTypePos = position;
        // position must index loadedPaymentTypes. Every selection also refreshes the saved cards.
        selectedPaymentType = loadedPaymentTypes.get(paymentTypePos);

        if (selectedPaymentType != null) {
            paymentTypeLD.postValue(selectedPaymentType.getType());
        }

        onCardsReceive();
    }

    private void onCardsReceive(){
        // Posting null first hides any card dialog left from an earlier payment type. Only the
        // PaymentType constant that makeNewOrder checks gets a new card list.
        cardData.postValue(null);
        if (selectedPaymentType != null
                && selectedPaymentType.getType() == PaymentType.YANDEX_MONEY) {

            // When that payment has no saved card list, the cards loaded for the earlier payment
            // stay in loadedSavedCards.
            if (selectedPaymentType.getSavedCards() != null) {
                loadedSavedCards.clear();
                loadedSavedCards.addAll(selectedPaymentType.getSavedCards());
            }

            if (loadedSavedCards.size() > 0) {
                DialogData data
                        = new DialogData(loadedSavedCards.toArray(new String[0]));

                // The card equal to cardId from init is preselected before the dialog is posted.
                cardId.ifPresent(id -> {
                    for (int i = 0; i < loadedSavedCards.size(); i++) {
                        if (loadedSavedCards.get(i).equals(id)) {
                            data.setPosition(i);
                            onCardSelected(i);
                            break;
                        }
                    }
                });
                cardData.postValue(data);
            }
        }
    }

    public void onCardSelected(int position){
        cardPos = position;
        // selectedCard is read only by makeNewOrder, which copies it into the payment.
        selectedCard = loadedSavedCards.get(cardPos);
    }

    private void setLoadingStatus(CheckoutLoadingType status) {
        // posts only when the status changes
        if (loadingStatus.getValue() == null
                || (loadingStatus.getValue() != null
                && loadingStatus.getValue() != status)) {
            // Called from both io and main threads, so postValue is used.
            loadingStatus.postValue(status);
        }
    }

    private boolean shouldUpdate() {
        // The checks run in order, and the access token is checked only when both cabinet flags
        // are true.
        return ReferenceApplication.getInstance().isCabinetExist() &&
                CabinetApiClient.getInstance().isCabinetExist() &&
                CabinetApiClient.getInstance().getAccessTokenHolder().checkAccessToken();
    }
}
