package com.melranor;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.melranor.activity.components.ApplicationDao;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.checkout.LocationInfo;
import com.melranor.api.serializable_items.shop_info.ShopInfo;
import com.melranor.api.serializable_items.shop_item.Tag;
import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.screens.account.components.AccountDao;
import com.melranor.screens.cart.item.CartInfo;
import com.melranor.screens.catalog.item.BaseProduct;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.screens.search.components.SearchDao;
import com.melranor.screens.search.items.SearchRequest;

/**
 * Each entity listed here must have a matching table in AppDatabase_Impl. Version 10 must equal
 * the delegate's version there; raising it needs a migration, or opening an existing file fails.
 */
@Database(entities = {BaseProduct.class, CartInfo.class, CabinetProfileResponse.class, Region.class,
        SearchRequest.class, ShopInfo.class, Tag.class, LocationInfo.class}, version = 10)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ProductDao getCartDao();

    public abstract AccountDao getAccountDao();

    public abstract ApplicationDao getApplicationDao();

    public abstract SearchDao getSearchDao();

}
