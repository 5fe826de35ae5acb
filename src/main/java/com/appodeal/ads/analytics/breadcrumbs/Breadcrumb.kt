/*
 * Models breadcrumbs as a category key plus string details, with variants for network requests,
 * mediation events, screen navigation and free-form messages. Every read of params builds a new
 * map from the constructor values.
 */
package com.appodeal.ads.analytics.breadcrumbs

import com.appodeal.ads.AdUnit
import com.appodeal.ads.modules.common.internal.adtype.AdType

internal sealed interface Breadcrumb {

    val key: String

    /**
     * Optional values are left out of the map rather than stored as null or blank strings.
     */
    val params: Map<String, String>

    class RequestBreadcrumb(
        private val adType: AdType?,
        private val request: String
    ) : Breadcrumb {
        override val key: String = "Network API"

        override val params: Map<String, String>
            get() = buildMap {
                put("Request", request)
                adType?.let {
                    put("Ad type", adType.displayName)
                }
            }
    }

     class AdBreadcrumb @JvmOverloads constructor(
        private val event: String,
        private val adType: AdType,
        private val ad: AdUnit<*, *, *, *>? = null
    ) : Breadcrumb {

        /**
         * Takes the ad type first and always leaves the ad unset. The JvmOverloads primary takes
         * the event first, so both argument orders are available.
         */
        constructor(
            adType: AdType,
            event: String,
        ) : this(
            event = event,
            adType = adType,
            ad = null
        )

        override val key: String = "Mediation Core"

         override val params: Map<String, String>
             get() = buildMap {
                 put("Event", event)
                 put("Ad type", adType.displayName)
                 // When the ad or its network is missing, return@buildMap ends the builder early,
                 // so the map holds only Event and Ad type.
                 put("Ad network", ad?.adNetwork?.name ?: return@buildMap)
             }

     }

    class NavigationBreadcrumb(
        private val state: String,
        private val screen: String
    ) : Breadcrumb {
        override val key: String = "Navigation"

        override val params: Map<String, String>
            get() = buildMap {
                put("State", state)
                put("Screen", screen)
            }
    }

    /**
     * Unlike the other variants, the key comes from the caller.
     */
    class MessageBreadcrumb(
        override val key: String,
        private val event: String,
        private val message: String?
    ) : Breadcrumb {
        override val params: Map<String, String>
            get() = buildMap {
                put("Event", event)
                message?.let {
                    put("Message", it)
                }
            }
    }
}
