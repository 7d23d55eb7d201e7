/*
 * A quantity stepper for adding an item to a cart, with four buttons on one of two inflated
 * layouts chosen by the stepperType attribute. The count lives in number: setStepperParams seeds
 * it from outside, and the click handlers change it and then call listen(). listen() reports the
 * count to the optional listener, may navigate to the cart screen through the injected router, and
 * recomputes cartStepper. Each constructor injects configProvider and reads appInfo and router
 * before init wires the buttons. appInfo.isStepperMode and style decide whether the count is shown
 * as a plus/minus control or as a single button captioned for adding or going to the cart.
 */
package com.melranor.custom_views

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.melranor.ReferenceApplication
import com.melranor.configModel.ConfigProvider
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.listeners.CartListener
import com.melranor.screens.CiceroneScreens
import com.melranor7589.app.R

import javax.inject.Inject

import ru.terrakok.cicerone.Router

class Stepper : ConstraintLayout {

    companion object {
        /**
         * Values of the stepperType attribute; any value other than BASE_STYLE inflates the
         * compact layout, and updateStyle separately tests the literal 1.
         */
        private const val BASE_STYLE = 0
        private const val CART_STYLE = 3
    }

    private val originalColor: Int = ContextCompat.getColor(context, R.color.price_button_background)
    private val pressedColor: Int = ContextCompat.getColor(context, R.color.price_button_background_secondary)
    private var originalColorSmall: Int? = null
    private lateinit var backView: View
    private var number = 0
    private var listener: OnValueChangeListener? = null

    /**
     * Set by startAnimation and not reset here, so the number button's color change happens at
     * most once per view.
     */
    private var isColorChanged = false
    private var style = BASE_STYLE
    // The setter only rebuilds the button caption; the value itself is not stored
    var cost: String? = null
        set(value) {
            updateCost(value)
            mainButton.text = costString
        }
    private var cartListener: CartListener? = null
    /**
     * listen() reads this before recomputing it, so navigation follows the state from the previous
     * update: with stepper mode off and a count of 0, the first main-button tap makes number 1
     * without navigating, and the next tap navigates.
     */
    private var cartStepper = false

    @Inject
    lateinit var configProvider: ConfigProvider
    private lateinit var appInfo: AppInfo

    private lateinit var router: Router
    private lateinit var mainButton: TextView
    private lateinit var plusButton: TextView
    private lateinit var minusButton: TextView
    private lateinit var numberButton: TextView
    private var costString: String? = context?.getString(R.string.go_to_cart)


    interface OnValueChangeListener {
        fun onValueChange(number: Int, stepper: Stepper)
    }

    constructor(context: Context) : super(context) {
        ReferenceApplication.getInstance().injector.inject(this)
        appInfo = configProvider.config.settings.appInfo
        router = ReferenceApplication.getInstance().router
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ReferenceApplication.getInstance().injector.inject(this)
        appInfo = configProvider.config.settings.appInfo
        router = ReferenceApplication.getInstance().router
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ReferenceApplication.getInstance().injector.inject(this)
        appInfo = configProvider.config.settings.appInfo
        router = ReferenceApplication.getInstance().router
        init(attrs)
    }

