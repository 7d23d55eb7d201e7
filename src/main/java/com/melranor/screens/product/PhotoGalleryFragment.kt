/*
 * Pages through image URLs taken from the arguments; each page is an ImageView built in the
 * adapter and loaded with Glide. The URLs and the barcode flag are read once in onCreate, and the
 * adapter made in onViewCreated reads them. A tap on an image that is not a barcode opens
 * ZoomPhotoFragment with that image's URL.
 */
package com.melranor.screens.product

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.screens.CiceroneScreens
import com.melranor.screens.InjectAbstractFragment
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_photo_gallery.*

/**
 * Full-screen pager of images. A tap opens the zoomable image. For a barcode the single image is
 * shown on white and is not zoomed.
 */
class PhotoGalleryFragment : InjectAbstractFragment() {

    private var urls: Array<String> = arrayOf()
    private var isBarcode = false

    override fun getLayoutRes(): Int = R.layout.fragment_photo_gallery

    override fun getTitle(): String? = ""

    override fun showHomeInToolbar(): Boolean = true

    override fun hideBottomNavigationView(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing URLs give an empty array, so the pager shows no pages instead of failing.
        urls = arguments?.getStringArray(ARG_URLS) ?: arrayOf()
        isBarcode = arguments?.getBoolean(ARG_IS_BARCODE) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(if (isBarcode) Color.WHITE else Color.BLACK)
        galleryViewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            // instantiateItem returns the ImageView itself, so the page object and its view are
            // the same instance.
            override fun isViewFromObject(view: View, item: Any): Boolean = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                imageView.contentDescription = urls[position]
                // fitCenter scales the whole image into the page without cropping.
                GlideApp.with(imageView).load(urls[position]).fitCenter().into(imageView)
                // The listener captures position, so each page opens its own URL.
                if (!isBarcode) imageView.setOnClickListener {
                    ReferenceApplication.getInstance().router
                        .navigateTo(CiceroneScreens.ZoomPhotoScreen(ZoomPhotoFragment.fragmentBundle(urls[position])))
                }
                // The pager leaves adding and removing page views to the adapter: instantiateItem
                // adds the view here, and destroyItem removes that same view.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
    }

    companion object {
        private const val ARG_URLS = "urls"
        private const val ARG_IS_BARCODE = "is barcode"

        fun newInstance(args: Bundle?): PhotoGalleryFragment = PhotoGalleryFragment().apply { arguments = args }

        fun fragmentBundle(urls: Array<String>?, isBarcode: Boolean): Bundle = Bundle().apply {
            // A null array is stored as null, which onCreate reads back as an empty array.
            putStringArray(ARG_URLS, urls)
            putBoolean(ARG_IS_BARCODE, isBarcode)
        }
    }
}
