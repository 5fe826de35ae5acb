/*
 * Converts ad interaction values into UserAdInteractionExt types. Button types go through a
 * one-to-one enum mapping. Positions and sizes are copied field by field into a newly built
 * message. DeviceSize and AdSize both produce the same Size type.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.UserIntent.UserAdInteractionExt
import com.moloco.sdk.internal.services.DeviceSize
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.AdPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.AdSize
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.Button.ButtonType

/**
 * The when has no else branch, so adding a ButtonType constant breaks compilation until it is
 * mapped here.
 */
internal fun ButtonType.toButtonType(): UserAdInteractionExt.Button.Type =
    when (this) {
        ButtonType.NONE -> UserAdInteractionExt.Button.Type.NONE
        ButtonType.CLOSE -> UserAdInteractionExt.Button.Type.CLOSE
        ButtonType.SKIP -> UserAdInteractionExt.Button.Type.SKIP
        // This is the one pair whose names differ: SKIP_DEC becomes DEC_SKIP.
        ButtonType.SKIP_DEC -> UserAdInteractionExt.Button.Type.DEC_SKIP
        ButtonType.MUTE -> UserAdInteractionExt.Button.Type.MUTE
        ButtonType.UNMUTE -> UserAdInteractionExt.Button.Type.UNMUTE
        ButtonType.CTA -> UserAdInteractionExt.Button.Type.CTA
        ButtonType.REPLAY -> UserAdInteractionExt.Button.Type.REPLAY
        ButtonType.AD_BADGE -> UserAdInteractionExt.Button.Type.AD_BADGE
    }

internal fun AdPosition.toPosition(): UserAdInteractionExt.Position = UserAdInteractionExt.Position.newBuilder().apply {
    // Inside apply, a bare x means the builder's field, so the labeled receiver is needed to read
    // the source value.
    x = this@toPosition.x
    y = this@toPosition.y
}.build()

internal fun DeviceSize.toDeviceSize(): UserAdInteractionExt.Size = UserAdInteractionExt.Size.newBuilder().apply {
    width = this@toDeviceSize.width
    height = this@toDeviceSize.height
}.build()

internal fun AdSize.toSize(): UserAdInteractionExt.Size = UserAdInteractionExt.Size.newBuilder().apply {
    width = this@toSize.width
    height = this@toSize.height
}.build()
