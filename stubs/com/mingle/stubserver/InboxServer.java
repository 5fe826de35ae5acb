// Stand-in for the chat (inbox) server that com.mingle.inbox.net.RetrofitConnector calls, on localhost with in-memory state.
package com.mingle.stubserver;

import static com.mingle.stubserver.StubHttp.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers what logging in to the inbox does (InboxService.login → InboxManagement.initialize: the
 * unread count, the remaining direct conversations, the first page of conversations or the new
 * ones) and the chat calls on a conversation: fetching it, its messages, sending a message and
 * marking it seen. Every request must carry the Authorization header the app builds from the
 * inbox credentials ("Token token=..." or basic auth); the caller is the inbox user of the
 * user_id parameter. Users, conversations and messages live in memory until stop().
 */
public final class InboxServer {

    /** One request as the server received it. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final String authorization;
        public final String authToken;

        RecordedRequest(String method, String path, Map<String, String> query, String body,
                        String authorization, String authToken) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.authorization = authorization;
            this.authToken = authToken;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    /** A conversation: its members' inbox user ids, its messages (oldest first) and seen times. */
    public static final class Conversation {
        public final int id;
        public final List<Integer> userIds;
        public final List<JsonObject> messages = new ArrayList<>();
        final Map<Integer, JsonObject> seen = new LinkedHashMap<>();

        Conversation(int id, List<Integer> userIds) {
            this.id = id;
            this.userIds = userIds;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern USER_PATH = Pattern.compile("/v3/users/(\\d+)/([a-z_]+)");
    private static final Pattern CONVERSATION_PATH = Pattern.compile("/v3/conversations/(\\d+)(/[a-z_]+)?");
    private static final Pattern PUBLIC_USER_CONVERSATION_PATH = Pattern.compile("/v3/public_users/(\\d+)/conversation");
    private static final int PAGE_SIZE = 20;
    private static final int DIRECT_CONVERSATIONS_PER_DAY = 10;

    private static HttpServer server;
    private static final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private static final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static int nextConversationId = 1;
    private static long nextMessageId = 1;

    private InboxServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", InboxServer::handle);
        server.start();
    }

    /** Stops the server and forgets all state. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        users.clear();
        conversations.clear();
        requests.clear();
        nextConversationId = 1;
        nextMessageId = 1;
    }

    /** Adds an inbox user (the API server's user userId, shown under name); returns its JSON. */
    public static synchronized JsonObject seedUser(int inboxUserId, int userId, String name) {
        JsonObject user = user(inboxUserId, null);
        user.addProperty("id", userId);
        user.addProperty("name", name);
        return user;
    }

    /** Starts a conversation between these inbox users; returns it. */
    public static synchronized Conversation seedConversation(int... inboxUserIds) {
        List<Integer> ids = new ArrayList<>();
        for (int id : inboxUserIds) {
            user(id, null);
            ids.add(id);
        }
        Conversation conversation = new Conversation(nextConversationId++, ids);
        conversations.put(conversation.id, conversation);
        return conversation;
    }

    /** Adds a text message from one member to the conversation; returns its JSON. */
    public static synchronized JsonObject seedMessage(int conversationId, int fromInboxUserId, String text) {
        return addMessage(conversations.get(conversationId), fromInboxUserId, text, "text");
    }

    public static synchronized Conversation conversation(int conversationId) {
        return conversations.get(conversationId);
    }

    public static synchronized List<Conversation> conversations() {
        return new ArrayList<>(conversations.values());
    }

    /** The inbox users the server knows, by inbox user id. */
    public static synchronized Map<Integer, JsonObject> users() {
        return new LinkedHashMap<>(users);
    }

    public static List<RecordedRequest> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /** The recorded requests with this method and path, oldest first. */
    public static List<RecordedRequest> requests(String method, String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.method.equals(method) && r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private static JsonObject user(int inboxUserId, String userIdentity) {
        JsonObject user = users.get(inboxUserId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("inbox_user_id", inboxUserId);
            users.put(inboxUserId, user);
        }
        if (userIdentity != null && !userIdentity.isEmpty()) {
            user.addProperty("user_identity", userIdentity);
        }
        return user;
    }

    private static JsonObject addMessage(Conversation conversation, int fromInboxUserId, String content, String type) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextMessageId++);
        message.addProperty("conversation_id", conversation.id);
        message.addProperty("user_id", fromInboxUserId);
        message.addProperty("content", content);
        message.addProperty("message_type", type == null ? "text" : type);
        message.addProperty("status", "successful");
        message.addProperty("created_at", now());
        JsonArray seenBy = new JsonArray();
        seenBy.add(fromInboxUserId);
        message.add("seen_by_user_ids", seenBy);
        conversation.messages.add(message);
        markSeen(conversation, fromInboxUserId);
        return message;
    }

