/*
 * Keeps the local cart and favourites store in step with the shop server, and builds catalog list
 * items from server data. Local reads and writes go through ProductDao and SearchDao. Cart writes
 * are started on RxJava schedulers, and each one ends by recomputing the single CartInfo row,
 * which holds the counts, the totals and the promo result. Network loads return Singles that map
 * category and item responses into CategoryData. Each ShopItem becomes a card type chosen from the
 * app settings, merged with the locally stored count and favourite flag. Several helpers call the
 * network or database directly, so callers wrap them in Single.create, flatMap or
 * Completable.fromAction.
 */
package com.melranor.screens.catalog.components;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.annimon.stream.Stream;
import com.melranor.ReferenceApplication;
import com.melranor.activity.components.DiscountObject;
import com.melranor.api.ApiClient;
import com.melranor.api.method_parameters.GetFiltersParamExtra;
import com.melranor.api.method_parameters.UserOrder;
import com.melranor.api.responses.BaseResponse;
import com.melranor.api.responses.CategoryResponse;
import com.melranor.api.responses.PromoResponse;
import com.melranor.api.responses.RelatedItemsResponse;
import com.melranor.api.responses.SearchPredictionsResponse;
import com.melranor.api.responses.SearchResponse;
import com.melranor.api.responses.ShopItemsResponse;
import com.melranor.api.serializable_items.history.OrderItem;
import com.melranor.api.serializable_items.search.SearchPredictions;
import com.melranor.api.serializable_items.shop_category.ShopCategory;
import com.melranor.api.serializable_items.shop_info.ShopInfo;
import com.melranor.api.serializable_items.shop_item.Price;
import com.melranor.api.serializable_items.shop_item.ShopItem;
import com.melranor.api.serializable_items.shop_item.Tag;
import com.melranor.cabinet_api.CabinetApiClient;
import com.melranor.configModel.ConfigProvider;
import com.melranor.configModel.modelItems.AppInfo;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.item.BaseItem;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.catalog.item.CategoryData;
import com.melranor.screens.catalog.item.CategoryItem;
import com.melranor.screens.catalog.item.ProductCompactItem;
import com.melranor.screens.catalog.item.ProductItem;
import com.melranor.screens.catalog.item.ProductLargeItem;
import com.melranor.screens.catalog.item.ProductSmallItem;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.screens.search.components.SearchDao;
import com.melranor.screens.search.items.SearchRequest;
import com.melranor.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton, so every screen shares one instance and the same DAOs.
 */
@Singleton
public class CatalogRepository {
    private static final String TAG = "CartRepository";

    private final ProductDao productDao;
    private final SearchDao searchDao;
    private final ApiClient apiClient;
    /**
     * Read once in the constructor, so the card type and the category style stay fixed for the
     * life of this instance.
     */
    private final AppInfo appInfo;

    @Inject
    public CatalogRepository(ProductDao productDao,
                             SearchDao searchDao,
                             ConfigProvider configProvider) {
        this.productDao = productDao;
        this.searchDao = searchDao;
        apiClient = ApiClient.getInstance();
        appInfo = configProvider.getConfig().getSettings().getAppInfo();
    }

    public Flowable<List<BaseProduct>> getAllCartItems() {
        return productDao.getCartItems();
    }

    public LiveData<CartInfo> getCartInfo() {
        return productDao.getCartInfo();
    }

    /**
     * Passing true selects only rows flagged as favourite.
     */
    public Flowable<List<BaseProduct>> getAllFavouritesItems() {
        return productDao.getAllFavouritesItems(true);
    }

