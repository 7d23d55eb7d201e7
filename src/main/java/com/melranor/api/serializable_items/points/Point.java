/*
 * Pairs a point's geometry with its descriptive properties and carries both through Android
 * Parcels as nested Parcelables.
 */
package com.melranor.api.serializable_items.points;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop or pick-up point as a GeoJSON-like feature: {"geometry": {...}, "properties": {...}}.
 */
public class Point implements Parcelable {
    private Geometry geometry;
    private PointProperty properties;

    public Geometry getGeometry() {
        return geometry;
    }

    public PointProperty getProperties() {
        return properties;
    }

    /**
     * Reads geometry, then properties, the order writeToParcel writes them; changing the order on
     * one side alone would misread the parcel. Each nested object is read with its own class's
     * loader.
     */
    protected Point(Parcel in) {
        geometry = in.readParcelable(Geometry.class.getClassLoader());
        properties = in.readParcelable(PointProperty.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(geometry, flags);
        dest.writeParcelable(properties, flags);
    }

    /**
     * Returns 0 because nothing in the object holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
