package com.melranor;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.melranor.activity.components.ApplicationDao;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.checkout.LocationInfo;
import com.melranor.api.serializable_items.shop_info.ShopInfo;
import com.melranor.api.serializable_items.shop_item.Tag;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.screens.search.components.SearchDao;
import com.melranor.screens.search.items.SearchRequest;

/**
 * Build-only host, never instantiated: the build runs Room's processor over this class alone, so that it writes
 * the DAO implementations that AppDatabase_Impl creates and that are not committed (AppDatabase_Impl and
 * AccountDao_Impl are). It lists AppDatabase's entities and the DAOs without a committed implementation.
 */
@Database(entities = {BaseProduct.class, CartInfo.class, CabinetProfileResponse.class, Region.class,
        SearchRequest.class, ShopInfo.class, Tag.class, LocationInfo.class}, version = 10, exportSchema = false)
abstract class RoomDaoHost extends RoomDatabase {

    abstract ProductDao productDao();

    abstract ApplicationDao applicationDao();

    abstract SearchDao searchDao();
}
