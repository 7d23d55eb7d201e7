package com.melranor.api.serializable_items.shop_item;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

import com.melranor.screens.catalog.item.BaseProduct;

import java.io.Serializable;

/**
 * A label shown on an item card. Room table "tagTable", rows deleted with their BaseProduct; the
 * field order is the column order of AppDatabase_Impl.
 */
@Entity(tableName = "tagTable",
        foreignKeys = @ForeignKey(entity = BaseProduct.class, parentColumns = "key",
                childColumns = "parentKey", onDelete = ForeignKey.CASCADE))
public class Tag implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public int key;
    public String image;
    public String backgroundColor;
    public String textColor;
    public String shape;
    public String label;
    public String content;
    public Integer parentKey;

    public void setParentKey(Integer parentKey) {
        this.parentKey = parentKey;
    }
}
