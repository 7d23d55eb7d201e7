/*
 * Room access to stored products and related single-table data. A BaseProduct row is in the cart
 * while count > 0 and a favourite while isFavourite is set, and one row can be both. Flowable and
 * LiveData queries emit again when their tables change, Single emits once, and plain return types
 * run synchronously on the calling thread. Inserts replace on conflict. CartInfo and ShopInfo are
 * read as one row with LIMIT 1.
 */
package com.melranor.screens.product.components;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.melranor.api.serializable_items.checkout.LocationInfo;
import com.melranor.api.serializable_items.shop_info.ShopInfo;
import com.melranor.api.serializable_items.shop_item.Tag;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.item.BaseProduct;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Stored products (cart rows and favourites), their tags, the cart totals, the shop info and the
 * chosen checkout location.
 */
@Dao
public abstract class ProductDao {

    /**
     * The same cart query in three forms: Flowable here, LiveData and Single below.
     */
    @Query("SELECT * FROM BaseProduct WHERE count > 0")
    public abstract Flowable<List<BaseProduct>> getCartItems();

    @Query("SELECT * FROM BaseProduct WHERE count > 0")
    public abstract LiveData<List<BaseProduct>> getCartAllItems();

    /**
     * Passing false selects the rows that are not favourites.
     */
    @Query("SELECT * FROM BaseProduct WHERE isFavourite = :isFavourite")
    public abstract Flowable<List<BaseProduct>> getAllFavouritesItems(boolean isFavourite);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM BaseProduct WHERE id = :id LIMIT 1")
    public abstract BaseProduct getItemByIdSimple(String id);

    @Query("SELECT * FROM BaseProduct WHERE id = :id LIMIT 1")
    public abstract LiveData<BaseProduct> getItemById(String id);

    /**
     * The whole table, including favourites whose count is 0.
     */
    @Query("SELECT * FROM BaseProduct")
    public abstract List<BaseProduct> getAllItemsSimple();

    /**
     * Despite the name, only rows in the cart.
     */
    @Query("SELECT * FROM BaseProduct WHERE count > 0")
    public abstract Single<List<BaseProduct>> getAllItemsSingle();

    /**
     * Changes nothing when no row has this id; it never adds one.
     */
    @Query("UPDATE BaseProduct SET count = :count WHERE id = :id")
    public abstract void updateCountById(int count, String id);

    @Query("UPDATE BaseProduct SET isFavourite = :isFavourite WHERE id = :id")
    public abstract void updateFavouriteById(boolean isFavourite, String id);

    @Query("UPDATE BaseProduct SET priceD = :price WHERE id = :id")
    public abstract void updatePriceById(double price, String id);

    @Delete
    public abstract void deleteItem(BaseProduct product);

    /**
     * Replacing overwrites the whole row, including count and isFavourite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertItem(BaseProduct product);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAllTags(List<Tag> tags);

    /**
     * Tags are grouped under their parent's integer key.
     */
    @Query("SELECT * FROM tagTable WHERE parentKey = :key")
    public abstract List<Tag> getTagsForKey(int key);

    @Query("SELECT COUNT(*) FROM BaseProduct WHERE isFavourite = :isFavourite")
    public abstract int favouriteItemsCount(boolean isFavourite);

    @Query("SELECT COUNT(*) FROM BaseProduct WHERE isFavourite = :isFavourite")
    public abstract LiveData<Integer> favouriteItemsCountLive(boolean isFavourite);

    @Query("SELECT * FROM CartInfo LIMIT 1")
    public abstract LiveData<CartInfo> getCartInfo();

    @Query("SELECT * FROM CartInfo LIMIT 1")
    public abstract CartInfo getCartInfoSimple();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCartInfo(CartInfo cartInfo);

    /**
     * Empties the cart. Favourites stay stored, with a count of 0.
     */
    @Transaction
    public void deleteAllCartItems() {
        // Order matters. First rows that are not favourites are deleted, then the favourites left
        // get count 0, all in one transaction. For example, a cart row that is not a favourite is
        // removed, while a favourite with count 2 stays with count 0.
        deleteNotFavourites();
        resetCounts();
    }

    /**
     * Booleans are stored as integers, so 0 means not a favourite.
     */
    @Query("DELETE FROM BaseProduct WHERE isFavourite = 0")
    public abstract void deleteNotFavourites();

    @Query("UPDATE BaseProduct SET count = 0")
    public abstract void resetCounts();

    @Query("DELETE FROM ShopInfo")
    public abstract void deleteShopInfo();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertShopInfo(ShopInfo shopInfo);

    /**
     * Keeps the given shop info as the only one stored.
     */
    public void replaceShopInfo(ShopInfo shopInfo) {
        // Deleting first leaves the new row as the only one stored.
        deleteShopInfo();
        insertShopInfo(shopInfo);
    }

    @Query("SELECT * FROM ShopInfo LIMIT 1")
    public abstract LiveData<ShopInfo> getShopInfo();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLocation(LocationInfo info);

    /**
     * All stored locations, as a stream that emits again on changes.
     */
    @Query("SELECT * FROM location")
    public abstract Flowable<List<LocationInfo>> getLocationFlowable();
}
