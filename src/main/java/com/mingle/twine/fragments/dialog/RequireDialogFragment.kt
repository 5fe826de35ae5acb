/*
 * Base class for dialogs that report back through RequireUserInfoDialogCallBack, each of whose
 * methods takes an int flag. When the fragment is restored from saved state, onCreate passes it to
 * DialogQueueManager.enqueue with false.
 */
package com.mingle.twine.fragments.dialog

import android.os.Bundle
import com.mingle.twine.models.UserProfileProperty
import com.mingle.twine.utils.DialogQueueManager

abstract class RequireDialogFragment : BaseDialogFragment() {
    interface RequireUserInfoDialogCallBack {
        fun onConfirm(flag: Int)

        fun skip(flag: Int)

        fun onProfilePropertySubmitted(flag: Int, profileProperty: UserProfileProperty)

        fun onContentSubmitted(flag: Int, content: String)
    }

    @JvmField
    var callback: RequireUserInfoDialogCallBack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            DialogQueueManager.getInstance().enqueue(this, false)
        }
    }
}
