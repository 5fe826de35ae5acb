// Stand-in for Moloco SDK's xenoss interaction type Button (only its ButtonType enum).
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction

class Button {
    enum class ButtonType { NONE, CLOSE, SKIP, SKIP_DEC, MUTE, UNMUTE, CTA, REPLAY, AD_BADGE }
}
