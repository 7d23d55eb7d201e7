/*
 * Feeds the product pager one ProductFragment per id, built from that id's bundle. Only the page
 * on screen is resumed, under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.melranor.screens.product

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One ProductFragment page per product id.
 */
class ProductsPagerAdapter(fm: FragmentManager, private val ids: List<String?>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = ids.size

    override fun getItem(position: Int): Fragment =
        ProductFragment.newInstance(ProductFragment.fragmentBundle(ids[position]))
}