    fun setOnValueChangeListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }

    fun setCartListener(cartListener: CartListener?) {
        this.cartListener = cartListener
    }

    /**
     * Redraws without animation and without notifying the listener or navigating.
     */
    fun setStepperParams(number: Int) {
        this.number = number
        updateState()
        openStepper()
    }

    private fun init(attrs: AttributeSet?) {
        val view: View
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs, com.melranor.reference.R.styleable.Stepper, 0, 0)
            try {
                // Without attributes the style stays BASE_STYLE.
                style = a.getInteger(com.melranor.reference.R.styleable.Stepper_stepperType, BASE_STYLE)
            } finally {
                a.recycle()
            }
        }
        // BASE_STYLE gets the large layout, whose number button carries the two-line caption from
        // numberText.
        if (style == BASE_STYLE) {
            view = LayoutInflater.from(context).inflate(R.layout.view_stepper_big, this, true)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_stepper, this, true)
        }


        backView = view.findViewById(R.id.stepper_back)
        numberButton = view.findViewById(R.id.stepper_number_button)
        mainButton = view.findViewById(R.id.stepper_main_button)
        plusButton = view.findViewById(R.id.stepper_plus_button)
        minusButton = view.findViewById(R.id.stepper_minus_button)
        mainButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Only a count of 0 is raised to 1 and shown animated; at any other count the tap
                // just reports the current count.
                if (number == 0) {
                    number++
                    openStepper(true)
                }
                listen()
            }
        })
        plusButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Only the caption is refreshed here; the visibility and colors set by openStepper
                // stay as they are.
                number++
                numberButton.text = numberText()
                listen()
            }
        })
        minusButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Redraws through openStepper, so reaching 0 brings the main button back with the
                // cost caption in the simple mode.
                number--
                openStepper()
                listen()
            }
        })
        numberButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Only the large layout treats a tap on the count as going to the cart.
                if (style == BASE_STYLE) {
                    goToCart()
                }
            }
        })
        updateStyle()
    }

    private fun updateStyle() {
        // Style 1 keeps the colors from its layout; every other style gets the stepper_back
        // drawable and the price text color.
        if (style != 1) {
            val color = ContextCompat.getColor(context!!, R.color.price_button_text_color)
            setBordersAndTextColor(color, ContextCompat.getColor(context!!, R.color.price_button_background))
        }
    }

    private fun setBordersAndTextColor(color: Int, backColor: Int?) {
        if (backColor == null) {
            return
        }
        // A fresh drawable from the resource, which setFullColor later mutates and recolors.
        backView.background = resources.getDrawable(R.drawable.stepper_back)
        setTextColor(color)
    }

    private fun setTextColor(color: Int) {
        numberButton.setTextColor(color)
        plusButton.setTextColor(color)
        minusButton.setTextColor(color)
        mainButton.setTextColor(color)
    }

    /**
     * Order matters: the listener sees the new count first, then navigation uses the old
     * cartStepper, and only then is cartStepper recomputed.
     */
    private fun listen() {
        if (listener != null) {
            listener!!.onValueChange(number, this)
        }
        if (cartStepper) {
            goToCart()
        }
        updateState()
    }

    private fun updateState() {
        cartStepper = !appInfo.isStepperMode && number > 0
    }

    private fun goToCart() {
        router.navigateTo(CiceroneScreens.CartScreen())
        cartListener?.onCartSelected()
    }

    private fun openStepper(isAnimate: Boolean = false) {
        // The expanded plus/minus form is used in stepper mode or for CART_STYLE; otherwise only
        // the main button's caption changes.
        if (appInfo.isStepperMode || style == CART_STYLE) {
            openStepperSimple(isAnimate)
        } else {
            openStepperInCartMode()
        }
    }

    private fun openStepperSimple(isAnimate: Boolean) {
        if (number > 0) {
            mainButton.visibility = GONE
            numberButton.visibility = VISIBLE
            numberButton.text = numberText()
            plusButton.visibility = VISIBLE
            minusButton.visibility = VISIBLE
            startAnimation(isAnimate)

            setFullColor(pressedColor)
        } else {
            numberButton.visibility = GONE
            mainButton.text = costString
            mainButton.visibility = VISIBLE
            plusButton.visibility = INVISIBLE
            minusButton.visibility = INVISIBLE
            setFullColor(originalColorSmall)
        }
    }

    /**
     * For BASE_STYLE with a count of 3 the text is the uppercased added_to_cart string, 3 and the
     * uppercased item string, then a newline and the move string; index is taken after the
     * newline, so only that second line is drawn at 80% size.
     */
    private fun numberText(): CharSequence {
        return if (style != BASE_STYLE) {
            number.toString()
        } else {
            val builder = StringBuilder()
            builder.append(context?.getString(R.string.added_to_cart)?.toUpperCase())
            builder.append(' ')
            builder.append(number)
            builder.append(' ')
            builder.append(context?.getString(R.string.item)?.toUpperCase())
            builder.append('\n')
            val index = builder.length
            builder.append(context?.getString(R.string.move))
            val result = SpannableString(builder.toString())
            result.setSpan(RelativeSizeSpan(0.8f), index, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            result
        }
    }

    private fun startAnimation(isAnimate: Boolean) {

        // Only BASE_STYLE changes the number button's background: a one-second ARGB fade from
        // originalColor to pressedColor when animated, an immediate set otherwise.
        if (style == BASE_STYLE && isAnimate) {
            if (!isColorChanged) {
                val anim = ObjectAnimator.ofInt(numberButton, "backgroundColor", originalColor, pressedColor)
                        .setDuration(1000)
                anim.setEvaluator(ArgbEvaluator())
                anim.start()
            }
        } else if (style == BASE_STYLE) {
            if (!isColorChanged) {
                numberButton.setBackgroundColor(pressedColor)
            }
        }
        isColorChanged = true
    }

    private fun setFullColor(color: Int?) {
        // mutate() keeps the color to this view; drawables from one resource share their state.
        val drawable = backView.background?.mutate() as? GradientDrawable

        // BASE_STYLE, CART_STYLE and a null color all fall back to originalColor; only other
        // styles take the passed color.
        if (color == null || style == BASE_STYLE || style == CART_STYLE) {
            drawable?.setColor(originalColor)
        } else {
            drawable?.setColor(color)
        }
        backView.background = drawable
    }

    /**
     * For BASE_STYLE with a cost the caption becomes the go_to_cart string, the filled_bullet
     * string and the cost; in any other case it is the go_to_cart string alone.
     */
    private fun updateCost(cost: String?) {
        val builder = StringBuilder()
        context?.getString(R.string.go_to_cart)?.let { builder.append(it) }
        if (style == BASE_STYLE && cost != null) {
            builder.append(context?.getString(R.string.filled_bullet))
            builder.append(cost)
        }

        costString = builder.toString()
    }

    /**
     * Only the caption reflects the count here: go_to_cart once it is above 0, add_to_cart at 0 or
     * below.
     */
    private fun openStepperInCartMode() {
        if (number > 0) {
            mainButton.setText(context?.getString(R.string.go_to_cart))
        } else {
            mainButton.setText(context?.getString(R.string.add_to_cart))
        }
    }
}
