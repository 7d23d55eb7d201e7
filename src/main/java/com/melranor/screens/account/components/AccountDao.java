/*
 * Room DAO over the cabinetprofileresponse table: an insert that overwrites a row with the same
 * primary key, a delete of every row, and two reads of the first row.
 */
package com.melranor.screens.account.components;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melranor.cabinet_api.models.response.CabinetProfileResponse;

/**
 * The stored copy of the signed-in user's profile (one row). The committed AccountDao_Impl
 * implements it.
 */
@Dao
public interface AccountDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCabinetProfileResponse(CabinetProfileResponse user);

    @Query("DELETE FROM cabinetprofileresponse")
    void deleteAllCabinetProfileResponses();

    /**
     * The LiveData read runs off the main thread and emits again whenever the table changes.
     */
    @Query("SELECT * FROM cabinetprofileresponse LIMIT 1")
    LiveData<CabinetProfileResponse> getCabinetProfileResponse();

    @Query("SELECT * FROM cabinetprofileresponse LIMIT 1")
    CabinetProfileResponse getCabinetProfileResponseSimple();
}
