package com.melranor.custom_views.viewpagers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.melranor.GlideApp
import com.melranor.configModel.modelItems.StartScreen
import com.melranor.screens.start.StartScreenListener
import com.melranor7589.app.R

/**
 * One page per start screen. The button of an info page goes to the next page (the last one ends
 * the start pages); a location or region page asks for the location or the region.
 */
class StartScreensPagerAdapter(
    private val list: List<StartScreen>,
    private val listener: StartScreenListener
) : PagerAdapter() {

    override fun getCount(): Int = list.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val screen = list[position]
        val isTheLast = position == list.size - 1
        val view = LayoutInflater.from(container.context).inflate(R.layout.view_start_screen, container, false)
        view.findViewById<TextView>(R.id.startTitle).text = screen.title
        view.findViewById<TextView>(R.id.startText).text = screen.text
        val image = view.findViewById<ImageView>(R.id.startImage)
        if (screen.image.isNullOrEmpty()) image.visibility = View.GONE
        else GlideApp.with(image).load(screen.image).into(image)
        val button = view.findViewById<Button>(R.id.startButton)
        button.text = screen.button
            ?: container.context.getString(if (isTheLast) R.string.start_screens_finish else R.string.start_screens_next)
        button.setOnClickListener {
            when (screen.type) {
                StartScreen.Type.LOCATION -> listener.onAskLocationPermissions(isTheLast)
                StartScreen.Type.REGION -> listener.onAskRegions(isTheLast)
                else -> if (isTheLast) listener.onFinishScreens() else listener.onNextScreen(position)
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * A location or region page is done once a region is chosen: the pager moves on (after the
     * last page the start flow ends by itself).
     */
    fun changeRegionScreen(position: Int) {
        val type = list.getOrNull(position)?.type
        if ((type == StartScreen.Type.LOCATION || type == StartScreen.Type.REGION) && position < list.size - 1) {
            listener.onNextScreen(position)
        }
    }
}
