// Stand-in for Appodeal consent SDK's com.appodeal.consent.CmpType (read from the X-CMP-Type header).
package com.appodeal.consent

enum class CmpType(val typeName: String) {
    None("NONE"), Gdpr("GDPR"), Ccpa("CCPA")
}
