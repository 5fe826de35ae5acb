// Stand-in for Appodeal SDK's com.appodeal.ads.BannerView (the layout's banner slot; no banner is ever put in it).
package com.appodeal.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class BannerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
