/*
 * Keeps a LocalBroadcastManager receiver registered only between ON_RESUME and ON_PAUSE, so it
 * gets local broadcasts only while the owner is resumed. Each resume and pause pair registers and
 * unregisters the same receiver, which keeps the registration balanced.
 */
package com.mingle.twine.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mingle.twine.TwineApplication

class LocalReceiverLifecycleAware constructor(
        private val context: Context,
        private val receiverWrapper: ReceiverWrapper
): LifecycleEventObserver {

    /**
     * Pairs the receiver with the filter used to register it, so both are supplied together.
     */
    data class ReceiverWrapper(
            val receiver: BroadcastReceiver,
            val filter: IntentFilter
    )

    private fun registerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverWrapper.receiver, receiverWrapper.filter)

        /**
         * Runs after registration, so anything this call sends can reach the receiver. It is
         * skipped when the application has no pusherManagementInstance.
         */
        TwineApplication.instance.pusherManagementInstance?.flushPendingIntents()
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverWrapper.receiver)
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                //register receiver
                registerReceiver()
            }
            Lifecycle.Event.ON_PAUSE -> {
                //unregister receiver
                unregisterReceiver()
            }
            else -> {
                //ignore
            }
        }
    }
}
