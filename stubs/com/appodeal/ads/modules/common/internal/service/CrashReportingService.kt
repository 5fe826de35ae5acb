// Stand-in for Appodeal SDK core's com.appodeal.ads.modules.common.internal.service.CrashReportingService.
package com.appodeal.ads.modules.common.internal.service

interface CrashReportingService {
    val isBreadcrumbsEnabled: Boolean
    fun addBreadcrumb(key: String, params: Map<String, String>)
    fun reportThrowable(throwable: Throwable)
}
