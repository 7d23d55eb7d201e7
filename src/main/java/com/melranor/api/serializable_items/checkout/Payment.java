package com.melranor.api.serializable_items.checkout;

import java.io.Serializable;
import java.util.List;

/**
 * {"id", "title", "type", "savedCards"}; card and code are filled in by the app for the order.
 */
public class Payment implements Serializable {
    private String id;
    private String title;
    private PaymentType type;
    private List<String> savedCards;
    private String card;
    private String code;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public PaymentType getType() {
        return type;
    }

    public List<String> getSavedCards() {
        return savedCards;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
