/*
 * Holds a point's coordinate array and passes it through Android Parcels; the parcel carries
 * nothing but that array, written and read as one double array.
 */
package com.melranor.api.serializable_items.points;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {"type": "Point", "coordinates": [longitude, latitude]}.
 */
public class Geometry implements Parcelable {
    private double[] coordinates;

    public double[] getCoordinates() {
        return coordinates;
    }

    /**
     * Reads back exactly what writeToParcel wrote; a null array is written as null and comes back
     * null.
     */
    protected Geometry(Parcel in) {
        coordinates = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDoubleArray(coordinates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
        @Override
        public Geometry createFromParcel(Parcel in) {
            return new Geometry(in);
        }

        @Override
        public Geometry[] newArray(int size) {
            return new Geometry[size];
        }
    };
}
