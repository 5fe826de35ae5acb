// Stand-in for Appodeal SDK core's com.appodeal.ads.modules.common.internal.context.ContextProvider.
package com.appodeal.ads.modules.common.internal.context

import android.content.Context

interface ContextProvider {
    val applicationContext: Context
}
