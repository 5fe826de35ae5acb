/*
 * Checks that BreadcrumbTracker sends breadcrumbs only to crash reporters with breadcrumbs
 * enabled, under fixed keys and parameter maps. That includes one breadcrumb tracked before any
 * reporter was added. It also checks that ReportErrorTask sends an error to every registered
 * reporter, whatever that flag says. Delivery is asynchronous, so the test polls for the expected
 * count.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.AdNetwork
import com.appodeal.ads.AdUnit
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.modules.common.internal.service.CrashReportingService
import com.appodeal.ads.modules.common.internal.service.Service
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class BreadcrumbTrackerTest {

    /** A crash reporter module as the SDK core connects it. */
    private class CrashReporter(override val isBreadcrumbsEnabled: Boolean) : Service<Unit>, CrashReportingService {
        /**
         * A copy-on-write list, so the test thread can read it while deliveries append to it.
         */
        val breadcrumbs = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
        var reported: Throwable? = null
        override fun addBreadcrumb(key: String, params: Map<String, String>) { breadcrumbs += key to params }
        override fun reportThrowable(throwable: Throwable) { reported = throwable }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        // Plain polling with no looper involved; a timeout ends quietly and leaves the asserts to
        // fail.
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun breadcrumbsReachReportersWithBreadcrumbsOnAndErrorsReachEveryReporter() {
        // Tracked before any service is added: it waits (within the timeout) for the first ones
        BreadcrumbTracker.trackBreadcrumb { Breadcrumb.NavigationBreadcrumb("Resumed", "MainActivity") }
        val on = CrashReporter(isBreadcrumbsEnabled = true)
        val off = CrashReporter(isBreadcrumbsEnabled = false)
        BreadcrumbTracker.addServices(on, off)
        // An ad unit whose only role is to name its network for the breadcrumb.
        val ad = object : AdUnit<Any, Any, Any, Any>(AdNetwork("level_play")) {}
        BreadcrumbTracker.trackBreadcrumb { Breadcrumb.RequestBreadcrumb(AdType.Banner, "/get") }
        BreadcrumbTracker.trackBreadcrumb { Breadcrumb.AdBreadcrumb("Loaded", AdType.Mrec, ad) }
        BreadcrumbTracker.trackBreadcrumb { Breadcrumb.AdBreadcrumb(AdType.Native, "Shown") }
        BreadcrumbTracker.trackBreadcrumb { Breadcrumb.MessageBreadcrumb("Consent", "Failed", null) }
        // Five in all: the four tracked after addServices plus the one tracked before.
        await { on.breadcrumbs.size == 5 }

        val byKey = on.breadcrumbs.groupBy({ it.first }, { it.second })
        assertEquals(listOf(mapOf("State" to "Resumed", "Screen" to "MainActivity")), byKey["Navigation"])
        assertEquals(listOf(mapOf("Request" to "/get", "Ad type" to "Banner")), byKey["Network API"])
        // containsAll, since the order of the two Mediation Core entries is not checked.
        assertTrue(byKey["Mediation Core"]!!.containsAll(listOf(
            mapOf("Event" to "Loaded", "Ad type" to "Mrec", "Ad network" to "level_play"),
            mapOf("Event" to "Shown", "Ad type" to "Native"))))
        // The null third argument adds no entry to the map.
        assertEquals(listOf(mapOf("Event" to "Failed")), byKey["Consent"])
        // The reporter with breadcrumbs off got none.
        assertTrue(off.breadcrumbs.isEmpty())

        val error = IllegalStateException("boom")
        // A fresh registry holding both reporters, run directly rather than through the tracker.
        runBlocking { ReportErrorTask(ServiceRegistry().addServices(on, off), error).run() }
        assertSame(error, on.reported)
        assertSame(error, off.reported)
    }
}
