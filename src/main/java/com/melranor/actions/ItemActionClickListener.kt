/*
 * Click listener that runs one fixed Action when a view is tapped, optionally after a delay posted
 * through a Handler. Promo actions are handled here by writing the promo text to the injected
 * CatalogRepository and confirming with a dialog. Every other type is forwarded to ActionHandler
 * with the view's context.
 */
package com.melranor.actions

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melranor.ReferenceApplication
import com.melranor.screens.catalog.components.CatalogRepository
import com.melranor.utils.Logger
import com.melranor.utils.text.RippleAnimationUtils
import com.melranor7589.app.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ItemActionClickListener(private val action: Action?,
                              private val handler: Handler? = null) : View.OnClickListener {

    @Inject
    lateinit var catalogRepository: CatalogRepository

    /**
     * Injection is requested in init, before the listener can receive any click that would reach
     * applyPromo.
     */
    init {
      ReferenceApplication.getInstance()
        .injector.inject(this)
    }

    /**
     * A null action makes the click a no-op.
     */
    override fun onClick(view: View) {
        action?.let {
            if (handler != null) {
                RippleAnimationUtils.delayClick(handler, Runnable{ handleAction(it, view.context) })
            } else {
                handleAction(it, view.context)
            }
        }
    }

    companion object {
        private const val TAG = "ItemActionClickListener"
    }

    private fun handleAction(action: Action, context: Context?) {
        if (action.type == ActionType.applyPromo) {
            applyPromo(action.param, context)
        } else {
            ActionHandler.handleAction(action, context)
        }
    }

    /**
     * changePromoText runs on the io scheduler, and the success dialog appears on the main thread
     * only after it completes. A failure is logged, and no dialog is shown.
     */
    private fun applyPromo(promo: String?, context: Context?) {
        Completable.fromAction{ catalogRepository.changePromoText(promo) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { showAlert(context) }
                .subscribe({}, { Logger.e(TAG, it.message) })
    }

    private fun showAlert(context: Context?) {
        if (context == null) return
        AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.promo_success))
                .setPositiveButton(context.getString(R.string.ok), null)
                .show()
    }
}
