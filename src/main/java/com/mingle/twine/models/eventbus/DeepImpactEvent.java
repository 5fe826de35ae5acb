package com.mingle.twine.models.eventbus;

/**
 * Posted when the camera fails fatally; the error is kept for reporting.
 */
public class DeepImpactEvent {

    private final Throwable error;

    public DeepImpactEvent(Throwable error) {
        this.error = error;
    }
}
