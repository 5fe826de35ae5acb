/*
 * Holds either an item of type T or a native ad, depending on which constructor is used.
 * hasItemContent tells the two apart. itemContent can be set only through its constructor, while
 * nativeAd stays publicly writable.
 */
package com.mingle.twine.models

import com.appodeal.ads.NativeAd
import kotlin.jvm.JvmField

class NativeAdWrapper<T> {

    var itemContent: T? = null
        private set

    @JvmField
    var nativeAd: NativeAd? = null

    constructor(itemContent: T) {
        this.itemContent = itemContent
    }

    constructor(nativeAd: NativeAd?) {
        this.nativeAd = nativeAd
    }

    fun hasItemContent() = itemContent != null

}
