/*
 * Searches places while the user types and hands the picked prediction back to checkout. The
 * arguments come from fragmentBundle. They give the title and the place filter type, whether the
 * map button shows, and whether bottom navigation is hidden. Each text change disposes the running
 * lookup and starts a new one on the io scheduler. Results are delivered on the main thread and
 * drawn by showPlacePredictions, the helper also used by the map picker. A tap stores the
 * prediction and exits.
 */
package com.melranor.screens.region

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.Places
import com.melranor.ReferenceApplication
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.checkout.CheckoutData
import com.melranor.utils.Logger
import com.melranor7589.app.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_search_region.*
import kotlinx.android.synthetic.main.holder_list_item.view.*

/**
 * Places search for the checkout city (or, isAddress, the delivery address); the pick is stored in
 * CheckoutData, which checkout resolves when it shows again. Not injected.
 */
class SearchRegionFragment : InjectAbstractFragment() {

    companion object {
        private const val TAG = "SearchRegionFragment"
        /**
         * These keys are shared by fragmentBundle and every reader below; renaming one side breaks
         * the other silently, since missing keys just yield defaults.
         */
        private const val ARG_FILTER_TYPE = "filterType"
        private const val ARG_ADDRESS = "isAddress"
        private const val ARG_TITLE = "title"
        private const val ARG_HIDE_BOTTOM = "hideBottomNavigation"

        fun fragmentBundle(filterType: Int, isAddress: Boolean, title: String, hideBottomNavigation: Boolean): Bundle =
            Bundle().apply {
                putInt(ARG_FILTER_TYPE, filterType)
                putBoolean(ARG_ADDRESS, isAddress)
                putString(ARG_TITLE, title)
                putBoolean(ARG_HIDE_BOTTOM, hideBottomNavigation)
            }

        /**
         * Arguments may be null; then the title is null, the filter type is 0, and isAddress and
         * hideBottomNavigation are false.
         */
        fun newInstance(args: Bundle?) = SearchRegionFragment().apply { arguments = args }
    }

    // The lookup in flight; disposed before a new one starts and when the view is destroyed, so a
    // late result never reaches a dead view.
    private var search: Disposable? = null

    // getBoolean already gives false for a missing key; the elvis covers absent arguments.
    private val isAddress: Boolean get() = arguments?.getBoolean(ARG_ADDRESS) ?: false

    override fun getLayoutRes(): Int = R.layout.fragment_search_region

    override fun getTitle(): String? = arguments?.getString(ARG_TITLE)

    override fun showHomeInToolbar(): Boolean = true

    override fun hideBottomNavigationView(): Boolean = arguments?.getBoolean(ARG_HIDE_BOTTOM) ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapButton.visibility = if (isAddress) View.VISIBLE else View.GONE
        mapButton.setOnClickListener {
            // Pushes the map on top of this screen; the map returns straight to checkout with
            // backTo.
            ReferenceApplication.getInstance().router.navigateTo(CiceroneScreens.RegionPickerScreen())
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            // Every edit restarts the search, including one that empties the field; typing "abc"
            // starts three lookups, and the first two are disposed.
            override fun afterTextChanged(s: Editable?) = search(s?.toString().orEmpty())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    override fun onDestroyView() {
        // Disposed before super so no result is delivered after the view's layouts are gone.
        search?.dispose()
        super.onDestroyView()
    }

    private fun search(text: String) {
        // Disposing drops the previous result, so a slow answer for "ab" cannot overwrite the rows
        // for "abc".
        search?.dispose()
        val client = Places.getGeoDataClient(requireActivity())
        // 0 when no filter type was passed in the arguments.
        val filterType = arguments?.getInt(ARG_FILTER_TYPE) ?: 0
        search = Single.fromCallable<List<AutocompletePrediction>> {
            // Runs on the io scheduler; a null result becomes an empty list, which clears the
            // rows.
            AutocompleteObject.getAutocomplete(client, text, filterType, null).orEmpty()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showPredictions(it) }, { Logger.e(TAG, it.message, it) })
    }

    private fun showPredictions(predictions: List<AutocompletePrediction>) {
        showPlacePredictions(predictionsLayout, predictions) { prediction ->
            (if (isAddress) CheckoutData.addressData else CheckoutData.regionData).autoComplete = prediction
            ReferenceApplication.getInstance().router.exit()
        }
    }
}

/** Lists place predictions as rows of the layout; a tap hands the prediction to onPick. */
fun showPlacePredictions(layout: ViewGroup, predictions: List<AutocompletePrediction>, onPick: (AutocompletePrediction) -> Unit) {
    // Old rows are removed first, so the layout shows only the latest predictions; an empty list
    // leaves it empty.
    layout.removeAllViews()
    for (prediction in predictions) {
        // Inflated with the parent for layout params but not attached; addView attaches it below.
        val itemView = LayoutInflater.from(layout.context).inflate(R.layout.holder_list_item, layout, false)
        // A null character style means the matched part of the text is not highlighted.
        itemView.itemTitle.text = prediction.getPrimaryText(null)
        itemView.itemText.text = prediction.getSecondaryText(null)
        itemView.setOnClickListener { onPick(prediction) }
        layout.addView(itemView)
    }
}
