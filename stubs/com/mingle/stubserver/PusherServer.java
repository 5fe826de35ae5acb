// Stand-in for Pusher's websocket service (its protocol, public channels), which com.mingle.twine.net.pusher.PusherManagement connects to.
package com.mingle.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Accepts the app's connection on ws://localhost:port/app/KEY?protocol=..., answers
 * pusher:connection_established, pusher:subscribe (subscription_succeeded), pusher:unsubscribe
 * and pusher:ping, and sends what a test triggers to the connections subscribed to the channel.
 * The app subscribes only public channels (the settings, system, user_ID and inbox_user_ID
 * channels), so no channel authorization is asked for.
 */
public final class PusherServer {

    private static Server server;
    private static final Map<WebSocket, Set<String>> subscriptions = new LinkedHashMap<>();
    private static final List<String> connectPaths = new ArrayList<>();
    private static int nextSocketId = 1;

    private PusherServer() {
    }

    public static void start(int port) throws IOException {
        Server started;
        synchronized (PusherServer.class) {
            if (server != null) {
                return;
            }
            started = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            started.setReuseAddr(true);
            server = started;
        }
        started.start();
        try {
            if (!started.ready.await(10, TimeUnit.SECONDS) || started.failure != null) {
                stop();
                throw new IOException("Pusher stand-in could not listen on port " + port, started.failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** Stops the server and forgets all state. */
    public static void stop() {
        Server stopping;
        synchronized (PusherServer.class) {
            stopping = server;
            server = null;
            subscriptions.clear();
            connectPaths.clear();
            nextSocketId = 1;
        }
        if (stopping != null) {
            try {
                stopping.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends the event to every connection subscribed to the channel; returns how many got it. */
    public static synchronized int trigger(String channel, String event, String dataJson) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", dataJson);
        int sent = 0;
        // Pusher's HTTP trigger can leave out one socket_id; here every subscribed connection gets
        // the event, and one that is no longer open is passed over and not counted.
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel) && e.getKey().isOpen()) {
                e.getKey().send(message.toString());
                sent++;
            }
        }
        return sent;
    }

    /** The channels that open connections are subscribed to. */
    public static synchronized Set<String> channels() {
        Set<String> channels = new LinkedHashSet<>();
        for (Set<String> s : subscriptions.values()) {
            channels.addAll(s);
        }
        return channels;
    }

    public static synchronized int connectionCount() {
        return subscriptions.size();
    }

    /** The path each connection asked for, such as /app/KEY?client=java-client&protocol=5&version=2.4.4. */
    public static synchronized List<String> connectPaths() {
        return Collections.unmodifiableList(new ArrayList<>(connectPaths));
    }

    private static JsonObject event(String name, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", name);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        // Pusher sends data as a JSON string, not as an object.
        message.addProperty("data", data);
        return message;
    }

    /** The channel of a subscribe or unsubscribe message, whose data is an object or a JSON string. */
    private static String channelOf(JsonObject message) {
        JsonElement data = message.get("data");
        if (data == null || data.isJsonNull()) {
            return null;
        }
        JsonObject object = data.isJsonObject() ? data.getAsJsonObject()
                : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        JsonElement channel = object.get("channel");
        return channel == null || channel.isJsonNull() ? null : channel.getAsString();
    }

    private static final class Server extends WebSocketServer {
        final CountDownLatch ready = new CountDownLatch(1);
        volatile Exception failure;

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            ready.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String socketId;
            synchronized (PusherServer.class) {
                subscriptions.put(conn, new LinkedHashSet<>());
                connectPaths.add(handshake.getResourceDescriptor());
                // Pusher's socket_id is two numbers joined by a dot; here both come from a counter
                // that stop() resets, so the first connection gets 1.1001 and the second 2.1002.
                socketId = nextSocketId + "." + (1000 + nextSocketId);
                nextSocketId++;
            }
            JsonObject established = new JsonObject();
            established.addProperty("socket_id", socketId);
            established.addProperty("activity_timeout", 120);
            conn.send(event("pusher:connection_established", null, established.toString()).toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (PusherServer.class) {
                subscriptions.remove(conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            String name = message.has("event") ? message.get("event").getAsString() : "";
            if (name.equals("pusher:subscribe")) {
                String channel = channelOf(message);
                synchronized (PusherServer.class) {
                    Set<String> channels = subscriptions.get(conn);
                    if (channels != null && channel != null) {
                        channels.add(channel);
                    }
                }
                conn.send(event("pusher_internal:subscription_succeeded", channel, "{}").toString());
            } else if (name.equals("pusher:unsubscribe")) {
                String channel = channelOf(message);
                synchronized (PusherServer.class) {
                    Set<String> channels = subscriptions.get(conn);
                    if (channels != null) {
                        channels.remove(channel);
                    }
                }
            } else if (name.equals("pusher:ping")) {
                conn.send(event("pusher:pong", null, "{}").toString());
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            // An error without a connection is the server's own: it could not listen.
            if (conn == null) {
                failure = ex;
                ready.countDown();
            }
        }
    }
}
