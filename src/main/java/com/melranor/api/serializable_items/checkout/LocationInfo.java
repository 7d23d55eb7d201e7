package com.melranor.api.serializable_items.checkout;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The chosen delivery place, kept in Room table "location" as a single row (id 0, replaced on
 * insert).
 */
@Entity(tableName = "location")
public class LocationInfo {
    @PrimaryKey
    public int id;
    @NonNull
    public String placeId;
    public Integer placeType;

    public LocationInfo(@NonNull String placeId, Integer placeType) {
        this.placeId = placeId;
        this.placeType = placeType;
    }
}
