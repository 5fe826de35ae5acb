/*
 * Ties Play Core in-app updates to an activity's lifecycle. On create it fetches update info,
 * loads the saved InAppUpdateConfig.Config or builds a new one, starts a flexible or immediate
 * flow when one is due, and saves the config back. On resume it restarts a flow that the app
 * already has in progress. The install listener is registered for flexible flows and completes the
 * install once the download finishes. On destroy the listener is unregistered. The saved config is
 * cleared when no update is available or a downloaded update is being installed.
 */
package com.mingle.twine.models

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.mingle.global.utils.Log
import com.mingle.twine.data.UserSharedPrefs
import java.util.concurrent.TimeUnit

class InAppUpdateManager(
    private val activity: Activity,
    private val requestCode: Int
) : LifecycleEventObserver {

    private val installStateUpdatedListener : InstallStateUpdatedListener
    private val appUpdateManager : AppUpdateManager

    init {
        this.appUpdateManager = AppUpdateManagerFactory.create(activity)

        // Runs only when a flexible download reaches DOWNLOADED. It clears the saved schedule so a
        // later update starts fresh, completes the install, and then stops listening.
        this.installStateUpdatedListener = InstallStateUpdatedListener { installState ->
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                clearSavedConfig()
                appUpdateManager.completeUpdate()
                unregisterInstallListener()
            }
        }
    }


    private fun checkUpdateOnCreate(){
        try {
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val gson = Gson()
                    // Returns null when nothing is saved yet, which starts a new schedule below.
                    var config: InAppUpdateConfig.Config? = gson.fromJson(
                        UserSharedPrefs.getInstance().getInAppUpdateConfig(activity),
                        InAppUpdateConfig.Config::class.java
                    )
                    if (config == null) {
                        // The available time is set back by the staleness days. Example: an update
                        // reported as 10 days stale counts as available 10 days ago, so a flexible
                        // update is due at once. If staleness is null the time is now, and nothing
                        // becomes due for 7 days.
                        config = InAppUpdateConfig.Config(
                            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(
                                (appUpdateInfo.clientVersionStalenessDays()?.toLong() ?: 0L)
                            )
                        )
                    }
                    val inAppUpdateConfig = InAppUpdateConfig.create(config)
                    when {
                        // The listener is registered before the flexible flow starts so the
                        // DOWNLOADED state is caught. The immediate flow needs no listener.
                        inAppUpdateConfig.isFlexibleDue() && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                            inAppUpdateConfig.incrementFlexibleCount()
                            appUpdateManager.registerListener(installStateUpdatedListener)
                            startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE, requestCode)
                        }
                        inAppUpdateConfig.isImmediateDue() && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                            inAppUpdateConfig.incrementImmediateCount()
                            startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE, requestCode)
                        }
                    }
                    // The config is saved whether or not a flow started, so its first-seen time
                    // persists. Because the increment methods changed the same object, the new
                    // count and next show time are saved too.
                    UserSharedPrefs.getInstance()
                        .setInAppUpdateConfig(activity, gson.toJson(config))
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    // No update exists any more, so the saved schedule and the listener are
                    // dropped.
                    clearSavedConfig()
                    unregisterInstallListener()
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // A download from an earlier flexible flow finished while the listener was not
                    // active, so the install is completed here.
                    clearSavedConfig()
                    appUpdateManager.completeUpdate()
                    unregisterInstallListener()
                }
            }

        }catch (t: Throwable){
            Log.debugThrowable(t)
        }
    }

    /**
     * Acts only when an update started by the app is still in progress. It does not increment
     * counts or save the config, so resuming does not push the schedule forward.
     */
    private fun checkUpdateOnResume(){
        try {
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    val config: InAppUpdateConfig.Config? = Gson().fromJson(UserSharedPrefs.getInstance().getInAppUpdateConfig(activity), InAppUpdateConfig.Config::class.java)
                    val currentConfig = config ?: InAppUpdateConfig.Config(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(appUpdateInfo.clientVersionStalenessDays()?.toLong() ?: 0L))
                    val inAppUpdateConfig = InAppUpdateConfig.create(currentConfig)
                    when {
                        (inAppUpdateConfig.isImmediateDue() || inAppUpdateConfig.shouldShowImmediate()) && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> {
                            startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE, requestCode)
                        }
                        (inAppUpdateConfig.isFlexibleDue() || inAppUpdateConfig.shouldShowFlexible()) && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                            appUpdateManager.registerListener(installStateUpdatedListener)
                            startUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE, requestCode)
                        }
                    }
                }
            }

        }catch (t: Throwable){
            Log.debugThrowable(t)
        }
    }

    private fun clearSavedConfig(){
        // Saving null removes the stored schedule, so the next check treats the update as newly
        // seen.
        UserSharedPrefs.getInstance().setInAppUpdateConfig(activity, null)
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo,
                                @AppUpdateType appUpdateType: Int,
                                requestCode: Int) {
        try {
            // The activity receives the flow's result through requestCode. Any exception is logged
            // rather than thrown.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                appUpdateType,
                activity,
                requestCode)
        }catch (t: Throwable){
            Log.debugThrowable(t)
        }
    }

    private fun unregisterInstallListener() {
        appUpdateManager.unregisterListener(installStateUpdatedListener)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event){
            Lifecycle.Event.ON_CREATE -> {
                checkUpdateOnCreate()
            }
            Lifecycle.Event.ON_RESUME -> {
                checkUpdateOnResume()
            }
            Lifecycle.Event.ON_DESTROY -> {
                appUpdateManager.unregisterListener(installStateUpdatedListener)
            }
            else -> {
                // ignore
            }
        }
    }
}
