/*
 * A catalog category row: the type is fixed to TYPE_CATEGORY, and a description and an item count
 * are added to the BaseItem state. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, after the fields the superclass handles.
 */
package com.melranor.screens.catalog.item;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryItem extends BaseItem {

    public String description;
    public String itemCount;

    public CategoryItem(String id) {
        super(Type.TYPE_CATEGORY, id);
    }

    protected CategoryItem(Parcel in) {
        super(in);
        // The Parcel constructor must read description and then itemCount, the order writeToParcel
        // uses, or the two strings swap.
        description = in.readString();
        itemCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(itemCount);
    }

    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
