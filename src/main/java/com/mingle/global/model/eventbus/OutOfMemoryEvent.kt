package com.mingle.global.model.eventbus

/**
 * Signal to release cached memory; carries no data.
 */
class OutOfMemoryEvent
