/*
 * Holds the app's configuration as one immutable object, filled by Gson from a JSON payload whose
 * keys are given by the SerializedName annotations. Each key either switches a UI or shop feature
 * on or off, or carries a value such as a phone number, a currency, a date pattern or a reCAPTCHA
 * key. Nested objects group region, profile-API and cabinet-API settings. The JSON key, not the
 * Kotlin name, is the contract with the server; for example, "show_offers_balance" feeds
 * showAvailability and "absolute_cart_button" feeds isShowProductFAB. A Kotlin property can
 * therefore be renamed freely, but changing an annotation string stops that value from being read.
 */
package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so on the JVM Kotlin also emits a no-argument
 * constructor, and Gson builds through it; any key missing from the JSON then keeps its Kotlin
 * default. Most flags default to false, but seven default to true: showBonusCard, showPromoInCart,
 * showDeliveryPrice, showPersonalDiscountOnCard, showBonusBalanceOnCard,
 * showFirstAsListOfAddresses and showRegisterProfileButton. A payload without "date_pattern" gets
 * "dd.MM.yyyy", and one without "authorization_on_start" gets StartAuthType.NONE. For Java
 * serialization to succeed, every nested value held at runtime must also be Serializable.
 */
data class AppInfo(
    @SerializedName("web_version") val appType: AppType? = null,
    @SerializedName("show_prices") val isShowPrices: Boolean = false,
    @SerializedName("shop_enabled") val isShopEnabled: Boolean = false,
    @SerializedName("show_search") val isShowSearch: Boolean = false,
    @SerializedName("show_stepper") val isShowStepper: Boolean = false,
    @SerializedName("favourite_enabled") val isFavouritesEnabled: Boolean = false,
    @SerializedName("shop_points_enabled") val isShopPointsEnabled: Boolean = false,
    @SerializedName("shop_phone") val shopPhone: String? = null,
    @SerializedName("shop_currency") val currency: String? = null,
    @SerializedName("enable_barcode_scanner") val isEnabledBarcodeScaner: Boolean = false,
    @SerializedName("show_category_items_count") val isShowCategoryItemsCount: Boolean = false,
    @SerializedName("show_category_description") val isShowCategoryDescription: Boolean = false,
    @SerializedName("show_category_image") val isShowCategoryImage: Boolean = false,
    @SerializedName("show_bonuses_on_start") val isShowBonusesOnStart: Boolean = false,
    @SerializedName("share_enabled") val isShareEnabled: Boolean = false,
    @SerializedName("region") val regionInfo: RegionInfo? = null,
    @SerializedName("profile_api") val profile: Profile? = null,
    @SerializedName("cabinet_api") val cabinet: Cabinet? = null,
    @SerializedName("url_personal_info") val urlPersonalInfo: String? = null,
    @SerializedName("show_items_with_categories") val isShowNewCategoryStyle: Boolean = false,
    @SerializedName("product_image_size") private val size: Size? = null,
    @SerializedName("order_resize_image") val isCropOrderImage: Boolean = false,
    @SerializedName("cart_resize_image") val isCropCartImage: Boolean = false,
    @SerializedName("category_resize_image") val isCropCategoryImage: Boolean = false,
    @SerializedName("show_stepper_on_buy_btn") val isStepperMode: Boolean = false,
    @SerializedName("absolute_cart_button") val isShowProductFAB: Boolean = false,
    @SerializedName("product_show_buy_btn") val isShowBuyButtonOnProduct: Boolean = false,
    @SerializedName("show_cart") val isShowCartInProduct: Boolean = false,
    @SerializedName("show_description_in_web_view") val showDescriptionInWebView: Boolean = false,
    @SerializedName("show_phone_mask") val showPhoneMask: Boolean = false,
    @SerializedName("date_pattern") val datePattern: String = "dd.MM.yyyy",
    @SerializedName("show_offers_balance") val showAvailability: Boolean = false,
    @SerializedName("show_order_id") val showOrderId: Boolean = false,
    @SerializedName("show_large_cards_in_catalog") val showLargeCardsInCatalog: Boolean = false,
    @SerializedName("show_bonus_card") val showBonusCard: Boolean = true,
    @SerializedName("locate_region_by_places") val locateRegionByPlaces: Boolean = false,
    @SerializedName("show_promo_in_cart") val showPromoInCart: Boolean = true,
    @SerializedName("show_delivery_price") val showDeliveryPrice: Boolean = true,
    @SerializedName("show_personal_discount") val showPersonalDiscountOnCard: Boolean = true,
    @SerializedName("show_bonus_balance") val showBonusBalanceOnCard: Boolean = true,
    @SerializedName("show_first_as_list_of_addresses") val showFirstAsListOfAddresses: Boolean = true,
    @SerializedName("barcode_is_qrcode") val barcodeIsQrCode: Boolean = false,
    @SerializedName("chips_with_images") val chipsWithImages: Boolean = false,
    @SerializedName("chips_with_images_search") val chipsWithImagesSearch: Boolean = false,
    @SerializedName("show_register_profile_button") val showRegisterProfileButton: Boolean = true,
    @SerializedName("enable_recaptcha") val enable_recaptcha: Boolean = false,
    @SerializedName("recaptcha_public") val recaptcha_public: String = "",
    @SerializedName("authorization_on_start") val startAuthType: StartAuthType = StartAuthType.NONE
) : Serializable {
    // Read on each use, since Gson sets size after construction; falls back to Size.M when no size is given
    val productImageSize: Size get() = size ?: Size.M
}
