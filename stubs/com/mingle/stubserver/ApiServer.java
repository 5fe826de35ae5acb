// Stand-in for the app's API server (the REST API of com.mingle.twine.net.TwineApi), on localhost with in-memory state.
package com.mingle.stubserver;

import static com.mingle.stubserver.StubHttp.*;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the calls that starting the app, logging in and signing up make: onboarding options,
 * e-mail validation, register, login, the user's profile, and what the start and login call next
 * (charm unviewed count, push token, channel settings, action-token settings, inbox user id,
 * invitees), and reports of users. Meeting people: the meet cards, likes (a match when both liked),
 * hi's paid with credits or ads, rewinds (power account only), profile views, blocks and unblocks; the daily
 * set of likes; encounter settings and encounters. The packages on sale and their purchases. Accounts,
 * sessions, profiles, reports, likes and blocks live in memory until stop().
 */
public final class ApiServer {

    /** One account: its password and its profile as the app's User JSON reads it. */
    public static final class Account {
        public final int id;
        public String email;
        public String password;
        public final JsonObject profile;
        public String pushToken;
        /** The token of the last password reset asked for: what the e-mailed link carries. */
        public String resetToken;
        /** The e-mail of the Google account linked to this one, if any. */
        public String googleEmail;

        Account(int id, String email, String password, JsonObject profile) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.profile = profile;
        }
    }

    /** One request as the server received it. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final String authToken;

        RecordedRequest(String method, String path, Map<String, String> query, String body, String authToken) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.authToken = authToken;
        }

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    /** One report of a user: who reported whom, and the reason layers the app sent. */
    public static final class Report {
        public final int reporterId;
        public final int reportedUserId;
        public final JsonObject body;

        Report(int reporterId, int reportedUserId, JsonObject body) {
            this.reporterId = reporterId;
            this.reportedUserId = reportedUserId;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern USER_PATH = Pattern.compile("/users/(\\d+)(/[a-z_]+(?:/[a-z_]+)?)?");
    private static final Pattern UNLOCK_PATH = Pattern.compile("/(my_fans|viewed_me)/(\\d+)/unlock");
    private static final int PEOPLE_PAGE_SIZE = 20;
    // A user counts as online while marked so, or for ten minutes after the app's last call.
    private static final long ONLINE_MILLIS = 10 * 60 * 1000;
    // What unlocking costs: fans for a number of days, one viewer; and how many a day are free (by ads).
    private static final int UNLOCK_FANS_DAYS = 1;
    private static final java.time.format.DateTimeFormatter UNLOCKED_UNTIL = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final int UNLOCK_FANS_CREDITS = 30;
    private static final int UNLOCK_VIEWER_CREDITS = 10;
    private static final int REMIND_CREDITS = 5;
    private static final int FREE_UNLOCKS_PER_DAY = 1;
    private static final Pattern CHARM_PATH = Pattern.compile("/charms/(\\d+)(/[a-z_]+)?");
    private static final Pattern MEDIA_PATH = Pattern.compile("/(photos|videos)/(\\d+)(/approve|/primary)?");
    private static final int CHARMS_PAGE_SIZE = 20;

    private static HttpServer server;
    private static final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private static final Map<String, Account> sessions = new LinkedHashMap<>();
    /** The device each session was opened on, by auth token. */
    private static final Map<String, String> sessionDevices = new LinkedHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static final List<Report> reports = new ArrayList<>();
    // Meeting people: who liked whom (liker id to the ids liked), the pairs who liked each other,
    // the hi's sent today with ads (by sender id) and whom each user blocked.
    private static final Map<Integer, List<Integer>> likes = new LinkedHashMap<>();
    private static final List<List<Integer>> matches = new ArrayList<>();
    private static final Map<Integer, Integer> adCharmsToday = new LinkedHashMap<>();
    private static final Map<Integer, List<Integer>> blocks = new LinkedHashMap<>();
    // What a hi costs in credits (spend_credit_rules.send_charm) and how many hi's a day ads pay for.
    private static final int SEND_CHARM_CREDITS = 10;
    private static final int AD_CHARMS_PER_DAY = 3;
    // The accounts each user has encountered, by user id, in the order found.
    private static final Map<Integer, List<Integer>> encounters = new LinkedHashMap<>();
    // The likes in the order given (liker id, liked id); profile views, by viewed user id, the last
    // viewer first; the fans and viewers each user unlocked; the reminders each user sent.
    private static final List<int[]> likeLog = new ArrayList<>();
    private static final Map<Integer, List<Integer>> viewers = new LinkedHashMap<>();
    private static final Map<Integer, List<Integer>> unlocked = new LinkedHashMap<>();
    private static final Map<Integer, List<Integer>> reminders = new LinkedHashMap<>();
    private static final Map<Integer, Long> lastActive = new LinkedHashMap<>();
    // The hi's each user received, by receiver id: one charm a sender, counting the hi's not viewed.
    private static final Map<Integer, List<JsonObject>> charms = new LinkedHashMap<>();
    private static int nextCharmId = 1;
    private static int nextMediaId = 100;
    // The places the place search finds: country code, name, location, latitude, longitude.
    private static final List<JsonObject> places = new ArrayList<>();
    // The packages on sale (each with its country_code and product_type), and the purchase tokens
    // that the store says were paid.
    private static final List<JsonObject> creditProducts = new ArrayList<>();
    private static final java.util.Set<String> paidTokens = new java.util.HashSet<>();
    private static int nextId = 1;

    private ApiServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    /** Stops the server and forgets all state. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (ApiServer.class) {
            accountsByEmail.clear();
            sessions.clear();
            sessionDevices.clear();
            requests.clear();
            reports.clear();
            likes.clear();
            matches.clear();
            adCharmsToday.clear();
            blocks.clear();
            encounters.clear();
            places.clear();
            creditProducts.clear();
            paidTokens.clear();
            charms.clear();
            nextCharmId = 1;
            nextMediaId = 100;
            likeLog.clear();
            viewers.clear();
            unlocked.clear();
            reminders.clear();
            lastActive.clear();
            nextId = 1;
        }
    }

    /** Adds an account the app can log in to; returns it. */
    public static synchronized Account seedAccount(String email, String password, String name, String gender) {
        JsonObject profile = new JsonObject();
        profile.addProperty("name", name);
        profile.addProperty("gender", gender);
        // Born thirty years ago, as a profile's age reads its year of birth.
        profile.addProperty("year_of_birth", java.time.Year.now().getValue() - 30);
        return createAccount(email, password, profile);
    }

    /** Links a Google account to the account: Google sign-in with it logs in here. */
    public static synchronized void linkGoogle(Account account, String googleEmail) {
        account.googleEmail = googleEmail;
        account.profile.addProperty("google_user_id", UUID.nameUUIDFromBytes(googleEmail.getBytes(StandardCharsets.UTF_8)).toString());
    }

    /**
     * The e-mail that a Google id token (a JWT) claims; its signature is not checked, as Google is
     * not had here.
     */
    private static String googleEmail(JsonObject json) {
        String token = string(json, "id_token");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        try {
            return parts.length != 3 ? null : string(JsonParser.parseString(
                    new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject(), "email");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The account a Google account is linked to. */
    private static Account byGoogle(String googleEmail) {
        for (Account account : accountsByEmail.values()) {
            if (googleEmail != null && googleEmail.equalsIgnoreCase(account.googleEmail)) {
                return account;
            }
        }
        return null;
    }

    /** Adds a city that the place search finds in its country. */
    public static synchronized void seedPlace(String countryCode, String name, String location, float latitude,
                                              float longitude) {
        JsonObject place = new JsonObject();
        place.addProperty("id", places.size() + 1);
        place.addProperty("country_code", countryCode);
        place.addProperty("name", name);
        place.addProperty("location", location);
        place.addProperty("latitude", latitude);
        place.addProperty("longitude", longitude);
        places.add(place);
    }

    /** Puts a package on sale in a country: a power account ("pa") or coins ("coin") package. */
    public static synchronized void seedCreditProduct(String countryCode, String productType, String product) {
        JsonObject json = JsonParser.parseString(product).getAsJsonObject();
        json.addProperty("country_code", countryCode);
        json.addProperty("product_type", productType);
        creditProducts.add(json);
    }

    /**
     * The store's word that a purchase was paid. No store takes payment here, so only a test says
     * it; a transaction with any other token is refused.
     */
    public static synchronized void confirmPayment(String purchaseToken) {
        paidTokens.add(purchaseToken);
    }

    public static synchronized Account account(String email) {
        return accountsByEmail.get(email.toLowerCase());
    }

    private static void verificationPending(Account account, String photoUrl) {
        JsonObject result = new JsonObject();
        result.addProperty("status", "pending");
        result.addProperty("url", photoUrl);
        account.profile.add("verification_result", result);
    }

    /**
     * The moderators' review of a pending selfie, once its file is in the upload store: the user
     * is verified or not, and told live.
     */
    public static synchronized boolean reviewVerification(Account account, boolean approved, String note) {
        JsonObject result = account.profile.getAsJsonObject("verification_result");
        String url = result == null ? null : string(result, "url");
        if (url == null || UploadServer.file(url.substring(UploadServer.url().length() + 1)) == null) {
            return false;
        }
        result.addProperty("status", approved ? "approved" : "rejected");
        result.addProperty("response_note", note);
        account.profile.addProperty("is_verified", approved);
        JsonObject event = new JsonObject();
        event.add("verification_result", result.deepCopy());
        event.addProperty("user_status", string(account.profile, "user_status") == null ? "normal" : string(account.profile, "user_status"));
        event.addProperty("is_verified", approved);
        event.addProperty("message", note == null ? "" : note);
        PusherServer.trigger("user_" + account.id, approved ? "verified_photo_approved" : "verified_photo_rejected", event.toString());
        return true;
    }

    /** Bans the account, as the moderators do: it is told live, and its logins say so. */
    public static synchronized void ban(Account account) {
        account.profile.addProperty("user_status", "banned");
        PusherServer.trigger("user_" + account.id, "banned_account", "{}");
    }

    /** Whether the account has a session: it logged in and has not logged out. */
    public static synchronized boolean loggedIn(Account account) {
        return sessions.containsValue(account);
    }

    public static synchronized List<Account> accounts() {
        return new ArrayList<>(accountsByEmail.values());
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

    /** Records that one seeded user viewed another's profile, as if the viewer had done it in the app. */
    public static synchronized void seedProfileView(Account viewer, Account viewed) {
        view(viewer.id, viewed.id);
    }

    /** A profile view: the viewed user's viewers, the last first, and the views not yet seen. */
    private static void view(int viewerId, int viewedId) {
        List<Integer> theirs = viewers.computeIfAbsent(viewedId, k -> new ArrayList<>());
        theirs.remove(Integer.valueOf(viewerId));
        theirs.add(0, viewerId);
        for (Account viewed : accountsByEmail.values()) {
            if (viewed.id == viewedId) {
                viewed.profile.addProperty("who_viewed_me_count", viewed.profile.get("who_viewed_me_count").getAsInt() + 1);
            }
        }
    }

    /** Records that one seeded user already liked another, as if the liker had done it in the app. */
    public static synchronized void seedLike(Account liker, Account liked) {
        like(liker.id, liked.id);
    }

    /** Whether the two users liked each other. */
    public static synchronized boolean matched(Account a, Account b) {
        return matches.contains(List.of(Math.min(a.id, b.id), Math.max(a.id, b.id)));
    }

    /** The ids the user blocked, oldest first. */
    public static synchronized List<Integer> blockedBy(Account account) {
        return new ArrayList<>(blocks.getOrDefault(account.id, List.of()));
    }

    /** Another user's hi, as if sent from the app: the receiver's charm from the sender, worth [rewardableCoins] to claim. */
    public static synchronized JsonObject seedHi(Account from, Account to, int rewardableCoins) {
        JsonObject charm = charm(from, to.id);
        charm.addProperty("rewardable_coins", rewardableCoins);
        return charm;
    }

    /**
     * Coins given to the user, as the server gives them for a purchase or a reward: its credits
     * go up and its user channel is told the new balance in a credit notification.
     */
    public static synchronized void addCredits(Account account, int credits, String message) {
        account.profile.addProperty("credits", account.profile.get("credits").getAsInt() + credits);
        JsonObject extraInfo = new JsonObject();
        extraInfo.addProperty("type", "credit");
        extraInfo.add("credits", account.profile.get("credits"));
        JsonObject notification = new JsonObject();
        notification.addProperty("message", message);
        notification.add("extra_info", extraInfo);
        PusherServer.trigger("user_" + account.id, "system_user_notification", notification.toString());
    }

    /** The charms the user received, newest first. */
    public static synchronized List<JsonObject> charmsOf(Account account) {
        return new ArrayList<>(charms.getOrDefault(account.id, List.of()));
    }

    /** The reports received, oldest first. */
    public static synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    private static final String[] SETTINGS = {"enter_to_send", "public_profile_show_age", "push_notification_new_like_enable",
            "push_notification_new_message_enable", "push_notification_new_hi_enable", "push_notification_new_information_promotion_enable"};

    private static Account createAccount(String email, String password, JsonObject profile) {
        int id = nextId++;
        profile.addProperty("id", id);
        profile.addProperty("email", email);
        profile.addProperty("inbox_user_id", 1000 + id);
        profile.addProperty("can_logout", password != null);
        // The user's settings: every push on, the age shown, Enter sends.
        JsonObject setting = new JsonObject();
        for (String key : SETTINGS) {
            setting.addProperty(key, true);
        }
        profile.add("user_setting", setting);
        profile.addProperty("credits", 0);
        profile.add("questions_and_answers", new com.google.gson.JsonArray());
        JsonObject rules = new JsonObject();
        rules.addProperty("send_charm", SEND_CHARM_CREDITS);
        rules.addProperty("remind_user", REMIND_CREDITS);
        rules.addProperty("unlock_who_viewed_me_cost", UNLOCK_VIEWER_CREDITS);
        rules.add("unlock_fan", JsonParser.parseString("[{\"duration\": " + UNLOCK_FANS_DAYS + ", \"credits\": " + UNLOCK_FANS_CREDITS + "}]"));
        // Fans are unlocked with coins (not only with a power account).
        profile.addProperty("unlocked_fans_payment_type", "coin");
        profile.addProperty("my_fans_count", 0);
        profile.addProperty("who_viewed_me_count", 0);
        profile.addProperty("number_of_remaining_fans_to_unlock_today", FREE_UNLOCKS_PER_DAY);
        profile.addProperty("number_of_remaining_who_viewed_me_to_unlock_today", FREE_UNLOCKS_PER_DAY);
        JsonObject channelSetting = new JsonObject();
        channelSetting.add("spend_credit_rules", rules);
        // The genders a user is, with their display values.
        channelSetting.add("available_gender_info", JsonParser.parseString(
                "[{\"value\": \"male\", \"display_value\": \"Man\"}, {\"value\": \"female\", \"display_value\": \"Woman\"}]"));
        // What the feed filter offers: the genders to look for and the distances, in miles.
        channelSetting.add("available_looking_for_info", JsonParser.parseString(
                "[{\"value\": \"male\", \"display_value\": \"Men\"}, {\"value\": \"female\", \"display_value\": \"Women\"}]"));
        channelSetting.add("feed_filter_distances_my_country", JsonParser.parseString("[25, 50, 100]"));
        channelSetting.add("available_religions", JsonParser.parseString(
                "[{\"value\": \"buddhist\", \"display_value\": \"Buddhist\"}, {\"value\": \"christian\", \"display_value\": \"Christian\"}]"));
        // The questions a profile can answer.
        channelSetting.add("available_questions_and_answers", JsonParser.parseString(
                "[{\"value\": \"favorite_food\", \"display_value\": \"My favourite food\"}, {\"value\": \"dream_trip\", \"display_value\": \"My dream trip\"}]"));
        channelSetting.addProperty("appodeal_unlock_fan_limit_per_day", FREE_UNLOCKS_PER_DAY);
        channelSetting.addProperty("appodeal_unlock_who_viewed_me_limit_per_day", FREE_UNLOCKS_PER_DAY);
        // The reasons a user can be reported for, each with the finer reasons under it.
        channelSetting.add("user_report_reasons", JsonParser.parseString("["
                + "{\"description\": \"Fake profile\", \"sub_reasons\": ["
                + "{\"description\": \"Uses someone else's photos\", \"category\": \"fake_profile\", \"allow_free_text\": false}]},"
                + "{\"description\": \"Inappropriate content\", \"sub_reasons\": ["
                + "{\"description\": \"Offensive photos\", \"category\": \"inappropriate_content\", \"allow_free_text\": false},"
                + "{\"description\": \"Something else\", \"category\": \"other\", \"allow_free_text\": true}]}]"));
        // The reasons a message can be reported for, in the same layers.
        channelSetting.add("message_report_reasons", JsonParser.parseString("["
                + "{\"description\": \"Spam\", \"sub_reasons\": ["
                + "{\"description\": \"Scam or advertising\", \"category\": \"spam\", \"allow_free_text\": false}]},"
                + "{\"description\": \"Harassment\", \"sub_reasons\": ["
                + "{\"description\": \"Something else\", \"category\": \"other\", \"allow_free_text\": true}]}]"));
        profile.add("channel_setting", channelSetting);
        Account account = new Account(id, email, password, profile);
        accountsByEmail.put(email.toLowerCase(), account);
        // The account's chat user is made on the inbox server as well.
        InboxServer.seedUser(1000 + id, id, string(profile, "name"));
        return account;
    }

    /** Starts a session for the account: the profile it answers carries the new auth token. */
    private static JsonObject login(Account account, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        if (deviceId != null) {
            sessionDevices.put(token, deviceId);
        }
        JsonObject user = user(account, token);
        if (deviceId != null) {
            user.addProperty("device_id", deviceId);
        }
        return user;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String authToken = exchange.getRequestHeaders().getFirst("Auth-Token");
            // Recorded under the lock: a synchronized read made once a request is seen waits until it is answered.
            synchronized (ApiServer.class) {
                requests.add(new RecordedRequest(method, path, query, body, authToken));
                route(exchange, method, path, query, body, authToken);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange exchange, String method, String path, Map<String, String> query,
                              String body, String authToken) throws IOException {
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (method.equals("GET") && path.equals("/onboarding")) {
            send(exchange, 200, onboarding());
            return;
        }
        if (method.equals("GET") && path.equals("/users/validate_email")) {
            String email = query.getOrDefault("email", "");
            if (email.isEmpty() || !email.contains("@")) {
                send(exchange, 422, error("email_is_invalid", "This e-mail is not valid."));
            } else if (accountsByEmail.containsKey(email.toLowerCase())) {
                send(exchange, 422, error("email_has_already_been_taken", "This e-mail has already been taken."));
            } else {
                JsonObject valid = new JsonObject();
                valid.addProperty("valid", true);
                send(exchange, 200, valid);
            }
            return;
        }
        if (method.equals("POST") && path.equals("/users")) {
            String email = string(json, "email");
            if (email == null || email.isEmpty()) {
                send(exchange, 422, error("email_is_invalid", "This e-mail is not valid."));
                return;
            }
            if (accountsByEmail.containsKey(email.toLowerCase())) {
                send(exchange, 422, error("email_has_already_been_taken", "This e-mail has already been taken."));
                return;
            }
            JsonObject profile = copy(json, new JsonObject(), REGISTRATION_KEYS);
            Account account = createAccount(email, string(json, "password"), profile);
            send(exchange, 200, login(account, string(json, "device_id")));
            return;
        }
        if (method.equals("POST") && (path.equals("/users/login_google") || path.equals("/users/google"))) {
            // Google's id token is taken as it comes (Google is not had here); the Google e-mail
            // finds the linked account, or a sign-up with Google makes one.
            String googleEmail = googleEmail(json);
            if (googleEmail == null) {
                send(exchange, 422, error("cannot_verify_google_account", "Your Google account could not be verified."));
            } else if (path.equals("/users/login_google")) {
                Account account = byGoogle(googleEmail);
                if (account == null) {
                    send(exchange, 404, error("account_is_not_found", "No account is linked to this Google account."));
                } else {
                    send(exchange, 200, login(account, string(json, "device_id")));
                }
            } else if (byGoogle(googleEmail) != null || accountsByEmail.containsKey(googleEmail.toLowerCase())) {
                send(exchange, 422, error("email_has_already_been_taken", "This e-mail has already been taken."));
            } else {
                JsonObject profile = copy(json, new JsonObject(), REGISTRATION_KEYS);
                Account account = createAccount(googleEmail, null, profile);
                linkGoogle(account, googleEmail);
                send(exchange, 200, login(account, string(json, "device_id")));
            }
            return;
        }
        if (method.equals("GET") && (path.equals("/appodeal_rewards") || path.equals("/pollfish_rewards"))) {
            // The ad network's word that the user watched a rewarded video to the end (its coins by
            // the channel's rule), or the survey network's that the user completed a survey (the
            // coins it names): added while under the channel's limit, once a period has passed since
            // the last.
            boolean survey = path.equals("/pollfish_rewards");
            Account account = null;
            for (Account a : accountsByEmail.values()) {
                account = String.valueOf(a.id).equals(query.get("user_id")) ? a : account;
            }
            JsonObject rules = account == null ? null : account.profile.getAsJsonObject("channel_setting").getAsJsonObject("get_credit_rules");
            boolean female = account != null && "female".equals(string(account.profile, "gender")) && !"female".equals(string(account.profile, "looking_for"));
            JsonObject rule = rules == null ? null : rules.getAsJsonObject(female ? "female" : "others");
            JsonObject reward = rule == null ? null : rule.getAsJsonObject(survey ? "pollfish_reward" : "reward_ad");
            String nextKey = survey ? "next_survey_rewardable_time_utc" : "next_video_rewardable_time_utc";
            String next = account == null ? null : string(account.profile, nextKey);
            java.time.Instant now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
            if (reward == null || account.profile.get("credits").getAsInt() >= rule.get("limit").getAsInt()
                    || (next != null && java.time.Instant.parse(next).isAfter(now))) {
                send(exchange, 422, error("reward_is_not_allowed", "No reward can be claimed now."));
            } else {
                account.profile.addProperty(nextKey,
                        now.plus(reward.get("period_in_minute").getAsInt(), java.time.temporal.ChronoUnit.MINUTES).toString());
                addCredits(account, survey ? Integer.parseInt(query.getOrDefault("reward_value", "0")) : reward.get("amount").getAsInt(),
                        survey ? "You got coins for a survey." : "You got coins for watching a video.");
                PusherServer.trigger("user_" + account.id, "system_user_notification",
                        "{\"message\": \"\", \"silent_notification\": \"true\", \"reload_user_info\": true}");
                send(exchange, 204, null);
            }
            return;
        }
        if (method.equals("POST") && path.equals("/passwords/reset_request")) {
            // A reset link for a known e-mail: its token is kept on the account, as if mailed.
            String email = string(json, "email");
            Account account = email == null ? null : accountsByEmail.get(email.trim().toLowerCase());
            if (account == null) {
                send(exchange, 404, error("account_is_not_found", "No account has this e-mail."));
            } else {
                account.resetToken = UUID.randomUUID().toString().replace("-", "");
                send(exchange, 204, null);
            }
            return;
        }
        if (method.equals("PUT") && path.equals("/passwords/reset")) {
            // The link's token sets the new password once.
            String token = string(json, "token");
            Account found = null;
            for (Account account : accountsByEmail.values()) {
                found = token != null && token.equals(account.resetToken) ? account : found;
            }
            if (found == null || string(json, "password") == null) {
                send(exchange, 422, error("token_is_invalid", "This link has expired."));
            } else {
                found.password = string(json, "password");
                found.resetToken = null;
                send(exchange, 204, null);
            }
            return;
        }
        if (method.equals("POST") && path.equals("/users/login")) {
            String email = string(json, "email");
            Account account = email == null ? null : accountsByEmail.get(email.toLowerCase());
            // An unknown e-mail and a wrong password get the same answer, the code the login screen
            // shows the message of.
            if (account == null || account.password == null || !account.password.equals(string(json, "password"))) {
                send(exchange, 404, error("account_is_not_found", "The e-mail or password is incorrect."));
            } else {
                send(exchange, 200, login(account, string(json, "device_id")));
            }
            return;
        }
        if (method.equals("GET") && path.equals("/places")) {
            // The cities of the country whose name starts with the query, case aside.
            String country = query.getOrDefault("country_code", "");
            String prefix = query.getOrDefault("query", "").trim().toLowerCase();
            com.google.gson.JsonArray cities = new com.google.gson.JsonArray();
            synchronized (ApiServer.class) {
                for (JsonObject place : places) {
                    if (place.get("country_code").getAsString().equalsIgnoreCase(country)
                            && place.get("name").getAsString().toLowerCase().startsWith(prefix)) {
                        cities.add(place);
                    }
                }
            }
            JsonObject found = new JsonObject();
            found.add("cities", cities);
            send(exchange, 200, found);
            return;
        }
        if (method.equals("GET") && path.equals("/action_token_settings")) {
            JsonObject settings = new JsonObject();
            settings.add("settings", new com.google.gson.JsonArray());
            settings.addProperty("last_changed_at", "2024-01-01T00:00:00Z");
            send(exchange, 200, settings);
            return;
        }
        if (method.equals("GET") && path.equals("/channel_settings")) {
            // The channel's settings as the caller's account holds them (a test may change them).
            Account caller = authToken == null ? null : sessions.get(authToken);
            JsonObject settings = caller == null ? new JsonObject() : caller.profile.getAsJsonObject("channel_setting").deepCopy();
            settings.addProperty("age_range", "18,99");
            send(exchange, 200, settings);
            return;
        }

        // Everything below needs a session.
        Account me = authToken == null ? null : sessions.get(authToken);
        if (me == null) {
            send(exchange, 401, error("auth_token_is_invalid", "Please log in again."));
            return;
        }
        lastActive.put(me.id, System.currentTimeMillis());
        if (method.equals("DELETE") && path.equals("/users/google_account")) {
            // Unlinked, the account logs in by its password alone, if it has one.
            me.googleEmail = null;
            me.profile.remove("google_user_id");
            me.profile.addProperty("can_logout", me.password != null);
            JsonObject answer = new JsonObject();
            answer.addProperty("email", me.email);
            answer.addProperty("can_logout", me.password != null);
            send(exchange, 200, answer);
            return;
        }
        if (method.equals("GET") && path.equals("/credit_products")) {
            // The packages of the type on sale in the country.
            com.google.gson.JsonArray found = new com.google.gson.JsonArray();
            for (JsonObject product : creditProducts) {
                if (product.get("country_code").getAsString().equalsIgnoreCase(query.getOrDefault("country_code", ""))
                        && product.get("product_type").getAsString().equals(query.get("product_type"))) {
                    found.add(product);
                }
            }
            send(exchange, 200, found);
            return;
        }
        if (method.equals("POST") && path.equals("/transactions")) {
            // A paid purchase of a package: a power account package extends the power account by
            // its days (or makes it lifetime), a coins package adds its coins; the user is told live.
            JsonObject product = null;
            for (JsonObject p : creditProducts) {
                product = p.get("product_id").getAsString().equals(string(json, "product_id")) ? p : product;
            }
            if (product == null || !paidTokens.remove(string(json, "product_token"))) {
                send(exchange, 422, error("transaction_is_invalid", "The purchase could not be verified."));
                return;
            }
            if (product.get("product_type").getAsString().equals("coin")) {
                addCredits(me, product.get("coin").getAsInt() + (product.has("extra_coin") ? product.get("extra_coin").getAsInt() : 0),
                        "You got your coins.");
            } else {
                java.time.OffsetDateTime from = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).withNano(0);
                if (hasPowerAccount(me) && me.profile.has("power_account_active_until")) {
                    from = java.time.OffsetDateTime.parse(me.profile.get("power_account_active_until").getAsString());
                }
                if (product.has("lifetime_package") && product.get("lifetime_package").getAsBoolean()) {
                    me.profile.addProperty("lifetime_power_account", true);
                }
                me.profile.addProperty("power_account_active_until", from.plusDays(product.get("duration").getAsInt())
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
                JsonObject extraInfo = new JsonObject();
                extraInfo.addProperty("type", "power_account");
                extraInfo.add("product_id", product.get("product_id"));
                extraInfo.add("transaction_id", json.get("transaction_id"));
                extraInfo.add("power_account_active_until", me.profile.get("power_account_active_until"));
                extraInfo.add("lifetime_power_account", me.profile.get("lifetime_power_account"));
                JsonObject notification = new JsonObject();
                notification.addProperty("message", "Your power account is active.");
                notification.add("extra_info", extraInfo);
                PusherServer.trigger("user_" + me.id, "system_user_notification", notification.toString());
            }
            send(exchange, 204, null);
            return;
        }
        if (method.equals("POST") && path.equals("/users/logout")) {
            sessions.remove(authToken);
            send(exchange, 204, null);
            return;
        }
        if (method.equals("GET") && path.equals("/who_online")) {
            // The other users online now, twenty a page.
            List<Account> online = new ArrayList<>();
            for (Account other : accountsByEmail.values()) {
                boolean active = System.currentTimeMillis() - lastActive.getOrDefault(other.id, 0L) < ONLINE_MILLIS;
                if (other.id != me.id && (bool(other.profile, "online") || active) && !blocked(me.id, other.id)) {
                    online.add(other);
                }
            }
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            com.google.gson.JsonArray users = new com.google.gson.JsonArray();
            for (int i = (page - 1) * PEOPLE_PAGE_SIZE; i >= 0 && i < Math.min(online.size(), page * PEOPLE_PAGE_SIZE); i++) {
                JsonObject user = feedUser(me, online.get(i));
                user.addProperty("online", true);
                users.add(user);
            }
            JsonObject answer = new JsonObject();
            answer.add("search_result", users);
            answer.addProperty("total_pages", (online.size() + PEOPLE_PAGE_SIZE - 1) / PEOPLE_PAGE_SIZE);
            send(exchange, 200, answer);
            return;
        }
        Matcher unlockPath = UNLOCK_PATH.matcher(path);
        if (method.equals("POST") && unlockPath.matches()) {
            unlockOne(exchange, me, unlockPath.group(1), Integer.parseInt(unlockPath.group(2)), query.getOrDefault("unlock_option", ""));
            return;
        }
        if (method.equals("GET") && path.equals("/charms/unviewed_count")) {
            int unviewed = 0;
            for (JsonObject charm : charms.getOrDefault(me.id, List.of())) {
                unviewed += charm.get("unviewed_charms_count").getAsInt() > 0 ? 1 : 0;
            }
            JsonObject count = new JsonObject();
            count.addProperty("count", unviewed);
            send(exchange, 200, count);
            return;
        }
        if (method.equals("GET") && path.equals("/charms")) {
            // A page of the charms received, newest first, from the offset of those already shown.
            List<JsonObject> mine = charms.getOrDefault(me.id, List.of());
            String offset = query.getOrDefault("offset", "");
            int from = offset.isEmpty() ? 0 : Integer.parseInt(offset);
            JsonObject page = new JsonObject();
            page.add("charms", GSON.toJsonTree(mine.subList(Math.min(from, mine.size()), Math.min(from + CHARMS_PAGE_SIZE, mine.size()))));
            send(exchange, 200, page);
            return;
        }
        Matcher charmPath = CHARM_PATH.matcher(path);
        if (charmPath.matches()) {
            JsonObject charm = null;
            for (JsonObject c : charms.getOrDefault(me.id, List.of())) {
                charm = c.get("id").getAsInt() == Integer.parseInt(charmPath.group(1)) ? c : charm;
            }
            String sub = charmPath.group(2) == null ? "" : charmPath.group(2);
            if (charm == null) {
                send(exchange, 404, error("charm_is_not_found", "No such charm."));
            } else if (sub.equals("/view") && method.equals("POST")) {
                charm.addProperty("viewed_at", now());
                charm.addProperty("unviewed_charms_count", 0);
                send(exchange, 204, null);
            } else if (sub.isEmpty() && method.equals("DELETE")) {
                charms.get(me.id).remove(charm);
                send(exchange, 200, charm);
            } else if (sub.equals("/claim_reward") && method.equals("POST")) {
                // The charm's coins go to the receiver's credits, once.
                int coins = charm.get("rewardable_coins").getAsInt();
                if (coins <= 0) {
                    send(exchange, 422, error("no_reward", "This hi has no reward to claim."));
                    return;
                }
                me.profile.addProperty("credits", me.profile.get("credits").getAsInt() + coins);
                charm.addProperty("received_rewardable_coins", charm.get("received_rewardable_coins").getAsInt() + coins);
                charm.addProperty("rewardable_coins", 0);
                send(exchange, 200, charm);
            } else {
                send(exchange, 404, error("not_found", "No such path: " + path));
            }
            return;
        }
        if (method.equals("POST") && path.equals("/users/inbox_profiles")) {
            send(exchange, 200, inboxProfiles(me, json.getAsJsonArray("inbox_user_ids")));
            return;
        }
        if (method.equals("GET") && path.equals("/meet_feed_users")) {
            send(exchange, 200, meetFeed(me, Integer.parseInt(query.getOrDefault("page", "1"))));
            return;
        }
        if (method.equals("GET") && path.equals("/feed_users")) {
            // The accounts of the repeated ids[] parameter, as the meet cards show them.
            com.google.gson.JsonArray found = new com.google.gson.JsonArray();
            for (Account other : accountsByEmail.values()) {
                if (repeated(exchange, "ids[]").contains(String.valueOf(other.id))) {
                    found.add(feedUser(me, other));
                }
            }
            send(exchange, 200, found);
            return;
        }
        if (method.equals("GET") && path.equals("/daily_set_of_likes")) {
            send(exchange, 200, dailySetOfLikes(me));
            return;
        }
        if (method.equals("POST") && path.equals("/daily_set_of_likes/like")) {
            // The ids come as a repeated user_ids[] parameter, each one liked as on a card.
            com.google.gson.JsonArray liked = new com.google.gson.JsonArray();
            for (String id : repeated(exchange, "user_ids[]")) {
                like(me.id, Integer.parseInt(id));
                liked.add(Integer.parseInt(id));
            }
            JsonObject answer = new JsonObject();
            answer.add("liked_user_ids", liked);
            send(exchange, 200, answer);
            return;
        }
        if (method.equals("POST") && path.equals("/verification_photos")) {
            // A selfie to verify by: its upload's place, and the user's verification is pending.
            int id = nextMediaId++;
            String key = "verification_photos/" + id + "/" + string(json, "name");
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id);
            photo.addProperty("name", string(json, "name"));
            com.google.gson.JsonArray posts = new com.google.gson.JsonArray();
            posts.add(InboxServer.presignedPost(key, "image/jpeg"));
            verificationPending(me, UploadServer.url() + "/" + key);
            JsonObject answer = new JsonObject();
            answer.add("presigned_post", posts);
            answer.add("verification_photo", photo);
            send(exchange, 200, answer);
            return;
        }
        if (method.equals("POST") && (path.equals("/photos") || path.equals("/videos"))) {
            send(exchange, 200, newMedia(me, path.substring(1), string(json, "name")));
            return;
        }
        Matcher mediaPath = MEDIA_PATH.matcher(path);
        if (mediaPath.matches()) {
            media(exchange, me, mediaPath.group(1), Integer.parseInt(mediaPath.group(2)), mediaPath.group(3), method, query.get("filename"));
            return;
        }
        Matcher m = USER_PATH.matcher(path);
        if (!m.matches()) {
            send(exchange, 404, error("not_found", "No such path: " + path));
            return;
        }
        int userId = Integer.parseInt(m.group(1));
        if ("/report".equals(m.group(2)) && method.equals("POST")) {
            reports.add(new Report(me.id, userId, json));
            send(exchange, 204, null);
            return;
        }
        if ("/interactions".equals(m.group(2)) && method.equals("POST")) {
            like(me.id, userId);
            send(exchange, 204, null);
            return;
        }
        if ("/charms".equals(m.group(2)) && method.equals("POST")) {
            sendCharm(exchange, me, userId, string(json, "charm_option"));
            return;
        }
        if ("/rewind".equals(m.group(2)) && method.equals("POST")) {
            if (!hasPowerAccount(me)) {
                send(exchange, 403, error("power_account_required", "Rewind needs a power account."));
                return;
            }
            likes.getOrDefault(me.id, new ArrayList<>()).remove(Integer.valueOf(userId));
            matches.remove(List.of(Math.min(me.id, userId), Math.max(me.id, userId)));
            JsonObject rewound = new JsonObject();
            rewound.add("credits", me.profile.get("credits"));
            send(exchange, 200, rewound);
            return;
        }
        if ("/profile_views".equals(m.group(2)) && method.equals("POST")) {
            view(me.id, userId);
            send(exchange, 204, null);
            return;
        }
        if ("/remind".equals(m.group(2)) && method.equals("POST")) {
            // Reminding a user one liked costs the remind price in credits, once a user.
            int credits = me.profile.get("credits").getAsInt();
            List<Integer> reminded = reminders.computeIfAbsent(me.id, k -> new ArrayList<>());
            if (!likes.getOrDefault(me.id, List.of()).contains(userId) || reminded.contains(userId)) {
                send(exchange, 422, error("cannot_remind", "This user can't be reminded."));
            } else if (credits < REMIND_CREDITS) {
                send(exchange, 422, error("not_enough_credits", "You don't have enough coins."));
            } else {
                me.profile.addProperty("credits", credits - REMIND_CREDITS);
                reminded.add(userId);
                me.profile.add("reminded_user_ids", GSON.toJsonTree(reminded));
                send(exchange, 204, null);
            }
            return;
        }
        if ("/block".equals(m.group(2)) && method.equals("POST")) {
            List<Integer> blocked = blocks.computeIfAbsent(me.id, k -> new ArrayList<>());
            if (!blocked.contains(userId)) {
                blocked.add(userId);
            }
            me.profile.add("blocked_user_ids", GSON.toJsonTree(blocked));
            send(exchange, 204, null);
            return;
        }
        if ("/unblock".equals(m.group(2)) && method.equals("POST")) {
            List<Integer> blocked = blocks.computeIfAbsent(me.id, k -> new ArrayList<>());
            blocked.remove(Integer.valueOf(userId));
            me.profile.add("blocked_user_ids", GSON.toJsonTree(blocked));
            send(exchange, 204, null);
            return;
        }
        if (userId != me.id) {
            send(exchange, 403, error("forbidden", "This is not your account."));
            return;
        }
        String sub = m.group(2) == null ? "" : m.group(2);
        if (sub.isEmpty() && method.equals("DELETE")) {
            // The account is gone: it logs in no more and its sessions end.
            accountsByEmail.remove(me.email.toLowerCase());
            sessions.values().removeIf(account -> account == me);
            send(exchange, 204, null);
            return;
        }
        if (sub.isEmpty() && method.equals("GET")) {
            send(exchange, 200, user(me, authToken));
        } else if (sub.isEmpty() && method.equals("PUT")) {
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("email") && !e.getValue().isJsonNull()) {
                    me.profile.add(e.getKey(), e.getValue());
                }
            }
            send(exchange, 200, user(me, authToken));
        } else if (sub.equals("/feed_search_hidden") && method.equals("PUT")) {
            me.profile.add("feed_search_hidden", json.get("feed_search_hidden"));
            send(exchange, 200, user(me, authToken));
        } else if ((sub.equals("/about_me_suggestions") || sub.equals("/icebreaker_suggestions")) && method.equals("POST")) {
            // Texts made of the keywords sent: an about-me that names them all, or an opening
            // question on each; an empty keyword is refused.
            List<String> keywords = repeated(exchange, "keywords[]");
            if (keywords.isEmpty() || keywords.stream().anyMatch(k -> k.trim().isEmpty())) {
                send(exchange, 422, error("invalid_keywords", "Please enter at least one keyword."));
                return;
            }
            com.google.gson.JsonArray suggestions = new com.google.gson.JsonArray();
            if (sub.equals("/about_me_suggestions")) {
                String all = String.join(", ", keywords);
                suggestions.add("I love " + all + ", and I'm looking for someone to share them with.");
                suggestions.add("Ask me about " + all + " - I could talk about it for hours.");
            } else {
                for (String keyword : keywords) {
                    suggestions.add("What got you into " + keyword + "?");
                }
            }
            JsonObject found = new JsonObject();
            found.add("suggestions", suggestions);
            send(exchange, 200, found);
        } else if (sub.equals("/password") && method.equals("PUT")) {
            // A password set (with the e-mail to log in with) or changed; the user can log out then.
            String email = string(json, "email");
            if (email != null && !email.equalsIgnoreCase(me.email)) {
                if (accountsByEmail.containsKey(email.toLowerCase())) {
                    send(exchange, 422, error("email_has_already_been_taken", "This e-mail has already been taken."));
                    return;
                }
                accountsByEmail.remove(me.email.toLowerCase());
                me.email = email;
                accountsByEmail.put(email.toLowerCase(), me);
                me.profile.addProperty("email", email);
            }
            me.password = string(json, "password");
            me.profile.addProperty("can_logout", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("email", me.email);
            answer.addProperty("can_logout", true);
            send(exchange, 200, answer);
        } else if (sub.equals("/google_account") && method.equals("POST")) {
            // A Google account linked to verify this one; one linked elsewhere is refused.
            String googleEmail = googleEmail(json);
            Account linked = byGoogle(googleEmail);
            if (googleEmail == null) {
                send(exchange, 422, error("cannot_verify_google_account", "Your Google account could not be verified."));
            } else if (linked != null && linked != me) {
                send(exchange, 422, error("google_account_has_been_taken", "This Google account is linked to another account."));
            } else {
                linkGoogle(me, googleEmail);
                JsonObject answer = new JsonObject();
                answer.add("name", me.profile.get("name"));
                send(exchange, 200, answer);
            }
        } else if (sub.equals("/verification") && method.equals("POST")) {
            String url = me.profile.has("verification_result") ? string(me.profile.getAsJsonObject("verification_result"), "url") : null;
            verificationPending(me, url);
            send(exchange, 204, null);
        } else if (sub.equals("/settings") && method.equals("PUT")) {
            copy(json, me.profile.getAsJsonObject("user_setting"), SETTINGS);
            send(exchange, 200, user(me, authToken));
        } else if (sub.equals("/location") && method.equals("PUT")) {
            // The user's place as the app found it, by GPS or a place search.
            copy(json, me.profile, "location", "city", "state", "zip_code", "country_code", "latitude", "longitude");
            send(exchange, 204, null);
        } else if (sub.equals("/push_token") && method.equals("PUT")) {
            me.pushToken = string(json, "push_token");
            send(exchange, 204, null);
        } else if (sub.equals("/inbox_user_id") && method.equals("GET")) {
            JsonObject inbox = new JsonObject();
            inbox.add("inbox_user_id", me.profile.get("inbox_user_id"));
            send(exchange, 200, inbox);
        } else if (sub.equals("/invitees") && method.equals("POST")) {
            send(exchange, 204, null);
        } else if (sub.equals("/encounter_settings") && method.equals("PUT")) {
            copy(json, me.profile, "encounter_zodiac_enabled", "encounter_personality_enabled");
            send(exchange, 200, user(me, authToken));
        } else if (sub.equals("/my_fans") && method.equals("GET")) {
            List<Integer> fans = new ArrayList<>();
            for (int i = likeLog.size() - 1; i >= 0; i--) {
                if (likeLog.get(i)[1] == me.id && !fans.contains(likeLog.get(i)[0])) {
                    fans.add(likeLog.get(i)[0]);
                }
            }
            send(exchange, 200, people(me, fans, query.get("starting_after"), unlockedUntil(me, "unlocked_fans_until")));
        } else if (sub.equals("/viewed_me") && method.equals("GET")) {
            send(exchange, 200, people(me, viewers.getOrDefault(me.id, List.of()), query.get("starting_after"), false));
        } else if (sub.equals("/people_i_liked") && method.equals("GET")) {
            List<Integer> liked = new ArrayList<>(likes.getOrDefault(me.id, List.of()));
            Collections.reverse(liked);
            send(exchange, 200, people(me, liked, query.get("starting_after"), true));
        } else if (sub.equals("/my_fans_count") && method.equals("GET")) {
            JsonObject count = new JsonObject();
            count.add("count", me.profile.get("my_fans_count"));
            send(exchange, 200, count);
        } else if ((sub.equals("/my_fans_count/reset") || sub.equals("/viewed_me_count/reset")) && method.equals("PUT")) {
            me.profile.addProperty(sub.startsWith("/my_fans") ? "my_fans_count" : "who_viewed_me_count", 0);
            send(exchange, 204, null);
        } else if (sub.equals("/my_fans/unlock") && method.equals("POST")) {
            // All fans for the hours of the unlock rule named, paid with its credits.
            int credits = me.profile.get("credits").getAsInt();
            if (!String.valueOf(UNLOCK_FANS_DAYS).equals(query.get("duration"))) {
                send(exchange, 422, error("invalid_duration", "No such unlock."));
            } else if (credits < UNLOCK_FANS_CREDITS) {
                send(exchange, 422, error("not_enough_credits", "You don't have enough coins."));
            } else {
                me.profile.addProperty("credits", credits - UNLOCK_FANS_CREDITS);
                me.profile.addProperty("unlocked_fans_until", java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC)
                        .plusDays(UNLOCK_FANS_DAYS).format(UNLOCKED_UNTIL));
                JsonObject until = new JsonObject();
                until.add("unlocked_fans_until", me.profile.get("unlocked_fans_until"));
                send(exchange, 200, until);
            }
        } else if (sub.equals("/encounters") && method.equals("GET")) {
            send(exchange, 200, encounter(me, Boolean.parseBoolean(query.get("refresh"))));
        } else {
            send(exchange, 404, error("not_found", "No such path: " + path));
        }
    }

    /**
     * The user's encounter: without refresh the last one found again, else (or when there is none
     * yet) the next account not yet encountered that has an encounter kind on and is of the gender
     * looked for. Found, it names that account's id and what the two share; none left, it is empty.
     */
    private static JsonObject encounter(Account me, boolean refresh) {
        List<Integer> found = encounters.computeIfAbsent(me.id, id -> new ArrayList<>());
        Account other = null;
        if (!refresh && !found.isEmpty()) {
            int last = found.get(found.size() - 1);
            for (Account a : accountsByEmail.values()) {
                if (a.id == last) {
                    other = a;
                }
            }
        } else {
            String lookingFor = string(me.profile, "looking_for");
            for (Account a : accountsByEmail.values()) {
                boolean on = bool(a.profile, "encounter_zodiac_enabled") || bool(a.profile, "encounter_personality_enabled");
                if (a.id != me.id && on && !found.contains(a.id)
                        && (lookingFor == null || lookingFor.equals(string(a.profile, "gender")))) {
                    other = a;
                    found.add(a.id);
                    break;
                }
            }
        }
        JsonObject encounter = new JsonObject();
        if (other != null) {
            encounter.addProperty("potential_match_with_user_id", other.id);
            StringBuilder description = new StringBuilder("You and " + string(other.profile, "name"));
            for (String key : new String[]{"zodiac", "personality_type"}) {
                // The two users' display values of each property both have, such as "Leo and Aries".
                if (me.profile.has(key) && other.profile.has(key)) {
                    description.append(": ").append(string(me.profile.getAsJsonObject(key), "display_value"))
                            .append(" and ").append(string(other.profile.getAsJsonObject(key), "display_value"));
                }
            }
            encounter.addProperty("compatibility_description", description.toString());
        }
        return encounter;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static final String[] REGISTRATION_KEYS = {"name", "gender", "looking_for", "year_of_birth", "country_code",
            "location", "city", "state", "zip_code", "latitude", "longitude", "timezone"};

    /** Copies the keys that the request gives a value into [to]; returns [to]. */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    /** The user as the API answers it: the profile with the session's token. */
    private static JsonObject user(Account account, String authToken) {
        JsonObject user = account.profile.deepCopy();
        user.addProperty("auth_token", authToken);
        // Every answer with the session's own profile carries what the app's chat login needs.
        user.addProperty("main_auth_token", authToken);
        if (sessionDevices.containsKey(authToken)) {
            user.addProperty("main_device_id", sessionDevices.get(authToken));
        }
        // The gender and looking-for with their display values, as the app reads them too; a user
        // who looks for no gender in particular (seeded) looks for both.
        JsonObject channelSetting = account.profile.getAsJsonObject("channel_setting");
        if (string(user, "gender") != null) {
            user.add("gender_info", property(channelSetting, "available_gender_info", string(user, "gender")));
        }
        String lookingFor = string(user, "looking_for");
        user.add("looking_for_info", property(channelSetting, "available_looking_for_info", lookingFor == null ? "both" : lookingFor));
        return user;
    }

    /** A profile property of the value, with the display value of the channel's option of that value (if any). */
    private static JsonObject property(JsonObject channelSetting, String options, String value) {
        JsonObject property = new JsonObject();
        property.addProperty("value", value);
        for (JsonElement option : channelSetting.getAsJsonArray(options)) {
            property = value.equals(string(option.getAsJsonObject(), "value")) ? option.getAsJsonObject().deepCopy() : property;
        }
        return property;
    }

    /** The values of a query parameter that is repeated, such as ids[]. */
    private static List<String> repeated(HttpExchange exchange, String name) {
        List<String> values = new ArrayList<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** A like; when the other one liked back before, the two are a match. */
    private static void like(int likerId, int likedId) {
        List<Integer> liked = likes.computeIfAbsent(likerId, k -> new ArrayList<>());
        if (!liked.contains(likedId)) {
            liked.add(likedId);
            likeLog.add(new int[]{likerId, likedId});
            // The liked user has a new fan, and is told so.
            Account liker = null;
            for (Account account : accountsByEmail.values()) {
                liker = account.id == likerId ? account : liker;
            }
            for (Account account : accountsByEmail.values()) {
                if (account.id == likedId) {
                    account.profile.addProperty("my_fans_count", account.profile.get("my_fans_count").getAsInt() + 1);
                    notify(account, "like", liker, string(liker.profile, "name") + " likes you");
                }
            }
        }
        List<Integer> pair = List.of(Math.min(likerId, likedId), Math.max(likerId, likedId));
        if (likes.getOrDefault(likedId, List.of()).contains(likerId) && !matches.contains(pair)) {
            matches.add(pair);
        }
    }

    /**
     * A hi: paid with the hi's price in credits ("coin") or by a watched ad ("ads", a few a day);
     * the answer tells how many ad-paid hi's are left today.
     */
    private static void sendCharm(HttpExchange exchange, Account me, int toUserId, String option) throws IOException {
        int adCharms = adCharmsToday.getOrDefault(me.id, 0);
        if ("ads".equalsIgnoreCase(option)) {
            if (adCharms >= AD_CHARMS_PER_DAY) {
                send(exchange, 422, error("max_charm_by_ads", "No more hi's by ads today."));
                return;
            }
            adCharmsToday.put(me.id, ++adCharms);
        } else {
            int credits = me.profile.get("credits").getAsInt();
            if (credits < SEND_CHARM_CREDITS) {
                send(exchange, 422, error("not_enough_credits", "You don't have enough coins."));
                return;
            }
            me.profile.addProperty("credits", credits - SEND_CHARM_CREDITS);
        }
        charm(me, toUserId);
        JsonObject sent = new JsonObject();
        sent.addProperty("number_of_remaining_charm_by_watching_ads_today", AD_CHARMS_PER_DAY - adCharms);
        send(exchange, 200, sent);
    }

    /**
     * A hi from one user to another: the receiver's charm from that sender, made or counted up
     * and put first, and sent to the receiver's user channel as charm_received.
     */
    private static JsonObject charm(Account from, int toUserId) {
        List<JsonObject> received = charms.computeIfAbsent(toUserId, k -> new ArrayList<>());
        JsonObject charm = null;
        for (JsonObject c : received) {
            charm = c.get("user_id").getAsInt() == from.id ? c : charm;
        }
        if (charm == null) {
            charm = new JsonObject();
            charm.addProperty("id", nextCharmId++);
            charm.addProperty("user_id", from.id);
            charm.addProperty("receiver_id", toUserId);
            charm.add("name", from.profile.get("name"));
            charm.addProperty("created_at", now());
            charm.addProperty("unviewed_charms_count", 0);
            charm.addProperty("rewardable_coins", 0);
            charm.addProperty("received_rewardable_coins", 0);
        }
        received.remove(charm);
        received.add(0, charm);
        charm.addProperty("latest_charmed_at", now());
        charm.addProperty("updated_at", now());
        charm.addProperty("unviewed_charms_count", charm.get("unviewed_charms_count").getAsInt() + 1);
        JsonObject event = charm.deepCopy();
        event.addProperty("jsh_user_id", from.id);
        PusherServer.trigger("user_" + toUserId, "charm_received", event.toString());
        for (Account account : accountsByEmail.values()) {
            if (account.id == toUserId) {
                notify(account, "hi", from, string(from.profile, "name") + " said hi to you");
            }
        }
        return charm;
    }

    /**
     * A photo or video the user is about to upload: kept on the profile as unapproved, with the
     * pre-signed posts of UploadServer for its file (and for a video's thumbnail).
     */
    private static JsonObject newMedia(Account me, String kind, String name) {
        boolean photo = kind.equals("photos");
        int id = nextMediaId++;
        String url = UploadServer.url() + "/" + kind + "/" + id + "/" + name;
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        media.addProperty("name", name);
        media.addProperty(photo ? "photo_status" : "video_status", "unapproved");
        com.google.gson.JsonArray posts = new com.google.gson.JsonArray();
        posts.add(InboxServer.presignedPost(kind + "/" + id + "/" + name, photo ? "image/jpeg" : "video/mp4"));
        if (photo) {
            for (String size : new String[]{"small_profile_url", "medium_profile_url", "large_profile_url"}) {
                media.addProperty(size, url);
            }
        } else {
            posts.add(InboxServer.presignedPost(kind + "/" + id + "/" + name + ".jpg", "image/jpeg"));
            media.addProperty("full_url", url);
            media.addProperty("large_thumbnail_url", url + ".jpg");
        }
        if (!me.profile.has(kind) || !me.profile.get(kind).isJsonArray()) {
            me.profile.add(kind, new com.google.gson.JsonArray());
        }
        me.profile.getAsJsonArray(kind).add(media);
        JsonObject answer = new JsonObject();
        answer.add("presigned_post", posts);
        answer.add(photo ? "photo" : "video", media.deepCopy());
        return answer;
    }

    /**
     * Approves a photo or video once its file is in the upload store, makes it the user's primary
     * one (a primary photo and a primary video exclude each other), or deletes it.
     */
    private static void media(HttpExchange exchange, Account me, String kind, int id, String action, String method,
                              String filename) throws IOException {
        JsonObject media = null;
        JsonElement all = me.profile.get(kind);
        for (JsonElement e : all != null && all.isJsonArray() ? all.getAsJsonArray() : new com.google.gson.JsonArray()) {
            media = e.getAsJsonObject().get("id").getAsInt() == id ? e.getAsJsonObject() : media;
        }
        String primary = kind.equals("photos") ? "primary_photo_id" : "primary_video_id";
        if (media == null) {
            send(exchange, 404, error("media_is_not_found", "No such photo or video."));
        } else if ("/approve".equals(action) && method.equals("PUT")) {
            if (UploadServer.file(kind + "/" + id + "/" + filename) == null) {
                send(exchange, 422, error("file_is_not_uploaded", "The file has not been uploaded."));
                return;
            }
            media.addProperty(kind.equals("photos") ? "photo_status" : "video_status", "approved");
            send(exchange, 204, null);
        } else if ("/primary".equals(action) && method.equals("PUT")) {
            me.profile.addProperty("primary_photo_id", 0);
            me.profile.addProperty("primary_video_id", 0);
            me.profile.addProperty(primary, id);
            send(exchange, 204, null);
        } else if (action == null && method.equals("DELETE")) {
            all.getAsJsonArray().remove(media);
            if (me.profile.has(primary) && me.profile.get(primary).getAsInt() == id) {
                me.profile.addProperty(primary, 0);
            }
            send(exchange, 204, null);
        } else {
            send(exchange, 404, error("not_found", "No such path."));
        }
    }

    /** Tells the user on its channel what another user did (a like, a hi), as a system notification the app keeps. */
    private static void notify(Account account, String type, Account from, String message) {
        JsonObject extraInfo = new JsonObject();
        extraInfo.addProperty("type", type);
        extraInfo.addProperty("sender_user_id", from.id);
        extraInfo.add("sender_inbox_user_id", from.profile.get("inbox_user_id"));
        extraInfo.add("fans_count", account.profile.get("my_fans_count"));
        // The sender's picture: its first photo, if any.
        JsonElement photos = from.profile.get("photos");
        String avatar = photos != null && photos.isJsonArray() && photos.getAsJsonArray().size() > 0
                ? string(photos.getAsJsonArray().get(0).getAsJsonObject(), "small_profile_url") : null;
        extraInfo.addProperty("sender_avatar_url", avatar == null ? "" : avatar);
        extraInfo.addProperty("icon_url", avatar == null ? "" : avatar);
        JsonObject notification = new JsonObject();
        notification.addProperty("message", message);
        notification.add("extra_info", extraInfo);
        PusherServer.trigger("user_" + account.id, "system_user_notification", notification.toString());
    }

    /**
     * A page of people (fans, viewers, the people liked) as FeedUserResponse reads it: twenty
     * after the id of starting_after, each unlocked when all are or when unlocked alone.
     */
    private static JsonObject people(Account me, List<Integer> ids, String startingAfter, boolean allUnlocked) {
        int from = startingAfter == null || startingAfter.isEmpty() ? 0 : ids.indexOf(Integer.parseInt(startingAfter)) + 1;
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        for (int i = from; i < Math.min(ids.size(), from + PEOPLE_PAGE_SIZE); i++) {
            for (Account other : accountsByEmail.values()) {
                if (other.id == ids.get(i) && !blocked(me.id, other.id)) {
                    JsonObject user = feedUser(me, other);
                    user.addProperty("is_unlocked", allUnlocked || unlocked.getOrDefault(me.id, List.of()).contains(other.id));
                    users.add(user);
                }
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", ids.size());
        meta.addProperty("next_cursor", from + PEOPLE_PAGE_SIZE < ids.size() ? String.valueOf(ids.get(from + PEOPLE_PAGE_SIZE - 1)) : null);
        JsonObject answer = new JsonObject();
        answer.add("search_result", users);
        answer.add("meta", meta);
        answer.addProperty("message", "");
        return answer;
    }

    /** Whether the user's unlock of that name runs until a time still to come. */
    private static boolean unlockedUntil(Account account, String key) {
        JsonElement until = account.profile.get(key);
        return until != null && !until.isJsonNull() && java.time.OffsetDateTime
                .parse(until.getAsString(), UNLOCKED_UNTIL).toInstant().isAfter(java.time.Instant.now());
    }

    /**
     * Unlocks one fan (a free unlock of the day) or one viewer (a free unlock, or paid with the
     * viewer price in credits when the option is "coin"); answers the counts left.
     */
    private static void unlockOne(HttpExchange exchange, Account me, String kind, int otherId, String option) throws IOException {
        boolean fan = kind.equals("my_fans");
        String remainingKey = fan ? "number_of_remaining_fans_to_unlock_today" : "number_of_remaining_who_viewed_me_to_unlock_today";
        int remaining = me.profile.get(remainingKey).getAsInt();
        int credits = me.profile.get("credits").getAsInt();
        if (!fan && "coin".equals(option)) {
            if (credits < UNLOCK_VIEWER_CREDITS) {
                send(exchange, 422, error("not_enough_credits", "You don't have enough coins."));
                return;
            }
            me.profile.addProperty("credits", credits - UNLOCK_VIEWER_CREDITS);
        } else if (remaining <= 0) {
            send(exchange, 422, error("no_unlocks_left", "No more unlocks today."));
            return;
        } else {
            me.profile.addProperty(remainingKey, remaining - 1);
        }
        List<Integer> mine = unlocked.computeIfAbsent(me.id, k -> new ArrayList<>());
        if (!mine.contains(otherId)) {
            mine.add(otherId);
        }
        JsonObject answer = new JsonObject();
        answer.add(fan ? "my_fans_count" : "who_viewed_me_count", me.profile.get(fan ? "my_fans_count" : "who_viewed_me_count"));
        answer.add(remainingKey, me.profile.get(remainingKey));
        send(exchange, 200, answer);
    }

    private static boolean blocked(int a, int b) {
        return blocks.getOrDefault(a, List.of()).contains(b) || blocks.getOrDefault(b, List.of()).contains(a);
    }

    /** A lifetime power account, or one active until a time still to come. */
    private static boolean hasPowerAccount(Account account) {
        JsonElement lifetime = account.profile.get("lifetime_power_account");
        if (lifetime != null && !lifetime.isJsonNull() && lifetime.getAsBoolean()) {
            return true;
        }
        JsonElement until = account.profile.get("power_account_active_until");
        return until != null && !until.isJsonNull()
                && java.time.OffsetDateTime.parse(until.getAsString()).toInstant().isAfter(java.time.Instant.now());
    }

    /**
     * The meet cards: the other accounts, ten a page, leaving out the ones the user liked or
     * blocked and the ones who blocked the user, and those outside the user's feed filter (the
     * gender looked for, the ages and the countries).
     */
    private static com.google.gson.JsonArray meetFeed(Account me, int page) {
        List<Account> candidates = new ArrayList<>();
        for (Account other : accountsByEmail.values()) {
            if (other.id != me.id && !likes.getOrDefault(me.id, List.of()).contains(other.id)
                    && !blocks.getOrDefault(me.id, List.of()).contains(other.id)
                    && !blocks.getOrDefault(other.id, List.of()).contains(me.id) && inFilter(me, other)) {
                candidates.add(other);
            }
        }
        com.google.gson.JsonArray feed = new com.google.gson.JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < Math.min(candidates.size(), page * 10); i++) {
            feed.add(feedUser(me, candidates.get(i)));
        }
        return feed;
    }

    /** The keys of another account's profile that the app's FeedUser reads, as the account holds them. */
    private static final String[] FEED_USER_KEYS = {"id", "name", "gender", "year_of_birth", "location", "inbox_user_id",
            "photos", "videos", "user_setting", "zodiac", "height_inches", "height_cm", "body_type", "dietary_preference",
            "ethnicities_info", "religion", "personality_type", "ispeak_languages", "education", "sleeping_habit",
            "about_you", "occupation", "want_children", "have_children", "looking_for", "marital_status", "interested_ins",
            "drink", "smoke", "exercise", "favorite_pets", "love_languages", "i_am_here_for", "user_status",
            "primary_photo_id", "primary_video_id", "test_mode_info", "questions_and_answers", "labels", "is_verified",
            "online", "last_seen"};

    /** Another account as the app's FeedUser JSON reads it, with whether the user liked it. */
    private static JsonObject feedUser(Account me, Account other) {
        JsonObject user = new JsonObject();
        for (String key : FEED_USER_KEYS) {
            if (other.profile.has(key)) {
                user.add(key, shown(other.profile.get(key)));
            }
        }
        // The first photo and video are the primary ones.
        for (String kind : new String[]{"photo", "video"}) {
            JsonElement media = other.profile.get(kind + "s");
            if (media != null && media.isJsonArray() && media.getAsJsonArray().size() > 0) {
                user.add("primary_" + kind, media.getAsJsonArray().get(0));
            }
        }
        JsonObject interaction = new JsonObject();
        interaction.addProperty("liked", likes.getOrDefault(me.id, List.of()).contains(other.id));
        interaction.addProperty("charmed", false);
        user.add("interaction_info", interaction);
        return user;
    }

    /** A profile property ({value, display_value}), or a list of them, as the words a FeedUser shows; anything else as it is. */
    private static JsonElement shown(JsonElement value) {
        if (value.isJsonObject() && value.getAsJsonObject().has("value")) {
            JsonObject property = value.getAsJsonObject();
            return property.get(property.has("display_value") && !property.get("display_value").isJsonNull() ? "display_value" : "value");
        }
        if (value.isJsonArray()) {
            com.google.gson.JsonArray shown = new com.google.gson.JsonArray();
            for (JsonElement item : value.getAsJsonArray()) {
                shown.add(shown(item));
            }
            return shown;
        }
        return value;
    }

    /** The chat profiles of the accounts with these inbox user ids: who each is, and whether matched with the caller. */
    private static com.google.gson.JsonArray inboxProfiles(Account me, com.google.gson.JsonArray inboxUserIds) {
        com.google.gson.JsonArray profiles = new com.google.gson.JsonArray();
        for (Account a : accountsByEmail.values()) {
            if (inboxUserIds != null && inboxUserIds.contains(a.profile.get("inbox_user_id"))) {
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"id", "inbox_user_id", "name"}) {
                    profile.add(key, a.profile.get(key));
                }
                profile.addProperty("is_matched", matches.contains(List.of(Math.min(me.id, a.id), Math.max(me.id, a.id))));
                profiles.add(profile);
            }
        }
        return profiles;
    }

    /** Whether the other account is of the gender, in the ages and in the countries the user's filter looks for. */
    private static boolean inFilter(Account me, Account other) {
        String gender = string(me.profile, "looking_for");
        if (gender != null && !gender.equals("both") && !gender.equals(string(other.profile, "gender"))) {
            return false;
        }
        JsonElement born = other.profile.get("year_of_birth");
        if (born != null && !born.isJsonNull()) {
            int age = java.time.Year.now().getValue() - born.getAsInt();
            JsonElement min = me.profile.get("looking_for_min_age");
            JsonElement max = me.profile.get("looking_for_max_age");
            if (min != null && !min.isJsonNull() && age < min.getAsInt() || max != null && !max.isJsonNull() && age > max.getAsInt()) {
                return false;
            }
        }
        JsonElement countries = me.profile.get("looking_for_countries");
        return countries == null || !countries.isJsonArray() || countries.getAsJsonArray().isEmpty()
                || countries.getAsJsonArray().contains(other.profile.get("country_code"));
    }

    /** Today's set of people to like: up to nine that the meet feed would show, as User JSON. */
    private static com.google.gson.JsonArray dailySetOfLikes(Account me) {
        com.google.gson.JsonArray set = new com.google.gson.JsonArray();
        for (JsonElement user : meetFeed(me, 1)) {
            if (set.size() < 9) {
                set.add(user);
            }
        }
        return set;
    }

    private static JsonObject onboarding() {
        JsonObject onboarding = new JsonObject();
        onboarding.addProperty("age_range", "18,99");
        onboarding.add("available_gender", GSON.toJsonTree(List.of("male", "female")));
        onboarding.add("available_looking_for", GSON.toJsonTree(List.of("male", "female")));
        onboarding.add("onboarding_buttons", GSON.toJsonTree(List.of("email", "google")));
        onboarding.addProperty("pause_time_to_trigger_autocomplete_search", 500);
        onboarding.addProperty("min_length_to_trigger_autocomplete_search", 2);
        return onboarding;
    }
}
