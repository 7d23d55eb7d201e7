/*
 * Room entity for the cart totals: counts of cart and favourite items, the full price, and the
 * promo code with its price.
 */
package com.melranor.screens.cart.item;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Cart totals kept in a single row. Columns match the CartInfo table of AppDatabase_Impl.
 * priceWithPromo of 0 or less means no promo price applies.
 */
@Entity
public class CartInfo {

    /**
     * With autoGenerate, a key of 0 counts as unset on insert, so Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int key;
    private double totalPrice;
    private int countCart;
    private int countFavourites;
    private double priceWithPromo;
    /**
     * The only column allowed to be null.
     */
    @Nullable
    private String promo;

    /**
     * Room builds rows through this constructor, whose parameter names match the fields; the
     * getters and setters give it access to each column.
     */
    public CartInfo(int key, double totalPrice, int countCart, int countFavourites, double priceWithPromo, @Nullable String promo) {
        this.key = key;
        this.totalPrice = totalPrice;
        this.countCart = countCart;
        this.countFavourites = countFavourites;
        this.priceWithPromo = priceWithPromo;
        this.promo = promo;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getCountCart() {
        return countCart;
    }

    public void setCountCart(int countCart) {
        this.countCart = countCart;
    }

    public int getCountFavourites() {
        return countFavourites;
    }

    public void setCountFavourites(int countFavourites) {
        this.countFavourites = countFavourites;
    }

    public double getPriceWithPromo() {
        return priceWithPromo;
    }

    public void setPriceWithPromo(double priceWithPromo) {
        this.priceWithPromo = priceWithPromo;
    }

    @Nullable
    public String getPromo() {
        return promo;
    }

    public void setPromo(@Nullable String promo) {
        this.promo = promo;
    }
}
