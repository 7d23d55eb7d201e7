package com.melranor.api.serializable_items;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room table "Region"; the field order is the column order of AppDatabase_Impl. key is the local
 * row id; the server ignores it.
 */
@Entity
public class Region implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public int key;
    public String id;
    public boolean isSelected;
    public String title;
    public String fullTitle;
    public String googlePlaceId;
    public double longitude;
    public double latitude;
    public Boolean isAppRegion;
}
