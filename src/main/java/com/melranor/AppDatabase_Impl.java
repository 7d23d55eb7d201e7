package com.melranor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melranor.activity.components.ApplicationDao;
import com.melranor.activity.components.ApplicationDao_Impl;
import com.melranor.screens.account.components.AccountDao;
import com.melranor.screens.account.components.AccountDao_Impl;
import com.melranor.screens.product.components.ProductDao;
import com.melranor.screens.product.components.ProductDao_Impl;
import com.melranor.screens.search.components.SearchDao;
import com.melranor.screens.search.components.SearchDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ProductDao _productDao;

  private volatile AccountDao _accountDao;

  private volatile ApplicationDao _applicationDao;

  private volatile SearchDao _searchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 here must equal the version in @Database on AppDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // parentKey here has no foreign key. Only tagTable references BaseProduct.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BaseProduct` (`type` INTEGER NOT NULL, `id` TEXT, `title` TEXT, `iconUrl` TEXT, `key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentKey` INTEGER, `cost` TEXT, `oldCost` TEXT, `article` TEXT, `isSale` INTEGER NOT NULL, `isFavourite` INTEGER NOT NULL, `showStepper` INTEGER NOT NULL, `count` INTEGER NOT NULL, `priceD` REAL NOT NULL, `oldPriceD` REAL NOT NULL, `modifications` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CartInfo` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `totalPrice` REAL NOT NULL, `countCart` INTEGER NOT NULL, `countFavourites` INTEGER NOT NULL, `priceWithPromo` REAL NOT NULL, `promo` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CabinetProfileResponse` (`error` TEXT, `key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `barcodeUrl` TEXT, `amount` REAL, `availableProportion` REAL, `value` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Region` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `isSelected` INTEGER NOT NULL, `title` TEXT, `fullTitle` TEXT, `googlePlaceId` TEXT, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `isAppRegion` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchRequest` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShopInfo` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `minPrice` REAL)");
        // Deleting a BaseProduct row also deletes the tags whose parentKey points at it. A null
        // parentKey is allowed and references nothing. This constraint must match the ForeignKey
        // checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tagTable` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image` TEXT, `backgroundColor` TEXT, `textColor` TEXT, `shape` TEXT, `label` TEXT, `content` TEXT, `parentKey` INTEGER, FOREIGN KEY(`parentKey`) REFERENCES `BaseProduct`(`key`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`id` INTEGER NOT NULL, `placeId` TEXT NOT NULL, `placeType` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema hash. It must equal the first hash passed to RoomOpenHelper
        // below, or opening an existing file throws instead of accepting it as this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c7c64adbd943bdb84f11014f5840ebce')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BaseProduct`");
        _db.execSQL("DROP TABLE IF EXISTS `CartInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `CabinetProfileResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `Region`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchRequest`");
        _db.execSQL("DROP TABLE IF EXISTS `ShopInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `tagTable`");
        _db.execSQL("DROP TABLE IF EXISTS `location`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered. Callbacks run in the order
        // they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before anything else uses the open database in this callback.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Stale FTS sync triggers are removed before any migration runs. This schema declares no
        // FTS tables, so normally there is nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after a migration. It compares every table's columns, foreign keys and indices with
      // what is actually on disk and throws IllegalStateException showing Expected and Found on
      // the first mismatch. Any change to a CREATE statement must be copied here.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBaseProduct = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are name, affinity, not-null and primary-key position. Position 0 means
        // the column is not part of the key.
        _columnsBaseProduct.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsBaseProduct.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsBaseProduct.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsBaseProduct.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        // Position 1 marks key as the single primary key column.
        _columnsBaseProduct.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsBaseProduct.put("parentKey", new TableInfo.Column("parentKey", "INTEGER", false, 0));
        _columnsBaseProduct.put("cost", new TableInfo.Column("cost", "TEXT", false, 0));
        _columnsBaseProduct.put("oldCost", new TableInfo.Column("oldCost", "TEXT", false, 0));
        _columnsBaseProduct.put("article", new TableInfo.Column("article", "TEXT", false, 0));
        _columnsBaseProduct.put("isSale", new TableInfo.Column("isSale", "INTEGER", true, 0));
        _columnsBaseProduct.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0));
        _columnsBaseProduct.put("showStepper", new TableInfo.Column("showStepper", "INTEGER", true, 0));
        _columnsBaseProduct.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsBaseProduct.put("priceD", new TableInfo.Column("priceD", "REAL", true, 0));
        _columnsBaseProduct.put("oldPriceD", new TableInfo.Column("oldPriceD", "REAL", true, 0));
        _columnsBaseProduct.put("modifications", new TableInfo.Column("modifications", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBaseProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBaseProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBaseProduct = new TableInfo("BaseProduct", _columnsBaseProduct, _foreignKeysBaseProduct, _indicesBaseProduct);
        final TableInfo _existingBaseProduct = TableInfo.read(_db, "BaseProduct");
        if (! _infoBaseProduct.equals(_existingBaseProduct)) {
          throw new IllegalStateException("Migration didn't properly handle BaseProduct(com.melranor.screens.catalog.item.BaseProduct).\n"
                  + " Expected:\n" + _infoBaseProduct + "\n"
                  + " Found:\n" + _existingBaseProduct);
        }
        final HashMap<String, TableInfo.Column> _columnsCartInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsCartInfo.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsCartInfo.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0));
        _columnsCartInfo.put("countCart", new TableInfo.Column("countCart", "INTEGER", true, 0));
        _columnsCartInfo.put("countFavourites", new TableInfo.Column("countFavourites", "INTEGER", true, 0));
        _columnsCartInfo.put("priceWithPromo", new TableInfo.Column("priceWithPromo", "REAL", true, 0));
        _columnsCartInfo.put("promo", new TableInfo.Column("promo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartInfo = new TableInfo("CartInfo", _columnsCartInfo, _foreignKeysCartInfo, _indicesCartInfo);
        final TableInfo _existingCartInfo = TableInfo.read(_db, "CartInfo");
        if (! _infoCartInfo.equals(_existingCartInfo)) {
          throw new IllegalStateException("Migration didn't properly handle CartInfo(com.melranor.screens.cart.item.CartInfo).\n"
                  + " Expected:\n" + _infoCartInfo + "\n"
                  + " Found:\n" + _existingCartInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsCabinetProfileResponse = new HashMap<String, TableInfo.Column>(7);
        _columnsCabinetProfileResponse.put("error", new TableInfo.Column("error", "TEXT", false, 0));
        _columnsCabinetProfileResponse.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsCabinetProfileResponse.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCabinetProfileResponse.put("barcodeUrl", new TableInfo.Column("barcodeUrl", "TEXT", false, 0));
        _columnsCabinetProfileResponse.put("amount", new TableInfo.Column("amount", "REAL", false, 0));
        _columnsCabinetProfileResponse.put("availableProportion", new TableInfo.Column("availableProportion", "REAL", false, 0));
        _columnsCabinetProfileResponse.put("value", new TableInfo.Column("value", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCabinetProfileResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCabinetProfileResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCabinetProfileResponse = new TableInfo("CabinetProfileResponse", _columnsCabinetProfileResponse, _foreignKeysCabinetProfileResponse, _indicesCabinetProfileResponse);
        final TableInfo _existingCabinetProfileResponse = TableInfo.read(_db, "CabinetProfileResponse");
        if (! _infoCabinetProfileResponse.equals(_existingCabinetProfileResponse)) {
          throw new IllegalStateException("Migration didn't properly handle CabinetProfileResponse(com.melranor.cabinet_api.models.response.CabinetProfileResponse).\n"
                  + " Expected:\n" + _infoCabinetProfileResponse + "\n"
                  + " Found:\n" + _existingCabinetProfileResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsRegion = new HashMap<String, TableInfo.Column>(9);
        _columnsRegion.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsRegion.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsRegion.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsRegion.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsRegion.put("fullTitle", new TableInfo.Column("fullTitle", "TEXT", false, 0));
        _columnsRegion.put("googlePlaceId", new TableInfo.Column("googlePlaceId", "TEXT", false, 0));
        _columnsRegion.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsRegion.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsRegion.put("isAppRegion", new TableInfo.Column("isAppRegion", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegion = new TableInfo("Region", _columnsRegion, _foreignKeysRegion, _indicesRegion);
        final TableInfo _existingRegion = TableInfo.read(_db, "Region");
        if (! _infoRegion.equals(_existingRegion)) {
          throw new IllegalStateException("Migration didn't properly handle Region(com.melranor.api.serializable_items.Region).\n"
                  + " Expected:\n" + _infoRegion + "\n"
                  + " Found:\n" + _existingRegion);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchRequest = new HashMap<String, TableInfo.Column>(2);
        _columnsSearchRequest.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsSearchRequest.put("request", new TableInfo.Column("request", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchRequest = new TableInfo("SearchRequest", _columnsSearchRequest, _foreignKeysSearchRequest, _indicesSearchRequest);
        final TableInfo _existingSearchRequest = TableInfo.read(_db, "SearchRequest");
        if (! _infoSearchRequest.equals(_existingSearchRequest)) {
          throw new IllegalStateException("Migration didn't properly handle SearchRequest(com.melranor.screens.search.items.SearchRequest).\n"
                  + " Expected:\n" + _infoSearchRequest + "\n"
                  + " Found:\n" + _existingSearchRequest);
        }
        final HashMap<String, TableInfo.Column> _columnsShopInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsShopInfo.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsShopInfo.put("minPrice", new TableInfo.Column("minPrice", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShopInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShopInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShopInfo = new TableInfo("ShopInfo", _columnsShopInfo, _foreignKeysShopInfo, _indicesShopInfo);
        final TableInfo _existingShopInfo = TableInfo.read(_db, "ShopInfo");
        if (! _infoShopInfo.equals(_existingShopInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ShopInfo(com.melranor.api.serializable_items.shop_info.ShopInfo).\n"
                  + " Expected:\n" + _infoShopInfo + "\n"
                  + " Found:\n" + _existingShopInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTagTable = new HashMap<String, TableInfo.Column>(8);
        _columnsTagTable.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsTagTable.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsTagTable.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0));
        _columnsTagTable.put("textColor", new TableInfo.Column("textColor", "TEXT", false, 0));
        _columnsTagTable.put("shape", new TableInfo.Column("shape", "TEXT", false, 0));
        _columnsTagTable.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsTagTable.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTagTable.put("parentKey", new TableInfo.Column("parentKey", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagTable = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, onDelete, onUpdate, the local columns and the
        // referenced columns. CASCADE and NO ACTION must keep this order to match the CREATE
        // statement.
        _foreignKeysTagTable.add(new TableInfo.ForeignKey("BaseProduct", "CASCADE", "NO ACTION", Arrays.asList("parentKey"), Arrays.asList("key")));
        final HashSet<TableInfo.Index> _indicesTagTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagTable = new TableInfo("tagTable", _columnsTagTable, _foreignKeysTagTable, _indicesTagTable);
        final TableInfo _existingTagTable = TableInfo.read(_db, "tagTable");
        if (! _infoTagTable.equals(_existingTagTable)) {
          throw new IllegalStateException("Migration didn't properly handle tagTable(com.melranor.api.serializable_items.shop_item.Tag).\n"
                  + " Expected:\n" + _infoTagTable + "\n"
                  + " Found:\n" + _existingTagTable);
        }
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(3);
        // Unlike the other tables, this key has no AUTOINCREMENT. The id must come from the
        // entity, and two rows with the same id collide.
        _columnsLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocation.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0));
        _columnsLocation.put("placeType", new TableInfo.Column("placeType", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocation = new TableInfo("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(_db, "location");
        if (! _infoLocation.equals(_existingLocation)) {
          throw new IllegalStateException("Migration didn't properly handle location(com.melranor.api.serializable_items.checkout.LocationInfo).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c7c64adbd943bdb84f11014f5840ebce", "e4d71857e89b6e71ce9f6a2e40617962");
    // If configuration.name is null, SQLite opens an in-memory database that is lost when it
    // closes.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no FTS tables or views. The name list must cover every
    // table so that observers of each one are notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BaseProduct","CartInfo","CabinetProfileResponse","Region","SearchRequest","ShopInfo","tagTable","location");
  }

  @Override
  public void clearAllTables() {
    // This call blocks on deletes and VACUUM, so it throws if called from the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // From Lollipop on, constraint checks are postponed until commit. Deleting the tables in any
      // order then cannot fail halfway on a row that still references another.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Delete order matters only when checks are not deferred. BaseProduct goes first, and its
      // cascade already empties the linked tagTable rows.
      _db.execSQL("DELETE FROM `BaseProduct`");
      _db.execSQL("DELETE FROM `CartInfo`");
      _db.execSQL("DELETE FROM `CabinetProfileResponse`");
      _db.execSQL("DELETE FROM `Region`");
      _db.execSQL("DELETE FROM `SearchRequest`");
      _db.execSQL("DELETE FROM `ShopInfo`");
      _db.execSQL("DELETE FROM `tagTable`");
      _db.execSQL("DELETE FROM `location`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. Otherwise every
      // delete is rolled back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Enforcement comes back even if a delete threw, so later connections still cascade.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint copies the WAL content into the main file. The cursor is closed straight
      // away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. It is skipped if a caller's outer transaction is still
      // open, and the file then keeps its freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProductDao getCartDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public AccountDao getAccountDao() {
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public ApplicationDao getApplicationDao() {
    if (_applicationDao != null) {
      return _applicationDao;
    } else {
      synchronized(this) {
        if(_applicationDao == null) {
          _applicationDao = new ApplicationDao_Impl(this);
        }
        return _applicationDao;
      }
    }
  }

  @Override
  public SearchDao getSearchDao() {
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          _searchDao = new SearchDao_Impl(this);
        }
        return _searchDao;
      }
    }
  }
}
