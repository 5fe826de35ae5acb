package com.mingle.twine.utils.ads.callbacks

import com.appodeal.ads.BannerCallbacks

/**
 * Banner callbacks set once by BaseTwineActivity; the SDK override is empty.
 */
open class AppodealBannerCallbacks : BannerCallbacks {

    override fun onBannerFailedToLoad() {
        //Called when banner failed to load
    }
}
