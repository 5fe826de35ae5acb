// Stand-in for Appodeal SDK core's analytics model com.appodeal.ads.analytics.models.Event and its AppEvent kind.
package com.appodeal.ads.analytics.models

sealed interface Event

sealed interface AppEvent : Event
