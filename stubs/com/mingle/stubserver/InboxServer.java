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
 * ones) and the chat calls: fetching a conversation and its messages, sending a message of each
 * kind (a media message answers the pre-signed posts of UploadServer for its file), broadcasting
 * it (to the other members' inbox_user_ID channels on PusherServer), marking a conversation seen
 * and read, deleting a conversation for the caller or a message, marking a flash message seen,
 * reporting a message, blocking and unblocking a user, and whether the caller can send to a user.
 * Every request must carry the Authorization header the app builds from the inbox credentials
 * ("Token token=..." or basic auth); the caller is the inbox user of the user_id parameter.
 * Users, conversations, messages, blocks and reports live in memory until stop().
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

    /** A report of a message: who reported which message, with the reasons the app sent. */
    public static final class Report {
        public final int reporterId;
        public final long messageId;
        public final JsonObject body;

        Report(int reporterId, long messageId, JsonObject body) {
            this.reporterId = reporterId;
            this.messageId = messageId;
            this.body = body;
        }
    }

    /** A conversation: its members' inbox user ids, its messages (oldest first) and seen times. */
    public static final class Conversation {
        public final int id;
        public final List<Integer> userIds;
        public final List<JsonObject> messages = new ArrayList<>();
        final Map<Integer, JsonObject> seen = new LinkedHashMap<>();
        // By member: the last message id read (mark_as_read) and the last one deleted for them.
        final Map<Integer, Long> readUpTo = new LinkedHashMap<>();
        final Map<Integer, Long> deletedUpTo = new LinkedHashMap<>();

        Conversation(int id, List<Integer> userIds) {
            this.id = id;
            this.userIds = userIds;
        }

        /** Whether the member marked the conversation seen. */
        public boolean seenBy(int inboxUserId) {
            synchronized (InboxServer.class) {
                return seen.containsKey(inboxUserId);
            }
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
    // Whom each inbox user blocked, and the reports of messages.
    private static final Map<Integer, List<Integer>> blocks = new LinkedHashMap<>();
    private static final List<Report> reports = new ArrayList<>();
    private static final Pattern MESSAGE_PATH = Pattern.compile("/v[34]/messages/(\\d+)(/[a-z]+)?");
    private static final Pattern PUBLIC_USER_BLOCK_PATH = Pattern.compile("/v3/public_users/(\\d+)/(block_user|unblock_user)");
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
        UploadServer.start();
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
        blocks.clear();
        reports.clear();
        UploadServer.stop();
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
        JsonObject fields = new JsonObject();
        fields.addProperty("content", text);
        return seedMessage(conversationId, fromInboxUserId, "text", fields);
    }

    /** Adds a message of the type with these fields (attached_photo, giphy_content, flash_duration...); returns its JSON. */
    public static synchronized JsonObject seedMessage(int conversationId, int fromInboxUserId, String type, JsonObject fields) {
        fields.addProperty("message_type", type);
        return addMessage(conversations.get(conversationId), fromInboxUserId, fields);
    }

    /** The inbox user ids the user blocked, oldest first. */
    public static synchronized List<Integer> blockedBy(int inboxUserId) {
        return new ArrayList<>(blocks.getOrDefault(inboxUserId, List.of()));
    }

    /** The reports of messages, oldest first. */
    public static synchronized List<Report> reports() {
        return new ArrayList<>(reports);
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

    /** Adds a message with the fields of a sent one (its type, text, giphy, attachment, flash duration). */
    private static JsonObject addMessage(Conversation conversation, int fromInboxUserId, JsonObject fields) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextMessageId++);
        message.addProperty("conversation_id", conversation.id);
        message.addProperty("user_id", fromInboxUserId);
        for (String key : new String[]{"content", "giphy_content", "sticker_url", "attached_photo", "attached_video",
                "attached_audio"}) {
            if (fields.has(key) && !fields.get(key).isJsonNull()) {
                message.add(key, fields.get(key));
            }
        }
        message.addProperty("message_type", fields.has("message_type") ? fields.get("message_type").getAsString() : "text");
        message.addProperty("flash_duration", fields.has("flash_duration") ? fields.get("flash_duration").getAsInt() : 0);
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

    private static String lastMessageCreatedAt(Conversation conversation) {
        return conversation.messages.isEmpty() ? ""
                : conversation.messages.get(conversation.messages.size() - 1).get("created_at").getAsString();
    }

    private static long lastMessageId(Conversation conversation) {
        return conversation.messages.isEmpty() ? 0
                : conversation.messages.get(conversation.messages.size() - 1).get("id").getAsLong();
    }

    /** Whether the conversation has a message after the last one the user saw or read. */
    public static synchronized boolean isUnread(Conversation conversation, int inboxUserId) {
        JsonObject seen = conversation.seen.get(inboxUserId);
        long seenId = seen == null ? 0 : seen.get("seen_message_id").getAsLong();
        return lastMessageId(conversation) > Math.max(seenId, conversation.readUpTo.getOrDefault(inboxUserId, 0L));
    }

    /** The conversation as the app's InboxConversation reads it, its last message carrying its user. */
    private static JsonObject conversationJson(Conversation conversation, int forInboxUserId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", conversation.id);
        json.addProperty("status", isUnread(conversation, forInboxUserId) ? "unread" : "read");
        JsonArray members = new JsonArray();
        for (int id : conversation.userIds) {
            members.add(users.get(id).deepCopy());
        }
        json.add("users", members);
        // The list shows the last message; the rest are paged through /v3/messages.
        List<JsonObject> visible = visibleMessages(conversation, forInboxUserId);
        json.add("messages", messagesJson(visible.isEmpty() ? visible : visible.subList(visible.size() - 1, visible.size())));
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

    /** The messages after the last one the user deleted. */
    private static List<JsonObject> visibleMessages(Conversation conversation, int inboxUserId) {
        long deleted = conversation.deletedUpTo.getOrDefault(inboxUserId, 0L);
        List<JsonObject> visible = new ArrayList<>();
        for (JsonObject m : conversation.messages) {
            if (m.get("id").getAsLong() > deleted) {
                visible.add(m);
            }
        }
        return visible;
    }

    private static boolean blocked(int a, int b) {
        return blocks.getOrDefault(a, List.of()).contains(b) || blocks.getOrDefault(b, List.of()).contains(a);
    }

    /**
     * The user's conversations, newest last message first: those with a message after the last
     * one the user deleted, and with no member blocked by or blocking the user.
     */
    public static synchronized List<Conversation> conversationsOf(int inboxUserId) {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            boolean blockedMember = false;
            for (int other : c.userIds) {
                blockedMember |= other != inboxUserId && blocked(inboxUserId, other);
            }
            if (c.userIds.contains(inboxUserId) && !blockedMember && !visibleMessages(c, inboxUserId).isEmpty()) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(lastMessageId(b), lastMessageId(a)));
        return mine;
    }

    /** A pre-signed post for one file: the upload stand-in's address and the fields to send with the file. */
    static JsonObject presignedPost(String key, String contentType) {
        JsonObject fields = new JsonObject();
        fields.addProperty("key", key);
        fields.addProperty("Content-Type", contentType);
        fields.addProperty("success_action_status", "204");
        JsonObject post = new JsonObject();
        post.addProperty("url", UploadServer.url());
        post.add("fields", fields);
        return post;
    }

    /** Delivers a sent message: the other members' channels get it with its sender. */
    private static void broadcast(Conversation conversation, JsonObject message) {
        JsonObject sent = message.deepCopy();
        sent.add("user", users.get(message.get("user_id").getAsInt()).deepCopy());
        notifyMembers(conversation, message.get("user_id").getAsInt(), "inbox_message_created", sent);
    }

    /** Deletes the message, and tells the other members. */
    private static void deleteMessage(Conversation conversation, JsonObject message) {
        conversation.messages.remove(message);
        JsonObject deleted = new JsonObject();
        deleted.addProperty("conversation_id", conversation.id);
        deleted.addProperty("id", message.get("id").getAsLong());
        notifyMembers(conversation, message.get("user_id").getAsInt(), "inbox_message_deleted", deleted);
    }

    /** The member saw the conversation up to its last message; the others are told when. */
    private static void seenBy(Conversation conversation, int inboxUserId) {
        markSeen(conversation, inboxUserId);
        JsonObject seen = new JsonObject();
        seen.addProperty("conversation_id", conversation.id);
        seen.addProperty("jsh_inbox_user_id", inboxUserId);
        seen.addProperty("seen_at", conversation.seen.get(inboxUserId).get("seen_at").getAsString());
        notifyMembers(conversation, inboxUserId, "inbox_conversation_seen", seen);
    }

    /** What another member's app does through the API: sends a text and broadcasts it; returns its JSON. */
    public static synchronized JsonObject sendMessage(int conversationId, int fromInboxUserId, String text) {
        JsonObject message = seedMessage(conversationId, fromInboxUserId, text);
        broadcast(conversations.get(conversationId), message);
        return message;
    }

    /** What the sender's app does through the API: deletes its message. */
    public static synchronized void deleteMessage(int conversationId, long messageId) {
        Conversation conversation = conversations.get(conversationId);
        for (JsonObject message : new ArrayList<>(conversation.messages)) {
            if (message.get("id").getAsLong() == messageId) {
                deleteMessage(conversation, message);
            }
        }
    }

    /** What another member's app does through the API: marks the conversation seen. */
    public static synchronized void markSeen(int conversationId, int inboxUserId) {
        seenBy(conversations.get(conversationId), inboxUserId);
    }

    /** Sends the event to each other member's inbox channel on the Pusher stand-in. */
    private static void notifyMembers(Conversation conversation, int from, String event, JsonObject data) {
        for (int member : conversation.userIds) {
            if (member != from) {
                PusherServer.trigger("inbox_user_" + member, event, data.toString());
            }
        }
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
            // Recorded under the lock: a synchronized read made once a request is seen waits until it is answered.
            synchronized (InboxServer.class) {
                requests.add(new RecordedRequest(method, path, query, body, authorization, authToken));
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
            } else if (m.group(2).equals("can_send_message")) {
                // Anyone the caller has not blocked and is not blocked by; the reasons say why not.
                int receiver = Integer.parseInt(query.getOrDefault("receiver_id", "0"));
                // A conversation that is open names the receiver: its other member.
                Conversation open = conversations.get(Integer.parseInt(query.getOrDefault("conversation_id", "0")));
                if (open != null && open.userIds.contains(me)) {
                    for (int member : open.userIds) {
                        receiver = member == me ? receiver : member;
                    }
                }
                JsonArray reasons = new JsonArray();
                if (!users.containsKey(receiver)) {
                    reasons.add("account_is_not_found");
                } else if (blocked(me, receiver)) {
                    reasons.add("blocked");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("can_send", reasons.isEmpty());
                answer.add("reasons", reasons);
                send(exchange, 200, answer);
                return;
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
            } else if (sub.isEmpty() && method.equals("DELETE")) {
                // Deleted for the caller up to the message named; a later message shows it again.
                String last = query.getOrDefault("last_deleted_message_id", "");
                conversation.deletedUpTo.put(me, last.isEmpty() ? lastMessageId(conversation) : Long.parseLong(last));
                send(exchange, 204, null);
            } else if (sub.equals("/mark_as_seen") && method.equals("POST")) {
                seenBy(conversation, me);
                send(exchange, 204, null);
            } else if (sub.equals("/mark_as_read") && method.equals("PUT")) {
                conversation.readUpTo.put(me, lastMessageId(conversation));
                send(exchange, 204, null);
            } else if (sub.equals("/update_viewed_count") && method.equals("POST")) {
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
        m = PUBLIC_USER_BLOCK_PATH.matcher(path);
        if (method.equals("POST") && m.matches()) {
            int other = Integer.parseInt(m.group(1));
            List<Integer> mine = blocks.computeIfAbsent(me, k -> new ArrayList<>());
            if (m.group(2).equals("block_user") && !mine.contains(other)) {
                mine.add(other);
            } else if (m.group(2).equals("unblock_user")) {
                mine.remove(Integer.valueOf(other));
            }
            // The conversation with the user, which an unblock brings back; none gives an empty one.
            Conversation conversation = directConversation(me, other);
            send(exchange, 200, conversation == null ? new JsonObject() : conversationJson(conversation, me));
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
            for (JsonObject message : visibleMessages(conversation, me)) {
                if (lastId.isEmpty() || message.get("id").getAsLong() < Long.parseLong(lastId)) {
                    page.add(message);
                }
            }
            if (page.size() > PAGE_SIZE) {
                page = page.subList(page.size() - PAGE_SIZE, page.size());
            }
            // Newest first: the last one of a page is the cursor for the page before it.
            page = new ArrayList<>(page);
            Collections.reverse(page);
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
            int other = 0;
            if (json.has("user_ids") && json.get("user_ids").isJsonArray()) {
                for (JsonElement id : json.getAsJsonArray("user_ids")) {
                    other = id.getAsInt() != me ? id.getAsInt() : other;
                }
            }
            if (conversation == null && other > 0) {
                conversation = directConversation(me, other);
                if (conversation == null) {
                    conversation = seedConversation(me, other);
                }
            }
            if (conversation == null || !conversation.userIds.contains(me)) {
                send(exchange, 404, error("conversation_is_not_found", "No such conversation."));
                return;
            }
            for (int member : conversation.userIds) {
                if (member != me && blocked(me, member)) {
                    send(exchange, 422, error("blocked", "You can't send messages to this user."));
                    return;
                }
            }
            JsonObject response = new JsonObject();
            String type = string(json, "message_type");
            if ("photos".equals(type) || "video".equals(type) || "audio".equals(type)) {
                // The file goes to the upload stand-in afterwards; the message names where it will be.
                String key = "inbox/" + nextMessageId + "/" + type + "." + query.getOrDefault("filetype", "bin");
                JsonArray posts = new JsonArray();
                posts.add(presignedPost(key, "photos".equals(type) ? "image/jpeg" : "video".equals(type) ? "video/mp4" : "audio/mp4"));
                JsonObject attachment = new JsonObject();
                if ("photos".equals(type)) {
                    attachment.addProperty("photo_url", UploadServer.url() + "/" + key);
                    json.add("attached_photo", attachment);
                } else if ("video".equals(type)) {
                    String thumbnailKey = "inbox/" + nextMessageId + "/thumbnail.jpg";
                    posts.add(presignedPost(thumbnailKey, "image/jpeg"));
                    attachment.addProperty("video_url", UploadServer.url() + "/" + key);
                    attachment.addProperty("thumbnail_url", UploadServer.url() + "/" + thumbnailKey);
                    json.add("attached_video", attachment);
                } else {
                    attachment.addProperty("audio_url", UploadServer.url() + "/" + key);
                    json.add("attached_audio", attachment);
                }
                response.add("presigned_post", posts);
            }
            JsonObject message = addMessage(conversation, me, json);
            JsonObject sent = message.deepCopy();
            sent.add("user", users.get(me).deepCopy());
            response.add("message", sent);
            send(exchange, 200, response);
            return;
        }
        m = MESSAGE_PATH.matcher(path);
        if (m.matches()) {
            long messageId = Long.parseLong(m.group(1));
            Conversation conversation = null;
            JsonObject message = null;
            for (Conversation c : conversations.values()) {
                for (JsonObject candidate : c.messages) {
                    if (candidate.get("id").getAsLong() == messageId && c.userIds.contains(me)) {
                        conversation = c;
                        message = candidate;
                    }
                }
            }
            if (message == null) {
                send(exchange, 404, error("message_is_not_found", "No such message."));
                return;
            }
            String sub = m.group(2) == null ? "" : m.group(2);
            if (sub.equals("/broadcast") && method.equals("POST")) {
                broadcast(conversation, message);
                send(exchange, 204, null);
            } else if (sub.isEmpty() && method.equals("DELETE")) {
                if (message.get("user_id").getAsInt() != me) {
                    send(exchange, 403, error("forbidden", "Only your own messages can be deleted."));
                    return;
                }
                deleteMessage(conversation, message);
                send(exchange, 204, null);
            } else if (sub.equals("/seen") && method.equals("POST")) {
                JsonArray seenBy = message.getAsJsonArray("seen_by_user_ids");
                if (!seenBy.contains(new com.google.gson.JsonPrimitive(me))) {
                    seenBy.add(me);
                }
                send(exchange, 204, null);
            } else if (sub.equals("/flag") && method.equals("POST")) {
                reports.add(new Report(me, messageId, json));
                send(exchange, 204, null);
            } else {
                send(exchange, 404, error("not_found", "No such path: " + path));
            }
            return;
        }
        send(exchange, 404, error("not_found", "No such path: " + path));
    }
}
