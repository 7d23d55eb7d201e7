/*
 * Parses a page of order history via Gson into Order records, each with its id, date, status,
 * total price and ordered lines.
 */
package com.melranor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.history.OrderItem;

import java.io.Serializable;
import java.util.List;

/**
 * Order history page: {"response": [{"id", "date", "status", "price", "items": [OrderItem]}]}.
 */
public class OrderResponse extends PrimitiveResponse {
    @SerializedName("response")
    public List<Order> orders;

    public static class Order implements Serializable {
        public String id;
        public String date;
        public String status;
        /**
         * A primitive double, so a missing price reads as 0.
         */
        public double price;
        public List<OrderItem> items;
    }
}
