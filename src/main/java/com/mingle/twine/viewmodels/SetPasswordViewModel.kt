/*
 * Application-scoped view model with no members, built by constructor injection.
 */
package com.mingle.twine.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import javax.inject.Inject

class SetPasswordViewModel @Inject
constructor(application: Application) : AndroidViewModel(application)
