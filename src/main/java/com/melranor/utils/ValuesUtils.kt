/*
 * Shared helpers for density conversion, the NetworkActivity intent, and share texts and links.
 * Both share paths fill string-resource templates by replacing brace placeholders.
 * getDeepLinkBuilder combines a product link, one such description and app data from the config
 * into a Firebase Dynamic Links builder for the caller to finish.
 */
package com.melranor.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Pair
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melranor.ReferenceApplication
import com.melranor.actions.ActionType
import com.melranor.activity.NetworkActivity
import com.melranor.api.serializable_items.points.PointProperty
import com.melranor.api.serializable_items.shop_item.ShopItem
import com.melranor.configModel.ConfigProvider
import com.melranor.utils.text.CurrencyUtil
import com.melranor7589.app.R

object ValuesUtils {

    /**
     * Convert dp to px.
     *
     * @param dp device independent pixels
     * @return pixels
     */
    fun dpToPx(dp: Int?): Int {
        // A null dp gives 0. The scale is the system display density over the 160 dpi baseline, so
        // 64 dp at 480 dpi gives 64 * 3 = 192 px; it reads system resources, not an activity's
        // configuration.
        if (dp == null) return 0
        val r = Resources.getSystem()
        return Math.round(dp * (r.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()))
    }

    fun networkIntent(context: Context?): Intent =
        Intent(context, NetworkActivity::class.java)

    /**
     * Fills the point share template; a null point or a null field turns its placeholder into an
     * empty string.
     */
    fun getPointShareString(point: PointProperty?): String {
        val list = ArrayList<Pair<String, String?>>()
        list.add(Pair("{title}", point?.title))
        list.add(Pair("{address}", point?.address))
        list.add(Pair("{phone}", point?.phone))
        list.add(Pair("{site}", point?.site))

        val context = ReferenceApplication.getInstance().applicationContext
        var builder = StringBuilder(context.getString(R.string.point_share_template))

        for (pair in list) {
            var index = builder.indexOf(pair.first)
            while (index != -1) {
                val sub = pair.second?.toString() ?: ""
                builder = builder.replace(index, index + pair.first.length, sub)
                // Skipping past the inserted text keeps a value that itself contains the
                // placeholder from being replaced again; for "{title} {title}" with title "A" the
                // result is "A A".
                index += sub.length
                index = builder.indexOf(pair.first, index)
            }
        }

        return builder.toString()
    }

    fun getDeepLinkBuilder(
        shopItem: ShopItem?,
        configProvider: ConfigProvider
    ): DynamicLink.Builder {

        val appData = configProvider.config.appData

        val deepLink = appData.deepLinkBaseUrl
        // Without a shop item, the link falls back to the bare deep link base over https, the same
        // string that is used as the domain prefix.
        val commonLink = shopItem?.let {
            createShareUri(
                baseLink = shopItem.url.orEmpty(),
                id = shopItem.getId()
            )
        } ?: Uri.parse("https://$deepLink")
        val shareDeepLink = "https://$deepLink"
        val shareDescription =
            shopItem?.let { getShareDescription(it, configProvider) } ?: ""
        val appPackageName = ReferenceApplication.getInstance().packageName

        val builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(commonLink)
            .setDomainUriPrefix(shareDeepLink)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(appPackageName).build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(shopItem?.getTitle())
                    .setDescription(shareDescription)
                    .setImageUrl(shopItem?.image?.let { Uri.parse(it) })
                    .build()
            )

        // iOS parameters are added only when the config holds an App Store id.
        appData.appStoreId?.let {
            builder.setIosParameters(
                DynamicLink.IosParameters.Builder(it).build()
            )
        }

        return builder
    }

    private fun createShareUri(baseLink: String, id: String): Uri {
        val oldUri = Uri.parse(baseLink)
        val builder = Uri.Builder().apply {
            scheme(oldUri.scheme)
            authority(oldUri.authority)
            encodedPath(oldUri.encodedPath)
            encodedQuery(oldUri.encodedQuery)
        }
        return builder.appendQueryParameter("atype", ActionType.openProduct.name)
            .appendQueryParameter("aparam", id).build()
    }

    private fun getShareDescription(
        item: ShopItem,
        configProvider: ConfigProvider
    ): String {
        val list = ArrayList<Pair<String, String?>>()

        list.add(Pair("{id}", item.getId()))
        list.add(Pair("{title}", item.getTitle()))
        // The item's price cost is formatted by CurrencyUtil before it replaces {priceD}.
        list.add(Pair("{priceD}", CurrencyUtil.getFormattedSum(configProvider, item.getPrice().cost)))
        // The {url} placeholder is always replaced with an empty string.
        list.add(Pair("{url}", ""))
        list.add(Pair("{app_name}", configProvider.config.settings.statInfo.appName))

        val context = ReferenceApplication.getInstance().applicationContext
        var builder: StringBuilder = StringBuilder(context.getString(R.string.share_template))

        for (pair in list) {
            var index = builder.indexOf(pair.first)
            while (index != -1) {
                val sub = pair.second?.toString() ?: ""
                builder = builder.replace(index, index + pair.first.length, sub)
                index += sub.length
                index = builder.indexOf(pair.first, index)
            }
        }

        return builder.toString()
    }
}