    private static void markSeen(Conversation conversation, int inboxUserId) {
        JsonObject seen = new JsonObject();
        seen.addProperty("user_id", inboxUserId);
        seen.addProperty("seen_at", now());
        long lastId = conversation.messages.isEmpty() ? 0
                : conversation.messages.get(conversation.messages.size() - 1).get("id").getAsLong();
        seen.addProperty("seen_message_id", lastId);
        conversation.seen.put(inboxUserId, seen);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String lastMessageCreatedAt(Conversation conversation) {
        return conversation.messages.isEmpty() ? ""
                : conversation.messages.get(conversation.messages.size() - 1).get("created_at").getAsString();
    }

    private static long lastMessageId(Conversation conversation) {
        return conversation.messages.isEmpty() ? 0
                : conversation.messages.get(conversation.messages.size() - 1).get("id").getAsLong();
    }

    private static boolean isUnread(Conversation conversation, int inboxUserId) {
        JsonObject seen = conversation.seen.get(inboxUserId);
        long seenId = seen == null ? 0 : seen.get("seen_message_id").getAsLong();
        return lastMessageId(conversation) > seenId;
    }

    /** The conversation as the app's InboxConversation reads it, its messages carrying their user. */
    private static JsonObject conversationJson(Conversation conversation, int forInboxUserId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", conversation.id);
        json.addProperty("status", "active");
        JsonArray members = new JsonArray();
        for (int id : conversation.userIds) {
            members.add(users.get(id).deepCopy());
        }
        json.add("users", members);
        json.add("messages", messagesJson(conversation.messages));
        JsonArray seen = new JsonArray();
        for (JsonObject s : conversation.seen.values()) {
            seen.add(s.deepCopy());
        }
        json.add("seen_timestamp", seen);
        json.addProperty("last_message_created_at", lastMessageCreatedAt(conversation));
        int newCount = 0;
        JsonObject mySeen = conversation.seen.get(forInboxUserId);
        long seenId = mySeen == null ? 0 : mySeen.get("seen_message_id").getAsLong();
        for (JsonObject m : conversation.messages) {
            if (m.get("id").getAsLong() > seenId) {
                newCount++;
            }
        }
        json.addProperty("new_messages_count", newCount);
        return json;
    }

    private static JsonArray messagesJson(List<JsonObject> messages) {
        JsonArray array = new JsonArray();
        for (JsonObject m : messages) {
            JsonObject copy = m.deepCopy();
            copy.add("user", users.get(m.get("user_id").getAsInt()).deepCopy());
            array.add(copy);
        }
        return array;
    }

    /** The caller's conversations, newest last message first. */
    private static List<Conversation> conversationsOf(int inboxUserId) {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.userIds.contains(inboxUserId)) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(lastMessageId(b), lastMessageId(a)));
        return mine;
    }

    private static Conversation directConversation(int me, int other) {
        for (Conversation c : conversations.values()) {
            if (c.userIds.size() == 2 && c.userIds.contains(me) && c.userIds.contains(other)) {
                return c;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String authToken = exchange.getRequestHeaders().getFirst("Auth-Token");
            requests.add(new RecordedRequest(method, path, query, body, authorization, authToken));
            synchronized (InboxServer.class) {
                route(exchange, method, path, query, body, authorization);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange exchange, String method, String path, Map<String, String> query,
                              String body, String authorization) throws IOException {
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (authorization == null
                || !(authorization.matches("Token token=.+") || authorization.matches("Basic .+"))) {
            send(exchange, 401, error("unauthorized", "The inbox server token is missing."));
            return;
        }
        // The calls without a query map (text and giphy messages) carry the session in the body.
        String userId = query.containsKey("user_id") ? query.get("user_id") : string(json, "user_id");
        int me = userId == null || userId.isEmpty() ? 0 : Integer.parseInt(userId);
        if (me <= 0) {
            send(exchange, 401, error("user_is_not_found", "No inbox user."));
            return;
        }
        user(me, query.containsKey("user_identity") ? query.get("user_identity") : string(json, "user_identity"));

        Matcher m = USER_PATH.matcher(path);
        if (method.equals("GET") && m.matches()) {
            if (Integer.parseInt(m.group(1)) != me) {
                send(exchange, 403, error("forbidden", "This is not your inbox user."));
                return;
            }
            JsonObject count = new JsonObject();
            if (m.group(2).equals("number_of_unread")) {
                int unread = 0;
                for (Conversation c : conversationsOf(me)) {
                    if (isUnread(c, me)) {
                        unread++;
                    }
                }
                count.addProperty("count", unread);
            } else if (m.group(2).equals("number_of_remaining_direct_conversations_to_create_today")) {
                count.addProperty("count", DIRECT_CONVERSATIONS_PER_DAY);
            } else {
                send(exchange, 404, error("not_found", "No such path: " + path));
                return;
            }
            send(exchange, 200, count);
            return;
        }
        if (method.equals("GET") && path.equals("/v3/conversations")) {
            // A page of older conversations: those whose last message is before the cursor.
            String before = query.getOrDefault("last_message_created_at", "");
            JsonArray page = new JsonArray();
            for (Conversation c : conversationsOf(me)) {
                if (page.size() < PAGE_SIZE && (before.isEmpty() || lastMessageCreatedAt(c).compareTo(before) < 0)) {
                    page.add(conversationJson(c, me));
                }
            }
            send(exchange, 200, page);
            return;
        }
        if (method.equals("GET") && path.equals("/v3/new_conversations")) {
            // Conversations with a message newer than the latest one the app holds.
            String latest = query.getOrDefault("latest_message_id", "");
            long latestId = latest.isEmpty() ? 0 : Long.parseLong(latest);
            JsonArray found = new JsonArray();
            for (Conversation c : conversationsOf(me)) {
                if (lastMessageId(c) > latestId) {
                    found.add(conversationJson(c, me));
                }
            }
            send(exchange, 200, found);
            return;
        }
        m = CONVERSATION_PATH.matcher(path);
        if (m.matches()) {
            Conversation conversation = conversations.get(Integer.parseInt(m.group(1)));
            if (conversation == null || !conversation.userIds.contains(me)) {
                send(exchange, 404, error("conversation_is_not_found", "No such conversation."));
                return;
            }
            String sub = m.group(2) == null ? "" : m.group(2);
            if (sub.isEmpty() && method.equals("GET")) {
                send(exchange, 200, conversationJson(conversation, me));
            } else if (sub.equals("/mark_as_seen") && method.equals("POST")) {
                markSeen(conversation, me);
                send(exchange, 204, null);
            } else {
                send(exchange, 404, error("not_found", "No such path: " + path));
            }
            return;
        }
        m = PUBLIC_USER_CONVERSATION_PATH.matcher(path);
        if (method.equals("GET") && m.matches()) {
            Conversation conversation = directConversation(me, Integer.parseInt(m.group(1)));
            if (conversation == null) {
                send(exchange, 404, error("conversation_is_not_found", "No conversation with this user."));
            } else {
                send(exchange, 200, conversationJson(conversation, me));
            }
            return;
        }
        if (method.equals("GET") && path.equals("/v3/messages")) {
            String conversationId = query.getOrDefault("conversation_id", "");
            Conversation conversation = conversationId.isEmpty() ? null : conversations.get(Integer.parseInt(conversationId));
            if (conversation == null || !conversation.userIds.contains(me)) {
                send(exchange, 404, error("conversation_is_not_found", "No such conversation."));
                return;
            }
            // Older pages end before last_message_id; without it the latest page is answered.
            String lastId = query.getOrDefault("last_message_id", "");
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject message : conversation.messages) {
                if (lastId.isEmpty() || message.get("id").getAsLong() < Long.parseLong(lastId)) {
                    page.add(message);
                }
            }
            if (page.size() > PAGE_SIZE) {
                page = page.subList(page.size() - PAGE_SIZE, page.size());
            }
            JsonObject response = new JsonObject();
            response.add("messages", messagesJson(page));
            JsonArray seen = new JsonArray();
            for (JsonObject s : conversation.seen.values()) {
                seen.add(s.deepCopy());
            }
            response.add("seen_timestamp", seen);
            send(exchange, 200, response);
            return;
        }
        if (method.equals("POST") && path.equals("/v4/messages")) {
            int conversationId = json.has("conversation_id") ? json.get("conversation_id").getAsInt() : 0;
            Conversation conversation = conversationId > 0 ? conversations.get(conversationId) : null;
            if (conversation == null && json.has("user_ids") && json.get("user_ids").isJsonArray()
                    && json.getAsJsonArray("user_ids").size() > 0) {
                int other = json.getAsJsonArray("user_ids").get(0).getAsInt();
                conversation = directConversation(me, other);
                if (conversation == null) {
                    conversation = seedConversation(me, other);
                }
            }
            if (conversation == null || !conversation.userIds.contains(me)) {
                send(exchange, 404, error("conversation_is_not_found", "No such conversation."));
                return;
            }
            JsonObject message = addMessage(conversation, me, string(json, "content"), string(json, "message_type"));
            JsonObject response = new JsonObject();
            JsonObject sent = message.deepCopy();
            sent.add("user", users.get(me).deepCopy());
            response.add("message", sent);
            send(exchange, 200, response);
            return;
        }
        send(exchange, 404, error("not_found", "No such path: " + path));
    }
}
