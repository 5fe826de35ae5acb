package com.mingle.global.autodispose

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * AndroidViewModel that is an AutoDispose scope: subscriptions bound to it end when it is cleared.
 */
abstract class AutoDisposeAndroidViewModel(application: Application) : AndroidViewModel(application), ScopeProvider {
    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        cleared.onComplete()
        super.onCleared()
    }
}
