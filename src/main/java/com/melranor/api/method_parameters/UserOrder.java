/*
 * Holds a checkout order as a mutable bean that is filled through setters and sent as the extra
 * part of a request body. Item is an immutable line entry fixed at construction. Some setters
 * return this for chaining and others return void, so a chain has to stop at, or avoid, the void
 * ones.
 */
package com.melranor.api.method_parameters;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.Region;
import com.melranor.api.serializable_items.checkout.Payment;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because of Serializable, Java serialization of an order also serializes the Region, Payment,
 * lists and maps it references. It throws NotSerializableException if any of them is not
 * serializable.
 */
public class UserOrder implements Serializable {

    private List<Item> items;
    /**
     * Gson writes and reads this field under the key "OrderId", with a capital O, while the other
     * fields keep their Java names.
     */
    @SerializedName("OrderId")
    private String orderId;
    private String regionId;
    private String deliveryType;
    private String pointId;
    private Region region;
    private Payment paymentType;
    private Map<String, String> orderInfo;
    private List<Map<String, String>> deliveryInfo;
    /**
     * Being primitive, price holds 0.0 rather than null when it is never set. The same holds for
     * bonusesUsed, which defaults to 0.0, and fake, which defaults to false.
     */
    private double price;
    private double bonusesUsed;
    private String discount;
    private boolean fake;


    /**
     * The fields are final and set only by the constructor, so a line item cannot change after
     * creation. Changing a count means replacing the Item in the list.
     */
    public static class Item implements Serializable {
        private final String id;
        private final int count;
        private final double price;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public double getPrice() {
            return price;
        }

        public Item(String id, int count, double price) {
            this.id = id;
            this.count = count;
            this.price = price;
        }
    }

    public UserOrder setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up in this
     * order.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public UserOrder setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
        return this;
    }

    public UserOrder setPaymentType(Payment paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public UserOrder setOrderInfo(Map<String, String> orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public void setDeliveryInfo(List<Map<String, String>> deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public UserOrder setBonusesUsed(double bonusesUsed) {
        this.bonusesUsed = bonusesUsed;
        return this;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
