// Stand-in for Appodeal SDK's com.appodeal.ads.BannerView (the layout's banner slot, where Appodeal.show puts a loaded banner).
package com.appodeal.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class BannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
