package com.melranor.screens.catalog.adapter.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.catalog.adapter.CatalogListAdapter
import com.melranor.screens.catalog.item.BaseItem
import com.melranor7589.app.R

/**
 * The related products row: a horizontal list of small cards, hidden while there are none.
 */
class PlaceholderVH(itemView: View, configProvider: ConfigProvider) : BaseVH(itemView) {

    private val adapter = CatalogListAdapter(configProvider)
    private val titleTextView: View = itemView.findViewById(R.id.titleTextView)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)

    init {
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun bind(relatedItems: List<BaseItem>) {
        // The children are hidden rather than the row, so the row takes no height.
        val visibility = if (relatedItems.isEmpty()) View.GONE else View.VISIBLE
        titleTextView.visibility = visibility
        recyclerView.visibility = visibility
        adapter.submitList(ArrayList(relatedItems))
    }
}
