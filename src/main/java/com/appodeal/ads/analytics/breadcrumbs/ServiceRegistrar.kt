/*
 * Lets callers register services and get the registry back for chaining.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.modules.common.internal.service.Service

internal interface ServiceRegistrar {
    fun addServices(vararg service: Service<*>) : ServiceRegistry
}
