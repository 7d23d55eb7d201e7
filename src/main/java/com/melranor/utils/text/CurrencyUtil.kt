/*
 * Formats money amounts for display from the configured currency and the device locale, optionally
 * applying a personal discount first. A ruble-specific path is used when the config currency is
 * RUB and the locale country is RU; otherwise a locale currency formatter is used. Both paths fall
 * back to the plain number followed by the raw config currency string when currency lookup throws.
 * String inputs are cleaned and parsed before reaching the Double path.
 */
package com.melranor.utils.text

import com.melranor.activity.components.DiscountObject
import com.melranor.cabinet_api.CabinetApiClient
import com.melranor.configModel.ConfigProvider
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.utils.Logger

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object CurrencyUtil {
    private const val TAG = "CurrencyUtil"

    fun getFormattedSum(
        configProvider: ConfigProvider,
        sum: Double, setDiscount: Boolean = false,
        isCart: Boolean = false
    ): String {
        // Both conditions are needed; config "rub" with a non-RU locale takes the generic currency
        // path.
        if (isRub(configProvider) && Locale.getDefault().country == "RU") {
            return getFormattedSumRub(configProvider, sum, setDiscount, isCart)
        }
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()) as DecimalFormat
        currencyFormat.maximumFractionDigits = 2
        var formatSum = ""
        try {
            // A null config currency makes !! throw and an unknown code makes getInstance throw;
            // both land in the catch fallback.
            currencyFormat.currency = Currency.getInstance(getConfigCurrency(configProvider)!!)
            formatSum = currencyFormat.format(getPrice(setDiscount, sum))
        } catch (ex: Exception) {
            Logger.e(TAG, ex.message)
            val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
            numberFormat.maximumFractionDigits = 2
            formatSum =
                "${numberFormat.format(getPrice(setDiscount, sum))} ${getConfigCurrency(configProvider)}"
        }
        return formatSum
    }

    private fun getFormattedSumRub(
        configProvider: ConfigProvider,
        sum: Double, setDiscount: Boolean = false,
        isCart: Boolean = false
    ): String {
        val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        // Outside the cart, 1234.56 is shown with no fraction digits, as 1235; in the cart it
        // keeps 1234.56.
        numberFormat.maximumFractionDigits = if (isCart) 2 else 0
        var formatSum = ""
        try {
            val currency = Currency.getInstance(getConfigCurrency(configProvider)!!)
            formatSum =
                numberFormat.format(getPrice(setDiscount, sum)) + " " + getCurrencySymbol(configProvider, currency)
        } catch (ex: Exception) {
            Logger.e(TAG, ex.message)
            formatSum =
                "${numberFormat.format(getPrice(setDiscount, sum))} ${getConfigCurrency(configProvider)}"
        }
        return formatSum
    }

    /**
     * Uses the locale's default fraction-digit limits, with no currency and no discount.
     */
    private fun getFormattedSumWithoutSymbol(sum: Double): String {
        val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        return numberFormat.format(sum)
    }

    /**
     * Null input gives "", and unparseable text is logged and also gives "".
     */
    fun getFormattedSumWithoutSymbol(sum: String?): String {
        if (sum == null) {
            return ""
        }
        var formatSum = ""
        try {
            formatSum = getFormattedSumWithoutSymbol(sum.toDouble())
        } catch (ex: Exception) {
            Logger.e(TAG, ex.message)
        }
        return formatSum
    }

    fun getFormattedSum(configProvider: ConfigProvider, sum: String?): String? {
        if (sum == null || sum.isEmpty()) return null
        // Whitespace and commas are both treated as separators and removed: "1 234.50" becomes
        // "1234.50" and parses to 1234.5. Formatting then uses no discount and non-cart rules.
        val formatSum = sum.replace(Regex("\\s+"), "").replace(Regex(","), "")
        return try {
            getFormattedSum(configProvider, formatSum.toDouble())
        } catch (ex: NumberFormatException) {
            Logger.e(TAG, ex.message, ex)
            null
        }
    }

    fun getConfigCurrency(configProvider: ConfigProvider): String? {
        return configProvider.config.settings.appInfo.currency
    }

    private fun getCurrencySymbol(configProvider: ConfigProvider, currency: Currency): String {
        return if (isRub(configProvider)) {
            "\u20BD"
        } else {
            currency.symbol
        }
    }

    private fun isRub(configProvider: ConfigProvider): Boolean {
        val currency = getConfigCurrency(configProvider)
        // Case-insensitive, so "rub" and "Rub" both count.
        return currency?.uppercase(Locale.getDefault()) == "RUB"
    }

    fun getPrice(product: BaseProduct): Double {
        // Discount is requested only for products without an old price.
        return getPrice(!product.hasOldPrice(), product.priceD)
    }

    private fun getPrice(setDiscount: Boolean, sum: Double): Double {
        val discount = DiscountObject.discountValue
        // All three checks must pass; a zero or negative discount leaves the sum unchanged.
        val personalDiscount = setDiscount && CabinetApiClient.getInstance().isAuthorized() && discount > 0
        return if (personalDiscount)
            // discountValue acts as a fraction: sum 1000 with discount 0.1 gives 1000 × 0.9 =
            // 900.0.
            BigDecimal(sum).multiply((BigDecimal(1).subtract(BigDecimal(discount)))).toDouble()
        else
            sum
    }
}
