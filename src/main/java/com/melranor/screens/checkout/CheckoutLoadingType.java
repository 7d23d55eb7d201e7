package com.melranor.screens.checkout;

/**
 * OPEN_* only toggle the progress view over the form; LOADING/LOADED also hide and show the form.
 */
public enum CheckoutLoadingType {
    OPEN_LOADING, LOADING, OPEN_LOADED, LOADED
}
