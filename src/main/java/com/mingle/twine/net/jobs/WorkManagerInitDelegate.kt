/*
 * Hands out the app-wide WorkManager built from the application context, turning any failure into
 * a logged exception and a null result, so callers must handle null.
 */
package com.mingle.twine.net.jobs

import androidx.work.WorkManager

import com.mingle.global.utils.Log
import com.mingle.twine.TwineApplication

class WorkManagerInitDelegate {
    companion object {
        fun getWorkManager(): WorkManager? {
            var workManager: WorkManager? = null
            try {
                val appContext =  TwineApplication.getApp().applicationContext
                workManager = WorkManager.getInstance(appContext)
            } catch (exp: Throwable) {
                Log.logException(exp)
            }
            return workManager
        }
    }
}
