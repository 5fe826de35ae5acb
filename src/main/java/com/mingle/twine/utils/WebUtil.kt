/*
 * Gives WebView a separate data directory in secondary processes on Android P and later. It looks
 * up the current process name through ActivityManager and, when that name differs from the package
 * name, passes it to WebView.setDataDirectorySuffix. That call must happen before any WebView is
 * created in the process.
 */
package com.mingle.twine.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView

/**
 * Web utilities.
 */
object WebUtil {
    /**
     * Compares each running process with Process.myPid(). It returns null for a null context, a
     * null or empty process list, no matching pid, or any exception.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            
            if (!manager.runningAppProcesses.isNullOrEmpty()) {
                for (process in manager.runningAppProcesses) {
                    if (process.pid == Process.myPid()) {
                        return process.processName
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }
    
    
    @JvmStatic
    fun applyWebViewDataSuffix(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageName = context.packageName
            val processName = getProcessName(context)
            if (processName != null && packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
