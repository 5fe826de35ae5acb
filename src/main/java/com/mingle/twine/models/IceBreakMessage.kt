/*
 * Holds a message id and a body that only this class sets.
 */
package com.mingle.twine.models

class IceBreakMessage {
    @JvmField
    var id: Int = 0
    var body: String? = null
        private set
}
