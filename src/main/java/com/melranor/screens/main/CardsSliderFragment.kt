/*
 * Builds the loyalty cards row from the cabinet LiveData of CardsSliderViewModel, redrawing every
 * card on each emission. onViewCreated observes the profile and then asks for a refresh, which
 * fetches only while signed in, so the stored profile drives the first draw. showCards picks the
 * bonus card or the sign-in card by whether a profile is present and the user is authorized. It
 * then appends the share card from config.loyality. addCard inflates each card as a
 * view_loyalty_card into cardsLayout.
 */
package com.melranor.screens.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.melranor.GlideApp
import com.melranor.ReferenceApplication
import com.melranor.actions.Action
import com.melranor.actions.ActionHandler
import com.melranor.actions.ActionType
import com.melranor.actions.ItemActionClickListener
import com.melranor.cabinet_api.models.response.CabinetProfileResponse
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.InjectAbstractFragment
import com.melranor.screens.main.components.CardsSliderViewModel
import com.melranor7589.app.R
import java.text.DecimalFormat
import javax.inject.Inject

/**
 * Loyalty cards of the main screen, side by side: the bonus card of the signed-in user (name,
 * bonuses, discount, barcode) or a sign-in card, and a share card when the config has a share text.
 */
class CardsSliderFragment : InjectAbstractFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var configProvider: ConfigProvider

    /**
     * Handler of the thread that creates the fragment, passed to ItemActionClickListener for the
     * barcode action.
     */
    private val handler = Handler()

    override fun getLayoutRes(): Int = R.layout.fragment_cards_slider

    override fun getTitle(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReferenceApplication.getInstance().injector.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(CardsSliderViewModel::class.java)
        viewModel.cabinet.observe(viewLifecycleOwner, Observer { showCards(it, viewModel.isAuthorized) })
        viewModel.refresh()
    }

    private fun showCards(cabinet: CabinetProfileResponse?, isAuthorized: Boolean) {
        // Nothing is drawn without a view.
        val layout = view?.findViewById<LinearLayout>(R.id.cardsLayout) ?: return
        layout.removeAllViews()
        val appInfo = configProvider.config.settings.appInfo
        // Authorization is read at draw time, not taken from the emission. A profile still stored
        // after sign-out therefore falls back to the sign-in card.
        if (cabinet != null && isAuthorized) {
            // The "0.##" format keeps at most two decimals and drops trailing zeros: 150.5 shows
            // as 150.5 and 150.0 as 150.
            val format = DecimalFormat("0.##")
            val lines = ArrayList<String>()
            val bonus = cabinet.bonus
            if (appInfo.showBonusBalanceOnCard && bonus != null)
                lines.add(getString(R.string.bonus_balance, format.format(bonus.amount)))
            val discount = cabinet.discount?.value
            if (appInfo.showPersonalDiscountOnCard && discount != null)
                // The value is multiplied by 100 before formatting, so 0.05 shows as 5.
                lines.add(getString(R.string.personal_discount, format.format(discount * 100)))
            // With neither line enabled the card text is empty. A null name falls back to
            // my_account.
            val card = addCard(layout, cabinet.name ?: getString(R.string.my_account), lines.joinToString("\n"))
            val barcodeUrl = cabinet.barcodeUrl
            // The barcode image is shown and made tappable only for a non-empty URL; otherwise it
            // keeps its layout visibility.
            if (!barcodeUrl.isNullOrEmpty()) {
                val image = card.findViewById<ImageView>(R.id.cardImage)
                image.visibility = View.VISIBLE
                GlideApp.with(this).load(barcodeUrl).into(image)
                image.setOnClickListener(ItemActionClickListener(Action(ActionType.openBarcode, barcodeUrl), handler))
            }
            card.setOnClickListener { ActionHandler.openProfile(false) }
        } else {
            addCard(layout, getString(R.string.my_account), getString(R.string.sign_in_for_bonuses))
                .setOnClickListener { ActionHandler.openProfile(false) }
        }
        val loyalty = configProvider.config.loyality
        // The share card needs a non-empty share text. The shared string adds the link after a
        // space only when the link is present, while the card itself shows the text alone.
        if (!loyalty?.shareText.isNullOrEmpty()) {
            val text = listOfNotNull(loyalty?.shareText, loyalty?.shareLink).joinToString(" ")
            val button = addCard(layout, getString(R.string.share_card_title), loyalty?.shareText)
                .findViewById<Button>(R.id.cardButton)
            button.visibility = View.VISIBLE
            button.setOnClickListener { ActionHandler.share(context, text) }
        }
    }

    private fun addCard(layout: LinearLayout, title: String, text: String?): View {
        val card = LayoutInflater.from(context).inflate(R.layout.view_loyalty_card, layout, false)
        card.findViewById<TextView>(R.id.cardTitle).text = title
        card.findViewById<TextView>(R.id.cardText).text = text
        layout.addView(card)
        return card
    }
}