    /**
     * Emits the stored row when one exists, so the local count and favourite flag win. Otherwise
     * it builds a catalog-style card from the ShopItem, whose own DAO lookup then finds nothing
     * and gives count 0 and not favourite. The lookups run on whatever scheduler subscribes.
     */
    public Single<BaseProduct> getProductById(final ShopItem shopItem) {
        return Single.create(emitter -> {
            BaseProduct item = productDao.getItemByIdSimple(shopItem.getId());
            if (item != null) {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(item);
                }
            } else {
                item = makeBaseProduct(shopItem, true, false);
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(item);
                }
            }
        });
    }

    public BaseProduct getItemByIdSimple(String id) {
        return productDao.getItemByIdSimple(id);
    }

    /**
     * Fire-and-forget on the io scheduler. Only a count change triggers a cart recompute here; a
     * favourite-only change does not. A product that is not stored is inserted only if it carries
     * a count or a favourite flag, so merely browsed items are never stored. Example: stored count
     * 2, not favourite, new count 0, not favourite: the count is set to 0, totals are recomputed,
     * then the row is deleted and totals are recomputed again.
     */
    public void changeBaseProduct(BaseProduct product) {
        Completable.fromAction(() -> {
            BaseProduct existingProduct = productDao.getItemByIdSimple(product.id);
            if (existingProduct != null) {
                if (existingProduct.count != product.count) {
                    productDao.updateCountById(product.count, product.id);
                    updateCartInfo(true, false, 0);
                }
                if (existingProduct.isFavourite != product.isFavourite) {
                    productDao.updateFavouriteById(product.isFavourite, product.id);
                }
                // Uses the incoming values: a row with no count and no favourite flag has nothing
                // left to keep.
                if (product.count == 0 && !product.isFavourite) {
                    deleteBaseProduct(existingProduct);
                }
            } else if (product.count > 0 || product.isFavourite) {
                insertItem(product);
            }
        }).doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Runs the DAO lookup synchronously on the caller's thread. The count always comes from the
     * order item. A count of 0 deletes, even for an item that was never stored and was only built
     * here.
     */
    public void saveBaseProduct(OrderItem cartItem) {
        BaseProduct item = productDao.getItemByIdSimple(cartItem.getShopItem().getId());
        if (item == null) {
            item = makeBaseProduct(cartItem.getShopItem(), true, false);
        }

        item.count = cartItem.getCount();
        if (item.count > 0) {
            insertItem(item);
        } else {
            deleteBaseProduct(item);
        }
    }

    /**
     * doAfterTerminate recomputes the cart totals whether the delete succeeds or fails.
     */
    private void deleteBaseProduct(BaseProduct product) {
        Completable.fromAction(() -> productDao.deleteItem(product))
                .doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .doAfterTerminate(() -> updateCartInfo(true, false, 0))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Tags point at the product by its generated key, so the row is read back after the insert to
     * get that key. Each tag gets the key before the tags are inserted. Inserting tags first would
     * leave them without a parent key.
     */
    private void insertItem(BaseProduct product) {
        Completable.fromAction(() -> {
            productDao.insertItem(product);
            if (product.tags != null) {
                int parentKey = productDao.getItemByIdSimple(product.id).key;
                Stream.of(product.tags).forEach(tag -> tag.setParentKey(parentKey));
                productDao.insertAllTags(product.tags);
            }
        }).doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .doAfterTerminate(() -> updateCartInfo(true, false, 0))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public LiveData<BaseProduct> getProductFromStorage(String productId) {
        return productDao.getItemById(productId);
    }

    /**
     * Returns whether every stored count matches the server order. testPrice is the server-side
     * total of price times count. For example, 2 at 150 plus 1 at 100 gives 400. Stored prices are
     * overwritten by matching id, and stored items absent from the order keep their old price. The
     * DAO work runs synchronously, while the recompute runs asynchronously.
     */
    public boolean updatePrices(List<UserOrder.Item> orderItems,
                                String promoText,
                                double discountSize,
                                boolean isPromocode,
                                boolean isUpd) {
        boolean countsMatch = true;
        double testPrice = 0;
        for (UserOrder.Item orderItem : orderItems) {
            testPrice += (orderItem.getPrice() * orderItem.getCount());
        }

        List<BaseProduct> items = productDao.getAllItemsSimple();
        for (BaseProduct item : items) {
            for (UserOrder.Item orderItem : orderItems) {
                if (item.id.equals(orderItem.getId())) {
                    if (item.count != orderItem.getCount()) {
                        countsMatch = false;
                    }
                    productDao.updatePriceById(orderItem.getPrice(), item.id);
                }
            }
        }

        // isUpd && countsMatch becomes validateCount, so the promo amount is only applied when the
        // counts agree.
        updateCartInfo(true, isPromocode, isUpd && countsMatch, promoText, discountSize, testPrice);

        return countsMatch;
    }

    /**
     * Sets validateCount to true, leaves the promo text unset and passes -1 as the discount size.
     * totalPrice is passed on as testPrice. Every call shown passes 0, and then the testPrice == 0
     * branch stores -1 as priceWithPromo.
     */
    public void updateCartInfo(boolean includeDiscount, boolean isPromocode, double totalPrice) {
        updateCartInfo(includeDiscount, isPromocode, true, null, -1, totalPrice);
    }

    /**
     * Runs on the single scheduler, one update after another, so the last stored totals count every
     * item stored before it. It returns at once, so callers cannot rely on the updated CartInfo
     * row being stored when this returns. The row is created with zeros if none exists.
     */
    private void updateCartInfo(boolean includeDiscount, boolean isPromocode, boolean validateCount, final String promoText, final double discountSize, final double testPrice) {
        // The product list arrives once through the Single. Inside the callback, the favourite
        // count and the CartInfo row are also read synchronously on the single thread.
        productDao.getAllItemsSingle().subscribeOn(Schedulers.single()).subscribe(products -> {
                    int commonCount = 0;
                    // The member discount applies only when the caller asks for it and the cabinet
                    // client reports an authorized user.
                    boolean includeDiscounts = includeDiscount && CabinetApiClient.getInstance().isAuthorized();
                    int countFavourites = productDao.favouriteItemsCount(true);

                    // A fraction of the price: 0.1 means 10% off.
                    double discount = DiscountObject.INSTANCE.getDiscountValue();
                    double commonPrice = 0;

                    for (BaseProduct data : products) {
                        if (data.count > 0) {
                            double totalItemPrice = data.priceD * data.count;
                            // Items already on sale, with a nonzero old price, get no further
                            // discount. Example: price 200, count 3, discount 0.1 gives 600 × 0.9
                            // = 540; the same item with an old price stays at 600.
                            if (data.oldPriceD == 0 && discount > 0 && includeDiscounts) {
                                totalItemPrice = totalItemPrice * (1 - discount);
                            }
                            commonPrice += totalItemPrice;
                            commonCount += data.count;
                        }
                    }

                    // Reuses the stored row, so fields not set below, such as the promo when
                    // isPromocode is false, keep their stored values.
                    CartInfo cartInfo = productDao.getCartInfoSimple();

                    if (cartInfo == null) {
                        cartInfo = new CartInfo(0, 0, 0, 0, 0, null);
                    }

                    cartInfo.setCountCart(commonCount);
                    cartInfo.setTotalPrice(commonPrice);
                    cartInfo.setCountFavourites(countFavourites);
                    // Promo calls replace the text, and a null promoText clears it.
                    if (isPromocode) {
                        cartInfo.setPromo(promoText);
                    }

                    // Applies the same discount to the server total for comparison, using
                    // BigDecimal. Example: testPrice 400 with discount 0.1 gives 360. compareTo
                    // ignores scale, so 360.00 equals a local 360.0.
                    BigDecimal preDis = BigDecimal.valueOf(testPrice);
                    BigDecimal diff = BigDecimal.ONE.subtract(BigDecimal.valueOf(discount));
                    BigDecimal tempTotalPrice = includeDiscounts ? preDis.multiply(diff) : preDis;

                    // The promo amount is kept only when the discounted server total equals the
                    // local total, or when no server total was given. Otherwise it is reset to 0.
                    if (validateCount && (tempTotalPrice.compareTo(BigDecimal.valueOf(cartInfo.getTotalPrice())) == 0 || testPrice == 0)) {
                        cartInfo.setPriceWithPromo(discountSize);
                    } else {
                        cartInfo.setPriceWithPromo(0);
                    }

                    Logger.Companion.i("LOADING", "testPrice = " + testPrice);
                    Logger.Companion.i("LOADING", "totalPrice = " + cartInfo.getTotalPrice());
                    Logger.Companion.i("LOADING", "priceWithPromo = " + cartInfo.getPriceWithPromo());

                    productDao.insertCartInfo(cartInfo);

                },
                e -> Logger.Companion.e(TAG, e.getMessage(), e));
    }

    /**
     * Reads and writes synchronously on the caller's thread and does not recompute the totals.
     * When no row exists, it stores one with zero totals that holds only the promo text.
     */
    public void changePromoText(String promoText) {
        CartInfo cartInfo = getSimpleCartInfo();
        if (cartInfo == null) {
            cartInfo = new CartInfo(0, 0, 0, 0, 0, promoText);
        } else {
            cartInfo.setPromo(promoText);
        }

        updateCartInfo(cartInfo);
    }

    public void deleteAllCartItems() {
        productDao.deleteAllCartItems();
        // isPromocode is true with a null text, so the recompute also clears the stored promo. No
        // member discount is applied.
        updateCartInfo(false, true, 0);
    }

    public CartInfo getSimpleCartInfo() {
        return productDao.getCartInfoSimple();
    }

    /**
     * Replaces the stored row as given, with no recompute.
     */
    public void updateCartInfo(CartInfo cartInfo) {
        productDao.insertCartInfo(cartInfo);
    }

    /**
     * Moves the synchronous delete onto the io scheduler, so it can be called from any thread.
     */
    public void deleteAllCartItemsSafe() {
        Completable.fromAction(this::deleteAllCartItems)
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Logger.Companion.e(TAG, e.getMessage()))
                .subscribe();
    }

    /**
     * In the new style, the first category returned is taken as the current one and the rest
     * become subcategory cards. When the offset is 0, fetchItems then blocks inside flatMap to add
     * the first page of items. Example: categories [current, a, b, c, d] with total 5 give 4
     * subcategories and a totalCount of 4. A non-null item response then overwrites totalCount
     * with the item total.
     */
    public Single<CategoryData> loadInitial(String categoryId, boolean isCatalog, GetFiltersParamExtra extra) {
        if (appInfo.isShowNewCategoryStyle()) {
            return apiClient.getShopCategory(categoryId, extra.offset, extra.limit)
                    .flatMap(catResponse -> {
                        CategoryData info = new CategoryData();
                        List<BaseItem> categoryLevelItems = makeBaseItemsForCategories(catResponse.response.categories);
                        info.setShopCategory(catResponse.response.categories.get(0));
                        info.setSubcategoryItems(categoryLevelItems.subList(1, categoryLevelItems.size()));
                        info.setTotalCount(catResponse.response.total - 1);

                        fetchItems(categoryId, isCatalog, extra, info);

                        return Single.just(info);
                    });
        }

        return apiClient.getShopCategory(categoryId, extra.offset, extra.limit)
                .flatMap(categoryDataFunction(categoryId, isCatalog, extra));
    }

    /**
     * Loads filtered items without a category request. The ShopCategory is built from the id
     * alone, so loadMore can page it later.
     */
    public Single<CategoryData> loadInitialSearch(String categoryId, boolean isCatalog, GetFiltersParamExtra extra) {
        return apiClient.getFilteredShopItems(categoryId, extra)
                .flatMap(itemsResponse -> {
                    CategoryData info = new CategoryData();
                    info.setBaseItems(makeBaseItemsForShopItems(itemsResponse.response.shopItems, isCatalog, false));
                    info.setPriceRange(itemsResponse.response.priceRange);
                    info.setHasDiscount(itemsResponse.response.hasDiscount);
                    info.setFilters(itemsResponse.response.filters);
                    info.setTotalCount(itemsResponse.response.totalCount);
                    info.setShopCategory(new ShopCategory(categoryId));


                    return Single.just(info);
                });
    }

    public Single<List<BaseItem>> loadSearchCategories(String query, String defaultCategoryId) {
        return apiClient.postSearchCategories(query, defaultCategoryId)
                .flatMap(categoryResponse -> Single.just(
                        makeBaseItemsForCategories(categoryResponse.response.categories)
                ));
    }

    /**
     * A null category gives an error Single instead of a request. For item pages, only the base
     * items are filled; the price range, filters and total stay unset.
     */
    public Single<CategoryData> loadMore(ShopCategory shopCategory, boolean isCatalog, GetFiltersParamExtra extra, boolean isCategories) {
        if (shopCategory == null) {
            return Single.error(new Throwable("Empty shop category"));
        }

        if (isCategories) {
            return apiClient.getShopCategory(shopCategory.id, extra.offset, extra.limit)
                    .flatMap(categoryDataFunction(shopCategory.id, isCatalog, extra));
        } else {
            return apiClient.getFilteredShopItems(shopCategory.id, extra)
                    .flatMap(shopItemsResponse -> {
                        CategoryData categoryData = new CategoryData(shopCategory);
                        categoryData.setBaseItems(makeBaseItemsForShopItems(shopItemsResponse.response.shopItems, isCatalog, false));
                        return Single.just(categoryData);
                    });
        }
    }

    /**
     * Makes one blocking request per stored product, in turn, and joins the results without
     * removing duplicates. An item related to two cart products appears twice. Null responses and
     * null lists are skipped. Results are built as small, non-catalog cards.
     */
    public Single<List<BaseItem>> getRelatedItemsForCart() {
        return Single.create(emitter -> {
            List<ShopItem> relatedShopItems = new ArrayList<>();
            List<BaseProduct> items = productDao.getAllItemsSimple();
            for (BaseProduct item : items) {
                BaseResponse<RelatedItemsResponse> response = ApiClient.getInstance().getRelatedItemsSimple(item.id);
                if (response != null && response.response.shopItems != null) {
                    relatedShopItems.addAll(response.response.shopItems);
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onSuccess(makeBaseItemsForShopItems(relatedShopItems, false, true));
            }
        });
    }

    /**
     * An empty or null list becomes an error, so subscribers handle the nothing-to-show case on
     * their error path.
     */
    public Single<List<BaseItem>> getRelatedItems(String itemId) {
        return apiClient.getRelatedShopItems(itemId)
                .flatMap(response -> {
                    List<ShopItem> relatedShopItems = response.response.shopItems;
                    if (relatedShopItems != null && !relatedShopItems.isEmpty()) {
                        return Single.just(
                                makeBaseItemsForShopItems(relatedShopItems, false, true)
                        );
                    }
                    return Single.error(new Throwable("No elements"));
                });
    }

    private List<BaseItem> makeBaseItemsForCategories(List<ShopCategory> shopCategories) {
        List<BaseItem> categories = new ArrayList<>();

        for (ShopCategory category : shopCategories) {
            CategoryItem catItem = new CategoryItem(category.id);
            catItem.title = category.title;

            // Without a default icon, iconUrl keeps its initial value.
            if (category.icon.defaultIcon != null) {
                catItem.iconUrl = category.icon.defaultIcon;
            }

            catItem.description = category.description;
            catItem.itemCount = String.valueOf(category.offerCount);

            categories.add(catItem);
        }

        return categories;
    }

    /**
     * An item with modifications and a parent id is replaced by its parent, fetched with a
     * blocking call per item. On IOException, the original item is kept. Order and size match the
     * input list.
     */
    public List<BaseItem> makeBaseItemsForShopItems(@NonNull List<ShopItem> shopItems, boolean isCatalog, boolean isSmall) {
        List<BaseItem> baseItems = new ArrayList<>(shopItems.size());
        for (int i = 0; i < shopItems.size(); i++) {
            ShopItem shopItem = shopItems.get(i);
            if (shopItem.getHasModifications() && shopItem.getParentId() != null) {
                try {
                    shopItem = ApiClient.getInstance().getShopItemSimple(shopItem.getParentId()).response;
                } catch (IOException ignored) {
                }
            }
            baseItems.add(makeBaseProduct(shopItem, isCatalog, isSmall));
        }

        return baseItems;
    }

    /**
     * Handles three cases. With items in the response, the requested category is split off as the
     * current one and the others become subcategories beside the items. With no items and exactly
     * one category, that category is current and its first item page is fetched. Otherwise the
     * categories themselves are the list, and the total drops by one for the requested category.
     */
    private Function<BaseResponse<CategoryResponse>, SingleSource<CategoryData>> categoryDataFunction(final String categoryId, final boolean isCatalog, final GetFiltersParamExtra extra) {
        return categoryResponse -> {
            CategoryResponse response = categoryResponse.response;
            CategoryData info = new CategoryData();

            if (response.itemsResponse != null) {
                if (response.categories != null) {
                    // сие есть подкатегория
                    info.setSubcategoryItems(makeBaseItemsForCategories(getSubCategories(response, categoryId, info)));
                }
                info.setShopItemsSize(response.itemsResponse.shopItems.size());
                info.setBaseItems(makeBaseItemsForShopItems(response.itemsResponse.shopItems, isCatalog, false));
                info.setPriceRange(response.itemsResponse.priceRange);
                info.setHasDiscount(response.itemsResponse.hasDiscount);
                info.setFilters(response.itemsResponse.filters);
                info.setTotalCount(response.itemsResponse.totalCount);
            } else {
                if (response.categories.size() == 1) {
                    info.setShopCategory(response.categories.get(0));
                    fetchItems(categoryId, isCatalog, extra, info);
                } else {
                    info.setBaseItems(makeBaseItemsForCategories(getSubCategories(response, categoryId, info)));
                    info.setTotalCount(response.total - 1);
                }
            }

            return Single.just(info);
        };
    }

    /**
     * Only loads on the first page, at offset 0. A null response leaves the data untouched. An
     * IOException propagates out of the flatMap function and reaches the Single as an error.
     */
    private void fetchItems(String categoryId, boolean isCatalog, GetFiltersParamExtra extra, CategoryData categoryData) throws IOException {
        if (extra.offset == 0) {
            BaseResponse<ShopItemsResponse> itemsResponse = apiClient.getShopItems(categoryId, extra);
            if (itemsResponse != null) {
                categoryData.setShopItemsSize(itemsResponse.response.shopItems.size());
                categoryData.setBaseItems(makeBaseItemsForShopItems(itemsResponse.response.shopItems, isCatalog, false));
                categoryData.setPriceRange(itemsResponse.response.priceRange);
                categoryData.setHasDiscount(itemsResponse.response.hasDiscount);
                categoryData.setFilters(itemsResponse.response.filters);
                categoryData.setTotalCount(itemsResponse.response.totalCount);
            }
        }
    }

    /**
     * Catalog cards are large or compact, as the settings choose. Other cards are small or
     * regular, depending on isSmall. Reads the DAO synchronously to carry over the local count and
     * favourite flag; items not stored get count 0 and not favourite.
     */
    private BaseProduct makeBaseProduct(ShopItem shopItem, boolean isCatalog, boolean isSmall) {
        BaseProduct baseProduct;

        if (isCatalog) {
            if (appInfo.getShowLargeCardsInCatalog()) {
                baseProduct = new ProductLargeItem(shopItem.getId());
            } else {
                baseProduct = new ProductCompactItem(shopItem.getId());
            }
        } else {
            if (isSmall) {
                baseProduct = new ProductSmallItem(shopItem.getId());
            } else {
                baseProduct = new ProductItem(shopItem.getId());
            }
        }

        baseProduct.title = shopItem.getTitle();

        if (shopItem.getIcon() != null && shopItem.getIcon().defaultIcon != null) {
            baseProduct.iconUrl = shopItem.getIcon().defaultIcon;
        }

        // An empty modification string leaves the field at its default.
        if (!shopItem.getModificationString().isEmpty()) {
            baseProduct.modifications = shopItem.getModificationString();
        }

        Price price = shopItem.getPrice();
        baseProduct.priceD = price.getCost();

        // An old cost marks the item as on sale. oldPriceD is only set here, so the discount check
        // in the cart recompute sees its default otherwise.
        if (price.getOldCost() != null) {
            baseProduct.oldPriceD = price.getOldCost();
            baseProduct.oldCost = String.valueOf(price.getOldCost());
            baseProduct.isSale = true;
        } else {
            baseProduct.oldCost = null;
            baseProduct.isSale = false;
        }

        BaseProduct localItem = productDao.getItemByIdSimple(baseProduct.id);
        if (localItem == null) {
            baseProduct.count = 0;
            baseProduct.isFavourite = false;
        } else {
            baseProduct.count = localItem.count;
            baseProduct.isFavourite = localItem.isFavourite;
        }

        if (shopItem.getExtra() != null) {
            baseProduct.article = shopItem.getExtra().article;
        }

        baseProduct.tags = shopItem.getTags();

        return baseProduct;
    }

    /**
     * Side effect: sets info's current category when an id matches the requested one. All other
     * categories are returned in response order.
     */
    private List<ShopCategory> getSubCategories(CategoryResponse response, String categoryId, CategoryData info) {
        List<ShopCategory> categories = new ArrayList<>();
        for (ShopCategory shopCategory : response.categories) {
            if (shopCategory.id.equals(categoryId)) {
                info.setShopCategory(shopCategory);
            } else {
                categories.add(shopCategory);
            }
        }

        return categories;
    }

    /**
     * Replaces the stored shop info on the io scheduler, fire-and-forget.
     */
    public void insertShopInfo(final ShopInfo shopInfo) {
        Completable.fromAction(() -> productDao.replaceShopInfo(shopInfo))
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Logger.Companion.e(TAG, e.getMessage(), e))
                .subscribe();
    }

    public Single<SearchResponse> postSearchRequest(String query, GetFiltersParamExtra extra) {
        return apiClient.postSearchRequest(query, extra)
                .flatMap(response -> Single.just(response.response));
    }

    /**
     * The search-history helpers below call SearchDao directly on the caller's thread, except
     * getAllRequests, which returns LiveData.
     */
    public void insertRequest(SearchRequest searchRequest) {
        searchDao.insertRequest(searchRequest);
    }

    public SearchRequest getRequest(String request) {
        return searchDao.getSearchRequest(request);
    }

    public LiveData<List<SearchRequest>> getAllRequests() {
        return searchDao.getAllRequests();
    }

    public List<SearchRequest> getAllRequestsSimple() {
        return searchDao.getAllRequestsSimple();
    }

    public void deleteAllRequests() {
        searchDao.deleteAllRequests();
    }

    public LiveData<ShopInfo> getShopInfo() {
        return productDao.getShopInfo();
    }

    public List<Tag> getTagsForKey(int key) {
        return productDao.getTagsForKey(key);
    }

    /**
     * Mutates the passed order, setting the app's region, or null when none is set, before the
     * request is sent.
     */
    public Single<PromoResponse> applyPromo(String promoCode, UserOrder order) {
        order.setRegion(
                ReferenceApplication.getInstance().getRegion()
                        .orElse(null)
        );
        return apiClient.applyPromo(promoCode, order);
    }

    public LiveData<Integer> getFavouritesCount() {
        return productDao.favouriteItemsCountLive(true);
    }

    public Single<List<SearchPredictions>> getSearchPredictions(String query) {
        return apiClient.getSearchPredictions(query)
                .map(SearchPredictionsResponse::getResponse);
    }
}
