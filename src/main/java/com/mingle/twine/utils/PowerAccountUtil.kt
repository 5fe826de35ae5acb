/*
 * Builds display strings for a subscription offer: a localized currency price, optionally divided
 * across periods, and ordered lists of description strings from resources. The price is read from
 * PriceUtil in micros and formatted in the product's currency, with USD as the fallback when the
 * code isn't recognised.
 */
package com.mingle.twine.utils

import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.mingle.DutchCupid.R
import com.mingle.twine.billing.PriceUtil
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

object PowerAccountUtil {
    @JvmStatic
    fun formatPrice(productDetails: ProductDetails?, priceDivision: Int): String {
        // A null product gives an empty string.
        if (productDetails == null) {
            return ""
        }
        val priceMicro = PriceUtil.getPriceAmountMicros(productDetails)
        // Micros become units, so 4,990,000 becomes 4.99.
        val decimalPrice: Double = priceMicro / 1000000.0

        var currency = try {
            Currency.getInstance(
                PriceUtil.getPriceCurrencyCode(productDetails))
        } catch (ex: Throwable) {
            Currency.getInstance("USD")
        }

        val format = NumberFormat.getCurrencyInstance().apply {
            // This goes by the length of the Double's text. 4.99 is "4.99", 4 characters, so it
            // keeps 2 decimals. 1234.56 is "1234.56", 7 characters, so it keeps none.
            this.maximumFractionDigits = if (decimalPrice.toString().length > 6) 0 else 2
            // An undivided price rounds half-down. Divided prices round up, so 59.99 / 12 =
            // 4.9991… shows as 5.00.
            this.roundingMode = if (priceDivision == 1) {
                RoundingMode.HALF_DOWN
            } else {
                RoundingMode.UP
            }
            currency?.let {
                this.currency = it
            }
        }

        val formatPrice1 = decimalPrice.run {
            // A priceDivision of 1 or less, including 0 and negatives, leaves the price undivided.
            if (priceDivision > 1) {
                this / priceDivision
            } else {
                this
            }
        }
        return format.format(formatPrice1)
    }

    @JvmStatic
    fun getPlusDescriptions(context: Context, freeChatEnabled: Boolean): List<String> {
        val list = mutableListOf<String>()
        // The free chat line is added, first in the list, only when the flag is set.
        if(freeChatEnabled){
            list.add(context.getString(R.string.tw_plus_free_chat_description))
        }
        list.add(context.getString(R.string.tw_plus_unlock_who_likes_description))
        list.add(context.getString(R.string.tw_plus_unlock_get_featured_description))
        list.add(context.getString(R.string.tw_plus_unlock_read_receipt_description))
        list.add(context.getString(R.string.tw_plus_unlock_world_pass_description))
        list.add(context.getString(R.string.tw_plus_unlock_no_ads_description))
        list.add(context.getString(R.string.tw_plus_bonus_reward_description))
        list.add(context.getString(R.string.tw_plus_rewind_description))
        list.add(context.getString(R.string.tw_plus_who_viewed_me_description))
        return list
    }

    @JvmStatic
    fun getPlusSaleDescriptions(context: Context): List<String> {
        val list = mutableListOf<String>()
        list.add(context.getString(R.string.tw_plus_free_chat_sale))
        list.add(context.getString(R.string.tw_plus_unlock_who_likes_description))
        list.add(context.getString(R.string.tw_plus_unlock_read_receipt_description))
        list.add(context.getString(R.string.tw_plus_unlock_get_featured_description))
        list.add(context.getString(R.string.tw_plus_unlock_no_ads))
        list.add(context.getString(R.string.tw_plus_world_pass_sale))
        list.add(context.getString(R.string.tw_plus_bonus_reward_description))
        list.add(context.getString(R.string.tw_plus_rewind_description))
        list.add(context.getString(R.string.tw_plus_who_viewed_me_description))
        return list
    }
}
