// Stand-in for Appodeal SDK core's analytics model codes (waterfall type, ad unit result, API result, render result) sent as analytics values.
package com.appodeal.ads.analytics.models

class WaterfallType(val code: String)

class AdUnitResult(val code: String)

class ApiResult(val code: String)

class RenderResult(val code: String)
