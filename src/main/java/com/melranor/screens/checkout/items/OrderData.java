/*
 * An immutable placed order: the constructor sets id, time, price and delivery price once, and
 * getters read them. writeToParcel and the Parcel constructor handle the four fields in the same
 * order: string, long, double, double. CREATOR is what the platform calls to rebuild the object
 * from a Parcel.
 */
package com.melranor.screens.checkout.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A placed order as shown on the success screen. Parcelable, because it travels in a Bundle and
 * inside PayCheckProvider.
 */
public class OrderData implements Parcelable {

    private final String id;
    private final long time;
    private final double price;
    private final double deliveryPrice;

    public OrderData(String id, long time, double price, double deliveryPrice) {
        this.id = id;
        this.time = time;
        this.price = price;
        this.deliveryPrice = deliveryPrice;
    }

    /**
     * The Parcel constructor reads in writeToParcel's order. Changing one side without the other
     * shifts every later field.
     */
    protected OrderData(Parcel in) {
        id = in.readString();
        time = in.readLong();
        price = in.readDouble();
        deliveryPrice = in.readDouble();
    }

    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel in) {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeDouble(price);
        dest.writeDouble(deliveryPrice);
    }
}
