// Stand-in for Appodeal consent SDK's com.appodeal.consent.ConsentStatus (read from the X-ConsentStatus header).
package com.appodeal.consent

enum class ConsentStatus(val statusName: String) {
    Unknown("UNKNOWN"), Required("REQUIRED"), NotRequired("NOT_REQUIRED"), Obtained("OBTAINED")
}
