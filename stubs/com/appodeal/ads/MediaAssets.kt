// Stand-in for Appodeal SDK core's com.appodeal.ads.MediaAssets.
package com.appodeal.ads

class MediaAssets(val icon: ImageData?)
