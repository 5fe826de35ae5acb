/*
 * Wraps the Appodeal ad SDK for banner, interstitial, rewarded video and native ads, and keeps no
 * state of its own. initialize sets the user id, banner options, auto-cache flags and native
 * content type, then starts the SDK. When the SDK reports back, native and rewarded ads are cached
 * on an io thread tied to the activity's lifecycle. enableAutoCache and
 * enableInterstitialAutoCache switch auto caching on later. The show methods check that an ad is
 * loaded, register the caller's callbacks with the SDK and then show the ad; when nothing is
 * loaded, they report to the callbacks directly.
 */
package com.mingle.twine.utils.ads

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeMediaViewContentType
import com.mingle.DutchCupid.R
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks
import com.mingle.twine.utils.extension.findActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Appodeal helper.
 */
object AppodealHelper
{
    ///////////////////////////////////////////////////////////////////////////
    // Enable/disable auto caching
    ///////////////////////////////////////////////////////////////////////////

    @JvmStatic
    fun enableInterstitialAutoCache()
    {
        // Only turns the flag on when it is off. Unlike enableAutoCache, it does not request a
        // cache load itself.
        if (!Appodeal.isAutoCacheEnabled(Appodeal.INTERSTITIAL))
        {
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, true)
        }
    }


    @JvmStatic
    fun enableAutoCache(activity: Activity)
    {
        // Each ad type is handled separately. The flag is set and one ad is cached only when auto
        // caching was off, so repeated calls queue no extra cache requests.
        if (!Appodeal.isAutoCacheEnabled(Appodeal.REWARDED_VIDEO))
        {
            Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, true)
            // The cache call runs on Schedulers.io(). AutoDispose drops the subscription at
            // ON_DESTROY of the activity returned by activity.findActivity().
            Completable.fromAction { cacheRewardedVideo(activity) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(activity.findActivity(),
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe()
        }

        if (!Appodeal.isAutoCacheEnabled(Appodeal.INTERSTITIAL))
        {
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, true)
            Completable.fromAction { cacheInterstitial(activity) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(activity.findActivity(),
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe()
        }
    }


    /**
     * Cache rewarded video.
     */
    private fun cacheRewardedVideo(activity: Activity)
    {
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO, 1)
    }


    private fun cacheInterstitial(activity: Activity)
    {
        Appodeal.cache(activity, Appodeal.INTERSTITIAL, 1)
    }


    /**
     * Initialize Appodeal.
     */
    @JvmStatic
    fun initialize(activity: AppCompatActivity, autoCacheInterstitial: Boolean)
    {
        // With no cached user, the SDK user id falls back to "0".
        val user = UserDataManager.getCachedUser()
        val appKey = activity.getString(R.string.tw_appodeal_key)
        Appodeal.setUserId(user?.id?.toString() ?: "0")
        Appodeal.setSmartBanners(true)
        Appodeal.setBannerAnimation(true)
        Appodeal.setAutoCache(Appodeal.BANNER, true)
        // Interstitial auto caching follows the caller's flag. Rewarded video starts off and is
        // cached once, by cacheAllAds after initialization or by enableAutoCache.
        Appodeal.setAutoCache(Appodeal.INTERSTITIAL, autoCacheInterstitial)
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false)
        Appodeal.setAutoCache(Appodeal.NATIVE, true)
        Appodeal.setPreferredNativeContentType(NativeMediaViewContentType.Auto)
        Appodeal.muteVideosIfCallsMuted(true)

        // The four ad types are combined into one bitmask with or. The trailing lambda receives
        // the SDK's result list and hands it to onSdkInitialized.
        Appodeal.initialize(activity, appKey,
                Appodeal.BANNER
                        or Appodeal.INTERSTITIAL
                        or Appodeal.REWARDED_VIDEO
                        or Appodeal.NATIVE,
        ) { list ->
            onSdkInitialized(activity, list)
        }
    }


    private fun onSdkInitialized(activity: AppCompatActivity, list: List<*>?)
    {
        val errors = list?.isNotEmpty() ?: false

        // The SDK callback can arrive after the activity is gone. In that case caching is skipped
        // and only a log line is written.
        if (!activity.isDestroyed && !activity.isFinishing)
        {
            Completable.fromAction { cacheAllAds(activity) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(activity,
                            Lifecycle.Event.ON_DESTROY)))
                    .subscribe()
        }
        else
        {
            Timber.tag("Appodeal").i("Skipping ad caching because activity is destroyed or finishing.")
        }
    }


    private fun cacheAllAds(activity: AppCompatActivity)
    {
        Appodeal.cache(activity, Appodeal.NATIVE, 3)
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO, 1)
    }


    ///////////////////////////////////////////////////////////////////////////
    // Interstitial
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Check if Interstitial ads data has been loaded.
     */
    @JvmStatic
    fun isInterstitialLoaded(): Boolean
    {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL)
    }


    @JvmStatic
    fun showInterstitial(activity: Activity, callbacks: AppodealInterstitialCallbacks?)
    {
        // When no interstitial is loaded, the SDK is not called at all, and the caller still
        // receives notifyClosed through its callbacks.
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
        {
            Appodeal.setInterstitialCallbacks(callbacks)
            Appodeal.show(activity, Appodeal.INTERSTITIAL)
            callbacks?.notifyExpired()
        }
        else
        {
            callbacks?.notifyClicked()
            try {
                callbacks?.notifyClosed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Rewarded video
    ///////////////////////////////////////////////////////////////////////////

    @JvmStatic
    fun isRewardedVideoLoaded(): Boolean
    {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)
    }


    /**
     * Show rewarded video.
     */
    @JvmStatic
    fun showRewardedVideo(activity: Activity, callbacks: AppodealRewardedVideoCallbacks?)
    {
        showRewardedVideoAtPlacement(activity, callbacks, null)
    }


    /**
     * Show rewarded video at specific placement. Set [placementName] as null to use default placement.
     */
    @JvmStatic
    fun showRewardedVideoAtPlacement(activity: Activity, callbacks: AppodealRewardedVideoCallbacks? = null, placementName: String? = null)
    {
        // Callbacks are registered with the SDK right before showing, and notifyShown runs as soon
        // as the show call returns.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
        {
            Appodeal.setRewardedVideoCallbacks(callbacks)

            // A null or empty placementName uses the SDK's default placement. For example,
            // showRewardedVideo passes null and takes the else branch.
            if (!placementName.isNullOrEmpty()) {
                Appodeal.show(activity, Appodeal.REWARDED_VIDEO, placementName)
            } else {
                Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
            }

            callbacks?.notifyShown()
        }
        else
        {
            // When no video is loaded, the show step is skipped and only onRewardedVideoNotReady fires.
            callbacks?.onRewardedVideoNotReady()
        }
    }
}
