/*
 * Holds the registered services as a state flow, which waiters such as the breadcrumb tracker
 * suspend on until it is non-empty. It also holds the scope their coroutines run in.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.service.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet

internal class ServiceRegistry(
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : ServiceRegistrar {

    val services = MutableStateFlow(setOf<Service<*>>())

    override fun addServices(vararg service: Service<*>) = this.apply {
        try {
            // The set is replaced atomically, and adding a service equal to one already present
            // leaves it unchanged.
            services.updateAndGet { it + service }
        } catch (e: Throwable) {
            logInternal("SDK", "Error during crash analytics initialization: ${e.message}")
        }
    }

}
