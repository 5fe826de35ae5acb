package com.mingle.twine

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the app as Android starts it, with the stand-in servers running; prints
 * what the screen shows once it has settled and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppDriver.startServers()
        var last = emptyList<String>()
        var since = System.currentTimeMillis()
        val screen = AppDriver.waitFor(AppDriver.launch(), 60_000) {
            val text = AppDriver.screenText(it)
            if (text != last) { last = text; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 3_000
        }
        println("Screen: ${screen.javaClass.name}")
        last.forEach { println("  $it") }
        AppDriver.screenshot(screen, File("target/screen.png"))
        println("Picture: target/screen.png")
    }
}
