package com.mingle.twine.models.eventbus

/**
 * Asks for a purchase token to be consumed, or only acknowledged when not consumable.
 */
class ConsumeAfterPurchaseEvent(@JvmField val token: String?, @JvmField val isConsumable: Boolean)
