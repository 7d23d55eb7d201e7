/*
 * Room DAO over the Region table. Each query filters on the isAppRegion flag the caller passes,
 * and true selects the app's chosen region.
 */
package com.melranor.activity.components;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melranor.api.serializable_items.Region;

import io.reactivex.Single;

/**
 * The app's chosen region, stored as the Region row whose isAppRegion is true.
 */
@Dao
public interface ApplicationDao {

    /**
     * The LiveData emits again whenever Room sees the Region table change; LIMIT 1 picks one row
     * if several carry the flag.
     */
    @Query("SELECT * FROM Region WHERE isAppRegion = :isAppRegion LIMIT 1")
    LiveData<Region> getChosenRegionLive(boolean isAppRegion);

    /**
     * Room's Single fails with EmptyResultSetException when no row matches.
     */
    @Query("SELECT * FROM Region WHERE isAppRegion = :isAppRegion LIMIT 1")
    Single<Region> getChosenRegion(boolean isAppRegion);

    @Query("DELETE FROM Region WHERE isAppRegion = :isAppRegion")
    void deleteRegion(boolean isAppRegion);

    /**
     * REPLACE overwrites an existing row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRegion(Region region);
}
