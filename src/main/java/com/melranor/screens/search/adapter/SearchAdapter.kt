/*
 * Shows search suggestions in a RecyclerView, using one row layout and holder class per kind of
 * item. The view type is the PredictionType ordinal. onCreateViewHolder turns it back into the
 * enum and inflates the matching layout, and onBindViewHolder casts the holder to the class
 * created for that type. submitList drops untyped items first, so the -1 type never reaches the
 * ordinal lookup. A DiffUtil callback treats rows of one type as the same item and rebinds them
 * when their text or id differs.
 */
package com.melranor.screens.search.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.melranor.api.serializable_items.search.PredictionItem
import com.melranor.api.serializable_items.search.PredictionType
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.search.SearchCallback
import com.melranor.screens.search.adapter.holders.BaseSearchHolder
import com.melranor.screens.search.adapter.holders.ClearSearchHolder
import com.melranor.screens.search.adapter.holders.ProductHolder
import com.melranor.screens.search.adapter.holders.SearchHolder
import com.melranor.screens.search.adapter.holders.TotalSearchHolder
import com.melranor7589.app.R

class SearchAdapter(
    private val callback: SearchCallback,
    private val configProvider: ConfigProvider
) : androidx.recyclerview.widget.ListAdapter<PredictionItem, BaseSearchHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PredictionItem>() {
            // Only the type is compared. For example, two PREDICTION rows with texts "a" and "b"
            // count as the same item with different contents, so the row is rebound in place
            // rather than removed and inserted.
            override fun areItemsTheSame(oldPred: PredictionItem, newPred: PredictionItem): Boolean {
                return oldPred.type == newPred.type
            }

            // Same content if either the non-null text or the non-null id matches
            override fun areContentsTheSame(
                oldPred: PredictionItem,
                newPred: PredictionItem
            ): Boolean {
                return (oldPred.data?.text != null && oldPred.data?.text == newPred.data?.text)
                    || (oldPred.data?.id != null && oldPred.data?.id == newPred.data?.id)
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the adapter, and this one instance
     * is handed to every ProductHolder.
     */
    private val handler = Handler()

    override fun getItemViewType(position: Int): Int {
        // Returns -1 for a null type. submitList filters such items out, so getType never receives
        // it.
        return getItem(position).type?.ordinal ?: -1
    }

    // Items without a type have no view, so they are dropped
    override fun submitList(list: MutableList<PredictionItem>?) {
        // filter builds a new list, so the caller's list is left unchanged. The differ also gets a
        // fresh instance on every call, which it needs because it skips a list identical by
        // reference.
        super.submitList(list?.filter { it.type != null }?.toMutableList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSearchHolder {
        // This when is exhaustive over PredictionType, so a new enum value needs a branch here and
        // in onBindViewHolder.
        return when (getType(viewType)) {
            PredictionType.SEPARATOR -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_search_separator,
                    parent,
                    false
                )
                // A plain BaseSearchHolder. SEPARATOR has no case in onBindViewHolder, so it falls
                // to the empty else and is never bound.
                BaseSearchHolder(view)
            }
            PredictionType.TITLE_WITH_DELETE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_search_title_with_delete,
                    parent,
                    false
                )
                ClearSearchHolder(view)
            }
            PredictionType.TOTAL_RESULTS -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_search_total,
                    parent,
                    false
                )
                TotalSearchHolder(view)
            }
            PredictionType.PRODUCT -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_product_search,
                    parent,
                    false
                )
                ProductHolder(view)
            }
            // These four types share holder_search and SearchHolder, so the same grouping in
            // onBindViewHolder can cast safely.
            PredictionType.REQUEST, PredictionType.PREDICTION, PredictionType.TITLE, PredictionType.TYPO -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_search,
                    parent,
                    false
                )
                SearchHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseSearchHolder, position: Int) {
        val predictionItem = getItem(position)
        // Each cast below holds only while the type groups match those in onCreateViewHolder. A
        // mismatch throws ClassCastException at bind time.
        predictionItem.type?.let { predictionType ->
            when (predictionType) {
                PredictionType.REQUEST, PredictionType.PREDICTION, PredictionType.TITLE, PredictionType.TYPO -> {
                    (holder as SearchHolder).bind(predictionItem, callback)
                }
                PredictionType.PRODUCT -> {
                    (holder as ProductHolder).bind(predictionItem, configProvider, handler)
                }
                PredictionType.TITLE_WITH_DELETE -> {
                    (holder as ClearSearchHolder).bind(callback)
                }
                PredictionType.TOTAL_RESULTS -> {
                    (holder as TotalSearchHolder).bind(predictionItem, callback)
                }
                else -> {
                }
            }
        }
    }

    /**
     * values() allocates a new array on each call. An ordinal outside its range, such as -1, would
     * throw ArrayIndexOutOfBoundsException.
     */
    private fun getType(ordinal: Int) = PredictionType.values()[ordinal]
}
