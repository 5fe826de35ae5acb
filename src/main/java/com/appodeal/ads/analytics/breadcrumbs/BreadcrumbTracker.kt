/*
 * Forwards breadcrumbs to crash reporting services held in one shared ServiceRegistry, which are
 * registered through addServices. Each trackBreadcrumb call starts its own coroutine on the
 * registry scope, so callers never block.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.service.CrashReportingService
import com.appodeal.ads.modules.common.internal.service.Service
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

internal object BreadcrumbTracker : ServiceRegistrar {

    private val registry = ServiceRegistry()

    override fun addServices(vararg service: Service<*>) =
        registry.addServices(*service)

    // Waits for registered services, then hands the breadcrumb to every crash reporter with breadcrumbs enabled
    fun trackBreadcrumb(provider: () -> Breadcrumb) {
        registry.scope.launch {
            withTimeout(20_000L) {
                try {
                    // Only the first non-empty snapshot is used. If the first registered services
                    // include no crash reporter, this breadcrumb is dropped, even if a reporter is
                    // added later.
                    registry.services
                        .first { it.isNotEmpty() }
                        .filterIsInstance<CrashReportingService>()
                        .filter { it.isBreadcrumbsEnabled }
                        .takeIf { it.isNotEmpty() }
                        ?.let { services ->
                            val breadcrumb = provider.invoke()
                            services.forEach { service ->
                                service.addBreadcrumb(breadcrumb.key, breadcrumb.params)
                            }
                        }
                } catch (e: Throwable) {
                    // A wait past 20 seconds throws at the suspended first call inside the try and
                    // is logged here as well.
                    logInternal("SDK", "Error during breadcrumb adding: ${e.message}")
                }
            }
        }
    }

}
