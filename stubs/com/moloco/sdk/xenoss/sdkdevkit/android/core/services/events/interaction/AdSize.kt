// Stand-in for Moloco SDK's xenoss interaction type AdSize.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction

class AdSize(val width: Int, val height: Int)
