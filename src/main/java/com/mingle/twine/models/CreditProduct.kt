/*
 * Describes a purchasable credit package, read by Gson and stored as a Room entity keyed by
 * productId. It holds coin amounts, duration, price text, visibility and flags for subscription,
 * lifetime and discount packages.
 */
package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmField

@Entity
class CreditProduct : Serializable {
    @JvmField
    @SerializedName("product_id")
    @PrimaryKey
    var productId: String? = null

    @JvmField
    @SerializedName("label")
    var label: String? = null

    @JvmField
    @SerializedName("coin")
    var coin: Int = 0

    @JvmField
    @SerializedName("extra_coin")
    var extraCoin: Int = 0

    @JvmField
    @SerializedName("duration")
    var duration: Int = 0

    @JvmField
    @SerializedName("price")
    var price: String? = null

    /**
     * Filled from the original_product_id key.
     */
    @JvmField
    @SerializedName("original_product_id")
    var originProductId: String? = null

    @SerializedName("start_date")
    private var startDate: String? = null

    @SerializedName("end_date")
    private var endDate: String? = null

    @SerializedName("tiered_pricing_id")
    private var tierPricingId: Int = 0

    @SerializedName("visible")
    var isVisible: Boolean = false
        private set

    @SerializedName("bg_color")
    private var bgColor: String? = null

    @SerializedName("is_subscription")
    var isSubscription: Boolean = false
        private set

    @SerializedName("one_time_bonus")
    private var oneTimeBonus: Int = 0

    @SerializedName("lifetime_package")
    var isLifetimePackage: Boolean = false
        private set

    @JvmField
    @SerializedName("is_user_discount_package")
    var isUserDiscountPackage: Boolean = false

    /**
     * Treats 0, the default when tiered_pricing_id is missing, as having no tier. Any other value,
     * negative included, gives true.
     */
    fun hasTierPricingId(): Boolean {
        return tierPricingId != 0
    }
}
