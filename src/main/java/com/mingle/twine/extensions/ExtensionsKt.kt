/*
 * Small helpers that defer work: clearing a LiveData value, running a block on the main thread
 * after a delay, and running a block on the I/O scheduler until the activity is destroyed.
 */
@file:JvmName("ExtensionsKt")

package com.mingle.twine.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Setting value goes through LiveData.setValue, which must be called on the main thread.
 */
fun <T> MutableLiveData<T>.clearLiveData() {
    value = null
}

/**
 * The timer fires on RxJava's default computation scheduler, and observeOn then hands the block to
 * the main thread; the subscription is not tied to any lifecycle.
 */
fun postDelayed(milliSecond: Long, run: () -> Unit) {
  Completable.timer(milliSecond, TimeUnit.MILLISECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        runDelayedTask(run)
      }
}

private fun runDelayedTask(function: () -> Unit) {
  function.invoke()
}

/**
 * The Completable is disposed by AutoDispose when the activity reaches ON_DESTROY, so a block
 * still queued then does not start.
 */
fun AppCompatActivity.runInBackground(run: () -> Unit) {
  val untilEvent: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY
  Completable
      .fromAction { runBackgroundTask(run) }
      .subscribeOn(Schedulers.io())
      .`as`(if (untilEvent == null) {
        AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this))
      } else {
        AutoDispose.autoDisposable<Any>(
            AndroidLifecycleScopeProvider.from(this, untilEvent))
      })
      .subscribe()
}


private fun runBackgroundTask(function: () -> Unit) = function.invoke()

/** Sets the value again so observers are told once more. */
fun <T> MutableLiveData<T>.refreshLiveData() {
    // Reassigning the current value, even null, bumps the LiveData version, so active observers
    // receive it again.
    value = value
}
