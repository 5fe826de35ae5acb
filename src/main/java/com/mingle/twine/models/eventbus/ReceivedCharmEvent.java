/*
 * Mutable holder for a charm pushed in real time; getCharm returns null until setCharm is called.
 */
package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.Charm;

/**
 * A charm received through Pusher.
 */
public class ReceivedCharmEvent {

    private Charm charm;

    public Charm getCharm() {
        return charm;
    }

    public void setCharm(Charm charm) {
        this.charm = charm;
    }
}
