/*
 * Supplies Appodeal native ads to list screens and reads per-screen ad settings from the cached
 * user. fetchNativeAd takes a newly loaded ad that passes its checks and records it in a bounded
 * deque of weak references. When no new ad qualifies, it reuses a still-alive ad from that deque,
 * and it retries up to two more times. getAdLimit and getAdTypeName map an AdType to an impression
 * setting and to a short name.
 */
package com.mingle.twine.utils.ads

import android.content.Context
import com.appodeal.ads.Appodeal
import com.appodeal.ads.NativeAd
import com.appodeal.ads.NativeCallbacks
import com.mingle.twine.data.UserDataManager
import java.lang.ref.WeakReference
import kotlin.random.Random

object NativeAdHelper {
    
    enum class AdType {
        MEET, VIDEOS, ONLINE, VIEWED_ME, MY_FAN,
        INBOX_CONVERSATION, INBOX_SAY_HI, PEOPLE_I_LIKED,
    }
    
    /**
     * The newest ads sit at the front. Weak references let unused ads be collected, so get() may
     * return null.
     */
    private val weakAds = ArrayDeque<WeakReference<NativeAd>>()
    private val overflowAds = ArrayDeque<WeakReference<NativeAd>>()
    
    @JvmStatic
    fun getNativeAd(context: Context?): NativeAd? {
        return fetchNativeAd(context)
    }
    
    @JvmStatic
    fun fetchNativeAd(context: Context?, retry: Int = 0): NativeAd? {
        if (context == null) return null
        
        // Get the first loaded ad
        Appodeal.getNativeAds(1).firstOrNull()?.let { nativeAd ->
            if (nativeAd.canShow(context, "")
                && nativeAd.title.isNotBlank()
                && nativeAd.callToAction.isNotBlank()
                && nativeAd.mediaAssets.icon != null
            ) {
                weakAds.addFirst(WeakReference(nativeAd))
                // Caps the deque at 18 entries. Adding a 19th moves the oldest reference to
                // overflowAds.
                if (weakAds.size > 18) {
                    overflowAds.add(weakAds.last())
                    weakAds.removeLast()
                }
                
                
                return nativeAd
            }
        }
        
        // Use cached ads
        if (weakAds.isNotEmpty()) {
            val randomRef = if (weakAds.size > 1) weakAds[Random.nextInt(weakAds.size - 1)] else weakAds[0]
            randomRef.get()?.let { nativeAd ->
                if (nativeAd.canShow(context, "")) return nativeAd
            }
        }
        
        // Try again
        return if (retry < 2) fetchNativeAd(context, retry + 1) else null
    }
    
    @JvmStatic
    fun getAdLimit(adType: AdType?): Int {
        // With no cached user or channel setting, or for a null type, the limit is 10.
        return UserDataManager.getCachedUser()?.channelSetting?.let {
            when (adType) {
                AdType.MEET -> it.appodealNativesMeetImpression
                AdType.VIDEOS -> it.appodealNativesMeetImpression
                AdType.MY_FAN -> it.appodealNativesMyFansImpression
                AdType.INBOX_CONVERSATION -> it.appodealNativesInboxMessageImpression
                AdType.INBOX_SAY_HI -> it.appodealNativesInboxHiImpression
                AdType.ONLINE, AdType.VIEWED_ME, AdType.PEOPLE_I_LIKED
                -> it.appodealNativesWhoViewedMeImpression
                null -> 10
            }
        } ?: 10
    }
    
    @JvmStatic
    fun getAdTypeName(adType: AdType?): String {
        return when (adType) {
            AdType.MEET -> "meet"
            AdType.VIDEOS -> "videos"
            AdType.MY_FAN -> "fans"
            AdType.INBOX_CONVERSATION -> "inbox_msg"
            AdType.INBOX_SAY_HI -> "inbox_hi"
            AdType.ONLINE -> "who_online"
            AdType.VIEWED_ME -> "viewed_me"
            AdType.PEOPLE_I_LIKED -> "people_i_liked"
            else -> ""
        }
    }
    
    @JvmStatic
    fun isNativeAdsEnabled(): Boolean {
        val currentUser = UserDataManager.getCachedUser()
        
        // Native ads are enabled only for a cached user whose power account has expired, and only
        // if the channel setting turns them on. A missing setting counts as disabled.
        if (currentUser != null && currentUser.isPowerAccountExpired) {
            return currentUser.channelSetting?.isAppodealNativeEnabled ?: false
        }
        
        return false
    }
    
    @JvmStatic
    fun registerNativeCallbacks() {
        // Installs handlers that do nothing for each native ad event.
        Appodeal.setNativeCallbacks(object : NativeCallbacks {
            override fun onNativeLoaded() { }
            
            override fun onNativeFailedToLoad() { }
            
            override fun onNativeShown(ad: NativeAd) { }
            
            override fun onNativeShowFailed(ad: NativeAd) { }
            
            override fun onNativeClicked(ad: NativeAd) { }
            
            override fun onNativeExpired() { }
        })
    }
}
