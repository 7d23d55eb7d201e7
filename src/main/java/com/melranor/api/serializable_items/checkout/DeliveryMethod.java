/*
 * Describes one delivery option with its payment choices, the form fields it needs and its cost.
 * It has no setters, so each value comes from the parsed data and stays as read.
 */
package com.melranor.api.serializable_items.checkout;

import com.melranor.api.serializable_items.Field;

import java.io.Serializable;
import java.util.List;

/**
 * {"id", "title", "payments": [Payment], "fields": [Field], "deliveryCost": {"type", "value"}}.
 */
public class DeliveryMethod implements Serializable {
    private String id;
    private String title;
    private List<Payment> payments;
    private List<Field> fields;
    private DeliveryCost deliveryCost;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public List<Field> getFields() {
        return fields;
    }

    public DeliveryCost getDeliveryCost() {
        return deliveryCost;
    }

    /**
     * type says how value is meant, and per DeliveryType only CONST has a fixed value to show;
     * value is a boxed Double, so it may be null.
     */
    public static class DeliveryCost implements Serializable {
        private DeliveryType type;
        private Double value;

        public DeliveryType getType() {
            return type;
        }

        public Double getValue() {
            return value;
        }
    }
}
