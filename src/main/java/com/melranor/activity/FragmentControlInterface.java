/*
 * Declares the callbacks a fragment uses to drive its host screen: title, a header image with a
 * background colour, a filter bar tied to a fragment and FilterData, sorting and filter-count
 * indicators, and a bottom bar with promo apply and reset lambdas.
 */
package com.melranor.activity;

import androidx.fragment.app.Fragment;

import com.melranor.screens.product.items.FilterData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface FragmentControlInterface {
    void onShowTitle(String title);

    void onHideTitle();

    void onShowImage();

    void onHideImage();

    void onSetImage(String imageUrl, String backgroundColor);

    void onShowFilterBar();

    void onHideFilterBar();

    void onSetFilterBar(Fragment filterInterface, FilterData options);

    void onShowFilterBar(Fragment filterInterface, FilterData options);

    String getPromoString();

    void onUpdateSortingTitle(int sorting);

    void onUpdateFilterBadge(int filters);

    void onShowBottomBar(Function0<Unit> onApplyPromo, Function0<Unit> onResetPromo);

    void onHideBottomBar();
}
