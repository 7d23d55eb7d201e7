package com.melranor.screens.catalog.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common list item. Its fields are the first Room columns of BaseProduct, in this order, and are
 * parcelled in the same order by writeToParcel and BaseItem(Parcel).
 */
public class BaseItem implements Parcelable {

    public int type;
    public String id;
    public String title;
    public String iconUrl;

    public BaseItem(int type, String id) {
        this.type = type;
        this.id = id;
    }

    protected BaseItem(Parcel in) {
        type = in.readInt();
        id = in.readString();
        title = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
