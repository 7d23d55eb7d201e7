/*
 * Builds the main screen: an optional CardsSliderFragment in cardsContainer above a LinearLayout
 * of blocks from MainViewModel. Injection in onCreate comes before onViewCreated reads
 * configProvider. Each emission of blocks clears and reinflates every holder_block row.
 */
package com.melranor.screens.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.actions.ItemActionClickListener
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.main.components.MainViewModel
import com.melranor.screens.main.item.BaseBlock
import com.melranor7589.app.R
import javax.inject.Inject

/**
 * The main screen: the loyalty cards (when a cabinet is configured and the bonus card is on) above
 * the blocks of the config's "screens.main".
 */
class LaunchFragment : InjectAbstractFragment() {

    companion object {
        private const val ARG_ON_START = "is on start"

        fun fragmentBundle(isOnStart: Boolean): Bundle = Bundle().apply {
            putBoolean(ARG_ON_START, isOnStart)
        }

        fun newInstance(args: Bundle?) = LaunchFragment().apply { arguments = args }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    private val handler = Handler()

    override fun getLayoutRes(): Int = R.layout.fragment_launch

    override fun getTitle(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child is added only when the config turns the bonus card on, a cabinet exists and no
        // card fragment is already there. The last check keeps a child restored after recreation
        // from being replaced.
        if (configProvider.config.settings.appInfo.showBonusCard
            && ReferenceApplication.getInstance().isCabinetExist
            && childFragmentManager.findFragmentById(R.id.cardsContainer) == null) {
            // commit() is asynchronous, so the card fragment attaches after this method returns.
            childFragmentManager.beginTransaction().replace(R.id.cardsContainer, CardsSliderFragment()).commit()
        }
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
        viewModel.blocks.observe(viewLifecycleOwner, Observer { showBlocks(it ?: emptyList()) })
    }

    private fun showBlocks(blocks: List<BaseBlock>) {
        val layout = view?.findViewById<LinearLayout>(R.id.blocksLayout) ?: return
        layout.removeAllViews()
        for (block in blocks) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.holder_block, layout, false)
            val title = itemView.findViewById<TextView>(R.id.blockTitle)
            val image = itemView.findViewById<ImageView>(R.id.blockImage)
            title.text = block.title
            // A null or empty title hides the title view.
            title.visibility = if (block.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Without an image URL the image is hidden and Glide is not called. Rows are freshly
            // inflated, so no old image needs clearing.
            if (block.imageUrl.isNullOrEmpty()) {
                image.visibility = View.GONE
            } else {
                GlideApp.with(this).load(block.imageUrl).into(image)
            }
            // Blocks without an action stay unclickable. Every listener shares the one handler.
            if (block.action != null) itemView.setOnClickListener(ItemActionClickListener(block.action, handler))
            layout.addView(itemView)
        }
    }
}
