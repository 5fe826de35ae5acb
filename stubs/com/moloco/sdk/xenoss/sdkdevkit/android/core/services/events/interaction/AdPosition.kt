// Stand-in for Moloco SDK's xenoss interaction type AdPosition.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction

class AdPosition(val x: Float, val y: Float)
