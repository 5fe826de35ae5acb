/*
 * Serializable record of one purchase, with transaction, product and token strings, package name,
 * country code, a type and an isSent flag. The companion defines three type strings.
 */
package com.mingle.twine.models

import java.io.Serializable

class IapTransaction : Serializable {

    @JvmField
    var transactionId: String? = null
    @JvmField
    var productId: String? = null
    @JvmField
    var productToken: String? = null
    @JvmField
    var isSent: Boolean = false
    @JvmField
    var packageName:String? = null
    @JvmField
    var type: String? = null
    @JvmField
    var countryCode:String? = null

    companion object {
        const val TYPE_CONSUMABLE = "consumable"
        const val TYPE_ONE_TIME = "one_time"
        const val TYPE_RECURRING = "recurring"
    }
}
