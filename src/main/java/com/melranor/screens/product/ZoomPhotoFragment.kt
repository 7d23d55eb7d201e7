/*
 * Shows the image at the url argument and zooms it by hand. The scale listener and the touch
 * listener share one Matrix and the scale factor. A pinch multiplies both, a drag translates the
 * matrix, and a quick second tap calls resetZoom. applyMatrix pushes the matrix to the view,
 * taking over the fitted matrix first. resetZoom returns to FIT_CENTER, so the next gesture starts
 * from the fitted image again.
 */
package com.melranor.screens.product

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import com.melranor.GlideApp
import com.melranor.screens.InjectAbstractFragment
import com.melranor7589.app.R
import kotlinx.android.synthetic.main.fragment_zoom_photo.*

/**
 * One image that can be pinched to zoom (1x to 5x), dragged, and reset by a double tap.
 */
class ZoomPhotoFragment : InjectAbstractFragment() {

    // Holds the total transform. It is the identity after resetZoom, until applyMatrix folds the
    // fitted matrix into it.
    private val matrix = Matrix()
    // The current zoom relative to the fitted image, kept between 1 and 5 by onScale.
    private var scale = 1f

    override fun getLayoutRes(): Int = R.layout.fragment_zoom_photo

    override fun getTitle(): String? = ""

    override fun showHomeInToolbar(): Boolean = true

    override fun hideBottomNavigationView(): Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zoomImageView.contentDescription = arguments?.getString(ARG_URL)
        GlideApp.with(this).load(arguments?.getString(ARG_URL)).fitCenter().into(zoomImageView)
        val scaleDetector = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The applied factor is cut so the total stays in range. For example, at scale 4 a
                // detector factor of 1.5 would give 6, clamped to 5, so factor = 5 / 4 = 1.25 and
                // scale becomes 5.
                val factor = (scale * detector.scaleFactor).coerceIn(1f, 5f) / scale
                scale *= factor
                // Scaling about the gesture focus keeps the point between the fingers in place.
                matrix.postScale(factor, factor, detector.focusX, detector.focusY)
                applyMatrix()
                return true
            }
        })
        // Dragging moves a zoomed image; a second tap within 300 ms resets the zoom.
        var lastX = 0f
        var lastY = 0f
        var lastDown = 0L
        zoomImageView.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // lastDown starts at 0, so the first tap never counts as a double tap.
                    if (event.eventTime - lastDown < 300) resetZoom()
                    lastDown = event.eventTime
                }
                // Only a one-finger drag outside a pinch on a zoomed image moves it.
                MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1 && scale > 1f) {
                    matrix.postTranslate(event.x - lastX, event.y - lastY)
                    applyMatrix()
                }
            }
            // Updated on every event, including the down event, so the first move of a drag is
            // measured from where the finger landed.
            lastX = event.x
            lastY = event.y
            true
        }
    }

    private fun resetZoom() {
        scale = 1f
        matrix.reset()
        // Back to fitted display; the identity matrix picks up the fitted matrix again on the next
        // applyMatrix.
        zoomImageView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * The zoom starts from the fitted image, so the fitted matrix is taken over on the first gesture.
     */
    private fun applyMatrix() {
        if (zoomImageView.scaleType != ImageView.ScaleType.MATRIX) {
            val fitted = Matrix(zoomImageView.imageMatrix)
            fitted.postConcat(matrix)
            matrix.set(fitted)
            zoomImageView.scaleType = ImageView.ScaleType.MATRIX
        }
        zoomImageView.imageMatrix = matrix
    }

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(args: Bundle?): ZoomPhotoFragment = ZoomPhotoFragment().apply { arguments = args }

        fun fragmentBundle(url: String?): Bundle = Bundle().apply { putString(ARG_URL, url) }
    }
}
