// Stand-in for Appodeal SDK core's com.appodeal.ads.revenue.RevenuePrecision.
package com.appodeal.ads.revenue

enum class RevenuePrecision(val code: String) {
    Exact("exact"), Estimated("estimated"), PublisherDefined("publisher_defined"), Undefined("undefined")
}
