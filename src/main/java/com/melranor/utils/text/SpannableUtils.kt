/*
 * Builds CharSequences, each carrying one span. All templates share the "{1}" marker.
 */
package com.melranor.utils.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

/**
 * Styled texts. Templates mark the place of the inserted value or image with {1}.
 */
object SpannableUtils {
    private const val PLACE = "{1}"

    /**
     * The value replaces {1} in bold.
     */
    fun placeString(template: String, value: String?): CharSequence {
        val index = template.indexOf(PLACE)
        // Without a marker the template comes back unchanged; with a null value every marker is
        // removed, so "Total {1}" becomes "Total ".
        if (index < 0 || value == null) return template.replace(PLACE, value.orEmpty())
        // Only the first marker is replaced and bolded: "Hi {1}!" with "Ann" gives "Hi Ann!", bold
        // from 3 to 6.
        return SpannableStringBuilder(template).replace(index, index + PLACE.length, value).apply {
            setSpan(StyleSpan(Typeface.BOLD), index, index + value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The icon is drawn in place of {1}, at the text size.
     */
    fun placeImage(text: String, icon: Drawable?): CharSequence {
        val index = text.indexOf(PLACE)
        // Without an icon every marker is removed from the text.
        if (index < 0 || icon == null) return text.replace(PLACE, "")
        // The height is clamped to 1..48 pixels and the icon made square: 96 becomes 48, and 0
        // becomes 1.
        val size = icon.intrinsicHeight.coerceAtMost(48).coerceAtLeast(1)
        icon.setBounds(0, 0, size, size)
        return SpannableString(text).apply {
            // The three marker characters stay in the text but are drawn as the icon; only the
            // first marker is covered.
            setSpan(ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), index, index + PLACE.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun strikethroughString(text: String?): CharSequence = span(text.orEmpty(), StrikethroughSpan())

    fun underlineString(text: String): CharSequence = span(text, UnderlineSpan())

    /**
     * "first<separator>second" with second in bold.
     */
    fun stringWithSecondBoldPart(first: String?, second: String?, separator: Char): CharSequence {
        // The bold part starts after the one separator character: "a", "b" and ':' give "a:b",
        // bold from 2 to 3.
        val start = first.orEmpty().length + 1
        return SpannableString(first.orEmpty() + separator + second.orEmpty()).apply {
            setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The span covers the whole text.
     */
    private fun span(text: String, what: Any): CharSequence =
        SpannableString(text).apply { setSpan(what, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
