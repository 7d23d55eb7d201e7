/*
 * Holds a point's six text details (id, title, address, phone, site, workday) and carries them
 * through Android Parcels as strings in a fixed order.
 */
package com.melranor.api.serializable_items.points;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {"id", "title", "address", "phone", "site", "workday"}.
 */
public class PointProperty implements Parcelable {
    private String id;
    private String title;
    private String address;
    private String phone;
    private String site;
    private String workday;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getSite() {
        return site;
    }

    public String getWorkday() {
        return workday;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them. A field added to one method
     * must be added at the same place in the other, or every later field shifts. Null strings come
     * back as null.
     */
    protected PointProperty(Parcel in) {
        id = in.readString();
        title = in.readString();
        address = in.readString();
        phone = in.readString();
        site = in.readString();
        workday = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(site);
        dest.writeString(workday);
    }

    /**
     * Returns 0 because no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild one object, or an array of them, from a parcel.
     */
    public static final Creator<PointProperty> CREATOR = new Creator<PointProperty>() {
        @Override
        public PointProperty createFromParcel(Parcel in) {
            return new PointProperty(in);
        }

        @Override
        public PointProperty[] newArray(int size) {
            return new PointProperty[size];
        }
    };
}
