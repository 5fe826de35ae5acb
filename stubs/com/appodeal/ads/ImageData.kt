// Stand-in for Appodeal SDK core's com.appodeal.ads.ImageData.
package com.appodeal.ads

import android.net.Uri

sealed class ImageData {
    class LocalUri(val uri: Uri) : ImageData()
}
