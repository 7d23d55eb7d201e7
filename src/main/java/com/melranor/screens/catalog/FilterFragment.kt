/*
 * Lets the user edit the filters of one catalog listing, held in a FilterData read from the
 * fragment arguments. onViewCreated fills the views from that object: the server's price bounds,
 * the user's saved minimum and maximum, the discount switch, and one titled ChipGroup per
 * attribute filter, tagged with the filter id. Apply gathers the typed prices, the switch and the
 * checked chips through chosenValues(). Reset passes blanks, false and null instead. Both go
 * through apply(), which writes into the same FilterData instance that was read from the arguments
 * and then leaves the screen through the router.
 */
package com.melranor.screens.catalog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.melranor.ReferenceApplication
import com.melranor.api.serializable_items.shop_category.PriceRange
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.product.items.FilterData
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_filter.*

/**
 * Edits the price range, the discount switch and the attribute filters of a listing. Apply (or
 * reset) writes them into
 * the listing's own FilterData, marks it to be applied and goes back; the catalog then stores the
 * filters and reloads.
 */
class FilterFragment : InjectAbstractFragment() {

    // Injected in onCreate, before onViewCreated uses it to format the price bounds.
    @Inject
    lateinit var configProvider: ConfigProvider

    // Null when the arguments carry no FilterData; every view then starts empty, and Apply only
    // closes the screen.
    private var filterData: FilterData? = null

    override fun getLayoutRes(): Int = R.layout.fragment_filter

    override fun getTitle(): String? = getString(R.string.filters)

    override fun showHomeInToolbar(): Boolean = true

    override fun hideBottomNavigationView(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run first, because configProvider is a lateinit field that onViewCreated
        // reads.
        ReferenceApplication.getInstance().injector.inject(this)
        // The safe cast gives null both when the key is missing and when it holds another type.
        filterData = arguments?.getSerializable(ARG_FILTER_DATA) as? FilterData
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val range = filterData?.priceRange
        // The caption appears only when both server bounds are known; for example min 100 and max
        // 500 are each formatted as sums into the price_range string, and otherwise the text is
        // cleared.
        priceRangeTextView.text = if (range?.min != null && range.max != null) getString(R.string.price_range,
            CurrencyUtil.getFormattedSum(configProvider, range.min), CurrencyUtil.getFormattedSum(configProvider, range.max)) else null
        minPriceEditText.setText(range?.userMin)
        maxPriceEditText.setText(range?.userMax)
        discountSwitch.isChecked = filterData?.isHasDiscount == true
        // The switch is also shown when it is already on, even if the listing offers no discount,
        // so a saved discount filter can still be turned off.
        discountSwitch.visibility = if (filterData?.isDiscountAvailable == true || discountSwitch.isChecked) View.VISIBLE else View.GONE
        filterData?.filters.orEmpty().forEach { filter ->
            attributesLayout.addView(TextView(context).apply { text = filter.title })
            // The filter id in the tag is how chosenValues maps each group back to its filter.
            val group = ChipGroup(context).apply { tag = filter.id }
            filter.values.orEmpty().forEach { value ->
                group.addView((layoutInflater.inflate(R.layout.view_chip_choice, group, false) as Chip).apply {
                    text = value
                    // A chip starts checked when the saved filterings list its value under this
                    // filter's id.
                    isChecked = filterData?.filterings?.get(filter.id)?.contains(value) == true
                })
            }
            attributesLayout.addView(group)
        }
        applyButton.setOnClickListener {
            apply(minPriceEditText.text.toString(), maxPriceEditText.text.toString(), discountSwitch.isChecked, chosenValues())
        }
        // Blank strings become null in apply, so reset clears both price bounds, the discount and
        // every attribute filter.
        resetButton.setOnClickListener { apply("", "", false, null) }
    }

    /** The checked values by filter id; filters with none are left out, and none at all gives null. */
    private fun chosenValues(): Map<String, List<String>>? {
        // LinkedHashMap keeps the filters in the order their groups appear on screen.
        val chosen = LinkedHashMap<String, List<String>>()
        for (i in 0 until attributesLayout.childCount) {
            // The layout also holds the title TextViews, which are skipped here.
            val group = attributesLayout.getChildAt(i) as? ChipGroup ?: continue
            val values = (0 until group.childCount).map { group.getChildAt(it) as Chip }.filter { it.isChecked }.map { it.text.toString() }
            // For example, a group tagged "color" with red and blue checked gives the entry
            // "color" to [red, blue].
            if (values.isNotEmpty()) chosen[group.tag as String] = values
        }
        return chosen.ifEmpty { null }
    }

    private fun apply(min: String, max: String, hasDiscount: Boolean, filterings: Map<String, List<String>>?) {
        filterData?.let {
            // Creates an empty PriceRange when the listing had none, so that typed bounds are
            // still kept.
            val range = it.priceRange ?: PriceRange().also { created -> it.priceRange = created }
            // The text is trimmed first, so " 150 " is stored as "150" and a blank field as null.
            range.userMin = min.trim().ifEmpty { null }
            range.userMax = max.trim().ifEmpty { null }
            it.isHasDiscount = hasDiscount
            it.filterings = filterings
            it.isApplyFilters = true
        }
        // The screen is closed even when filterData is null, in which case nothing is applied.
        ReferenceApplication.getInstance().router.exit()
    }

    companion object {
        private const val ARG_FILTER_DATA = "filter data"

        fun newInstance(args: Bundle?): FilterFragment = FilterFragment().apply { arguments = args }

        /**
         * A null FilterData can be stored; onCreate then reads null back.
         */
        fun fragmentBundle(filterData: FilterData?): Bundle = Bundle().apply { putSerializable(ARG_FILTER_DATA, filterData) }
    }
}
