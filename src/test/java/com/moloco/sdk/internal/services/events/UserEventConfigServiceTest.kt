/*
 * Tests UserEventConfigService through the EventConfigService interface, in the order the SDK's
 * init uses it. Before any config is set, it checks that event reporting and user tracking are off
 * and that the foreground URL is empty. It then checks that the getters return exactly what
 * setConfig was given. Next it checks that the conversion extensions from the dev-kit interaction
 * types (button type, position, device size, ad size) keep their names and numbers. Last, it
 * checks that InitState's Code and Failure kinds can be told apart by an exhaustive when.
 */
package com.moloco.sdk.internal.services.events

import com.moloco.sdk.UserIntent.UserAdInteractionExt
import com.moloco.sdk.internal.services.DeviceSize
import com.moloco.sdk.internal.services.init.InitFailureType
import com.moloco.sdk.internal.services.init.InitState
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventConfigService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.AdPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.AdSize
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.events.interaction.Button.ButtonType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserEventConfigServiceTest {

    @Test
    fun servesDefaultsThenTheInitConfigAndMapsInteractions() {
        // As the SDK's init does: read the service, then set the config from the init response
        val service: EventConfigService = UserEventConfigService()
        assertFalse(service.isEventReportingEnabled())
        assertFalse(service.isUserTrackingEnabled())
        assertEquals("", service.getAppForegroundUrl())

        // The arguments are, as the assertions show, reporting enabled, tracking enabled,
        // foreground URL and background URL, in that order.
        service.setConfig(true, true, "https://events.test/fg", "https://events.test/bg")
        assertTrue(service.isEventReportingEnabled())
        assertTrue(service.isUserTrackingEnabled())
        assertEquals("https://events.test/fg", service.getAppForegroundUrl())
        assertEquals("https://events.test/bg", service.getAppBackgroundUrl())

        // Every ButtonType must map to the type of the same name, except that the substring
        // SKIP_DEC in a name becomes DEC_SKIP in the mapped name.
        assertEquals(ButtonType.values().map { it.name.replace("SKIP_DEC", "DEC_SKIP") },
            ButtonType.values().map { it.toButtonType().name })
        val position = AdPosition(12f, 34f).toPosition()
        assertEquals(12f to 34f, position.x to position.y)
        val screen = DeviceSize(1080, 1920).toDeviceSize()
        assertEquals(1080 to 1920, screen.width to screen.height)
        val ad = AdSize(320, 50).toSize()
        assertEquals(320 to 50, ad.width to ad.height)

        // Code(200) must give "200" and Failure(Timeout) must give "Timeout".
        val states: List<InitState> = listOf(InitState.Code(200), InitState.Failure(InitFailureType.Timeout))
        assertEquals(listOf("200", "Timeout"), states.map {
            // This when has no else branch, so it compiles only while Code and Failure are the
            // only kinds of the sealed InitState.
            when (it) {
                is InitState.Code -> it.code.toString()
                is InitState.Failure -> it.type.name
            }
        })
    }
}
