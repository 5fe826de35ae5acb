/*
 * Holds only a mutable page number for the inbox screen, which starts at zero.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import javax.inject.Inject

class InboxViewModel @Inject
constructor(application: Application) : AndroidViewModel(application) {
    var page = 0
}
