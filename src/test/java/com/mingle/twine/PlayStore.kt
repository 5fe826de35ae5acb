package com.mingle.twine

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Play Store's billing service, which the device lacks, for the tests: the served billing
 * library binds to it as it binds to the store and asks it over the store's binder calls. It sells
 * the products a test puts in its catalog, and takes no payment: a purchase is answered that
 * billing is unavailable. The purchases it knows are only those that a test gives it.
 */
object PlayStore {
    private const val BILLING_UNAVAILABLE = 3
    private const val ITEM_NOT_OWNED = 8

    /** The product ids on sale, with their product type ("inapp" or "subs") and price. */
    val catalog = mutableMapOf<String, JSONObject>()
    /** The product ids the app asked to buy, and the purchase tokens it consumed or acknowledged. */
    val buyRequests = mutableListOf<String>()
    val consumed = mutableListOf<String>()
    /** The purchase tokens the user owns. */
    val owned = mutableSetOf<String>()

    /** Puts the store on the device, with nothing on sale. */
    fun install() {
        catalog.clear(); buyRequests.clear(); consumed.clear(); owned.clear()
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)
    }

    /** A one-time product at a price in micros of the currency. */
    fun sell(productId: String, priceMicros: Long, currency: String, formattedPrice: String) {
        catalog[productId] = JSONObject().put("productId", productId).put("type", "inapp").put("title", productId)
            .put("name", productId).put("description", productId).put("skuDetailsToken", "token-$productId")
            .put("oneTimePurchaseOfferDetails", JSONObject().put("priceAmountMicros", priceMicros)
                .put("priceCurrencyCode", currency).put("formattedPrice", formattedPrice))
    }

    private val service = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean = synchronized(PlayStore) {
            if (code == INTERFACE_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface("com.android.vending.billing.IInAppBillingService")
            data.readInt()
            data.readString()
            val answer: Any = when (code) {
                // Whether billing of a type is supported (with or without extra params): it is.
                1, 10 -> 0
                // The details of the products asked for that are on sale as the type asked for.
                901 -> {
                    val type = data.readString()
                    val ids = bundle(data)?.getStringArrayList("ITEM_ID_LIST").orEmpty()
                    response(0).apply {
                        putStringArrayList("DETAILS_LIST", ArrayList(ids.mapNotNull { catalog[it] }
                            .filter { it.getString("type") == type }.map { it.toString() }))
                    }
                }
                // The purchases owned: none that the store itself made.
                11 -> response(0).apply {
                    putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf())
                    putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf())
                    putStringArrayList("INAPP_DATA_SIGNATURE_LIST", arrayListOf())
                }
                // A purchase: nothing can be paid here.
                8 -> {
                    buyRequests.add(data.readString()!!)
                    response(BILLING_UNAVAILABLE)
                }
                // Consuming or acknowledging a purchase the user owns.
                12, 902 -> {
                    val token = data.readString()!!
                    response(if (owned.remove(token)) 0.also { consumed.add(token) } else ITEM_NOT_OWNED)
                }
                else -> return false
            }
            reply!!.writeNoException()
            if (answer is Int) {
                reply.writeInt(answer)
            } else {
                reply.writeInt(1)
                (answer as Bundle).writeToParcel(reply, 0)
            }
            true
        }
    }

    private fun bundle(data: Parcel): Bundle? = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }
}
