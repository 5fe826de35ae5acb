/*
 * Reports one throwable to every crash reporting service once the registry holds any services,
 * giving up after 20 seconds. run must be called from a coroutine.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.service.CrashReportingService
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

internal class ReportErrorTask(
    private val registry: ServiceRegistry,
    private val error: Throwable
) {

    suspend fun run() {
        try {
            // No breadcrumbs flag is checked here. A timeout throws out of withTimeout and is
            // logged below.
            withTimeout(20_000L) {
                registry.services
                    .first { it.isNotEmpty() }
                    .filterIsInstance<CrashReportingService>()
                    .forEach { it.reportThrowable(error) }
            }
        } catch (e: Throwable) {
            logInternal("SDK", "Error during error reporting: ${e.message}")
        }
    }

}
