// Stand-in for Appodeal SDK's com.appodeal.ads.nativead.Position (where the AdChoices badge sits).
package com.appodeal.ads.nativead

enum class Position {
    END_BOTTOM
}
