/*
 * Represents a shop entry read from JSON through Gson, and turns its raw lists into display
 * values. Fields with defaults hold the parsed data, and the private fields are reached only
 * through getters. The text builders format characteristics and modifications into plain or
 * colored text. getPrice either returns a stored price or builds one from cost and marketing.
 */
package com.melranor.api.serializable_items.shop_item

import android.content.Context
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.google.gson.annotations.SerializedName
import com.melranor.api.responses.BaseResponseItem
import com.melranor.ext.getColorExt
import com.melranor7589.app.R

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties, so any property added
 * there is carried across a Parcel too.
 */
@Parcelize
data class ShopItem(@SerializedName("id")
                    private val id: String = "",
                    @SerializedName("title")
                    private val title: String = "",
                    @SerializedName("url")
                    val url: String? = null,
                    @SerializedName("image")
                    val image: String? = null,
                    @SerializedName("images")
                    private val images: List<ItemIcon>? = null,
                    @SerializedName("extra")
                    val extra: ShopItemExtra? = null,
                    @SerializedName("characteristics_edit")
                    private val characteristicsEdit: List<Characteristic>? = null,
                    @SerializedName("media")
                    val media: List<Media>? = null,
                    @SerializedName("modifications")
                    val modifications: List<Modification> = listOf(),
                    @SerializedName("has_modifications")
                    val hasModifications: Boolean = false,
                    @SerializedName("description")
                    val description: String = "",
                    @SerializedName("cost")
                    val cost: Double = 0.0,
                    @SerializedName("marketing")
                    private val marketing: List<Marketing>? = null,
                    @SerializedName("icon")
                    val icon: ItemIcon? = null,
                    @SerializedName("group_base_id")
                    val parentId: String? = null,
                    @SerializedName("saleTags")
                    private val tags: List<Tag>? = null,
                    private val prc: Price? = null,
                    @SerializedName("hasBalance")
                    private val hasBalance: Boolean = false
) : BaseResponseItem(),
        Parcelable {

    fun getUrlsForImages(): Array<String>{
        // Takes the defaultIcon of each image in order, and gives an empty array when images is
        // null.
        return images?.map { it.defaultIcon }?.toTypedArray()
                ?: arrayOf()
    }

    fun getId() = id
    fun getTitle() = title
    fun getCharacteristicsString(): String{
        val builder = StringBuilder()
        characteristicsEdit?.forEachIndexed { i, characteristic ->
            builder.append(characteristic.title)
            builder.append(": ")
            builder.append(characteristic.value)
            // The separator goes only between entries, so two characteristics give "Color:
            // red\nSize: M" with no trailing newline.
            if (i != characteristicsEdit.size - 1) {
                builder.append("\n")
            }
        }
        return builder.toString()
    }

    fun getModificationString(): String{
        val builder = StringBuilder()
        // Unlike the characteristics text, every value including the last one is followed by a
        // newline, and no modifications gives an empty string.
        modifications.forEach{ builder.append(it.currentValue).append('\n')}
        return builder.toString()
    }

    fun getCharacteristicsSpan(context: Context?): Spannable{
        val builder = SpannableStringBuilder()
        characteristicsEdit?.forEachIndexed { i, characteristic ->
            val string = SpannableString("${characteristic.title}: ")
            // With a null context the labels are still added, just without the color span.
            context?.let {
                // The span covers the title and its ": " but not the value appended after it.
                string.setSpan(ForegroundColorSpan(it.getColorExt(R.color.secondary_text_color)), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            builder.append(string)
            builder.append(characteristic.value)
            if (i != characteristicsEdit.size - 1) {
                // A double newline leaves a blank line between entries and none after the last
                // one.
                builder.append("\n\n")
            }
        }
        // The builder itself is returned, since SpannableStringBuilder implements Spannable.
        return builder
    }

    fun getHasBalance() = hasBalance
    fun getTags() = tags
    fun getImages() = images

    // False both when the list is null and when it is empty.
    fun hasCharacteristics() = !characteristicsEdit.isNullOrEmpty()
    fun getMarketing() = marketing

    // Without an explicit price, one is built from cost and the first marketing entry
    fun getPrice(): Price{
        // A stored price wins, and the same instance is returned rather than a new Price.
        if (prc != null) return prc
        val price = Price()
        if (marketing.isNullOrEmpty()) price.cost = cost
        else{
            val marketing = marketing[0]
            price.oldCost = cost
            // The key is the enum name in lower case, so with cost 100 and lower_to 80 the result
            // is oldCost 100 and cost 80; a missing key gives cost 0.0.
            price.cost = marketing.data[Marketing.DataType.LOWER_TO.name.toLowerCase()] ?: 0.0
        }
        return price
    }

    override fun describeContents(): Int {
        // Zero, as the standard Parcelable flag for content with no special objects such as file
        // descriptors.
        return 0
    }
}
