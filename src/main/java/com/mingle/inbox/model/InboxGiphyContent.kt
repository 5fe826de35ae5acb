/*
 * Holds a Giphy item's id and its mobile and desktop URLs as Gson-mapped, Serializable fields.
 * Equality compares all three fields through InboxUtils.objectsEqual, while the hash uses only id.
 */
package com.mingle.inbox.model

import com.google.gson.annotations.SerializedName
import com.mingle.inbox.utils.InboxUtils
import java.io.Serializable

class InboxGiphyContent : Serializable {
    @JvmField
    var id:String? = null
    @SerializedName("mobile_url")
    @JvmField
    var mobileUrl:String? = null
    @SerializedName("desktop_url")
    @JvmField
    var desktopUrl:String? = null

    override fun equals(obj: Any?): Boolean {
        if (obj is InboxGiphyContent) {
            if (!InboxUtils.objectsEqual(id, obj.id)) {
                return false
            }

            if (!InboxUtils.objectsEqual(mobileUrl, obj.mobileUrl)) {
                return false
            }

            if (!InboxUtils.objectsEqual(desktopUrl, obj.desktopUrl)) {
                return false
            }
            return true
        }
        // Any other type falls back to identity comparison, which is always false here because obj
        // is not this object's type.
        return super.equals(obj)
    }

    override fun hashCode(): Int {
        return if (id != null) {
            id.hashCode()
        } else 0
    }
}
