package com.mingle.twine.models.eventbus;

import com.pusher.client.connection.ConnectionState;

/**
 * Posted on every Pusher connection state change.
 */
public class PusherConnectionEvent {

    private final ConnectionState state;

    public PusherConnectionEvent(ConnectionState state) {
        this.state = state;
    }
}
