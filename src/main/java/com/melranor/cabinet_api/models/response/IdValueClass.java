package com.melranor.cabinet_api.models.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a select box field: {"id": "...", "value": "<shown text>"}.
 */
public class IdValueClass implements Parcelable {
    public String id;
    public String value;

    protected IdValueClass(Parcel in) {
        id = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdValueClass> CREATOR = new Creator<IdValueClass>() {
        @Override
        public IdValueClass createFromParcel(Parcel in) {
            return new IdValueClass(in);
        }

        @Override
        public IdValueClass[] newArray(int size) {
            return new IdValueClass[size];
        }
    };
}
