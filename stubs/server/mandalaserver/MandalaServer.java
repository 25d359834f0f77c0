/*
 * Replacement for the app's HTTP backend (util/EndPoint), which can't be had. A small working
 * server on the JDK's own HTTP server: accounts (register, Basic-auth login, password reset and
 * change, logout), content seeded from stubs/server/seed.json and served per language and page,
 * the media files it makes itself (see Media), uploads stored and served back by URL, and the
 * state the app keeps there while it runs: intentions with their daily reviews, favourites,
 * chant counts, community posts, forum counters, push tokens, payments, tracked actions and
 * mention notifications (recorded).
 *
 * Run it with `main(port)`, or in-process with start(0, seed) for a free port; the app reaches it
 * through the system property "mandala.base_url" (see EndPoint.getBaseUrl).
 */
package mandalaserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class MandalaServer {
    static final String ANONYMOUS = "Basic API_KEY_PLACEHOLDER";
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    /** The seeded content, as served. */
    public final JsonObject seed;
    private final File uploads;
    private final String base;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Intention> intentions = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Set<String>>> favourites = new HashMap<>();
    private final Map<Integer, List<long[]>> chants = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, Integer> forumCounters = new HashMap<>();
    /** Every call as "METHOD path Authorization body", oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** What the app sent that has no answer of its own: tokens, payments, actions, mentions, mails. */
    public final List<String> fcmTokens = new CopyOnWriteArrayList<>();
    public final List<JsonObject> payments = new CopyOnWriteArrayList<>();
    public final List<JsonObject> trackedActions = new CopyOnWriteArrayList<>();
    public final List<JsonObject> mentionNotifications = new CopyOnWriteArrayList<>();
    public final Map<String, String> mailedPasswords = new HashMap<>();
    /**
     * The chat accounts' service (Firebase Authentication), told the password of a reset as the
     * real backend tells it, so that both hold the mailed one (email, password); by default none.
     */
    public java.util.function.BiConsumer<String, String> chatAccounts = (email, password) -> { };
    private int nextUserRef = 1001;
    private int nextIntentionRef = 1;
    private int nextPostRef = 1;

    private static final class Account {
        int ref;
        String email, name, password, profileImageUrl, orderId, lang;
        int passwordChanged;
        long subscriptionEnd;
    }

    private static final class Intention {
        int ref, userRef, duration;
        String text, reminder, zone, created;
        final Map<LocalDate, Integer> reviews = new LinkedHashMap<>();
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body instanceof String ? (String) body : new Gson().toJson((JsonElement) body);
        }
    }

    private MandalaServer(int port, File seedFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/Mandala";
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)
                .replace("{media}", base + "/media");
        seed = JsonParser.parseString(text).getAsJsonObject();
        uploads = Files.createTempDirectory("mandala-uploads").toFile();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static MandalaServer start(int port, File seedFile) throws IOException {
        return new MandalaServer(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MandalaServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Backend replacement at " + server.baseUrl());
    }

    /** The address to give the app as mandala.base_url. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith("/Mandala/")) {
                send(exchange, 404, "");
                return;
            }
            path = path.substring("/Mandala".length());
            if (path.startsWith("/media/") || path.startsWith("/uploads/") || path.startsWith("/download/localfile/")) {
                serveFile(exchange, path);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + new String(body, StandardCharsets.UTF_8));
            Reply reply;
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, reply.code, reply.body);
        } catch (RuntimeException e) {
            send(exchange, 500, json("message", String.valueOf(e.getMessage())).toString());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = fileBytes(path);
        if (data == null) {
            send(exchange, 404, "");
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= data.length) {
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private byte[] fileBytes(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/uploads/")) {
            File file = new File(uploads, URLDecoder.decode(path.substring("/uploads/".length()), "UTF-8"));
            return file.getCanonicalPath().startsWith(uploads.getCanonicalPath()) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (path.startsWith("/download/localfile/")) {
            JsonObject media = media(parseInt(name));
            return media == null ? null : Media.pdf(str(media, "media_lang_title"));
        }
        // Media of an item last as long as the item says (a sample, at most 30 s); others a minute.
        long duration = 60_000;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:video|audio)_(\\d+)(_sample)?\\.").matcher(name);
        if (m.lookingAt() && media(Integer.parseInt(m.group(1))) != null) {
            String[] length = str(media(Integer.parseInt(m.group(1))), "media_length").split(":");
            duration = (Integer.parseInt(length[0]) * 60L + Integer.parseInt(length[1])) * 1000;
            if (m.group(2) != null) duration = Math.min(duration, 30_000);
        }
        if (name.endsWith(".wav")) return Media.wav(duration);
        if (name.endsWith(".mp4")) return Media.mp4(duration);
        if (name.endsWith(".png") || name.endsWith(".jpg")) return Media.png(0x404040 | (name.hashCode() & 0x7f7f7f));
        return null;
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String method, String path, String query, String authorization, String contentType, byte[] body) {
        Map<String, String> params = query(query);
        if (path.startsWith("/upload/")) return upload(path, contentType, body);
        if (path.equals("/mandala/user/add/v2")) return register(authorization, body(body));
        if (path.equals("/mandala/user/login/v2")) return login(authorization, body(body));
        if (path.equals("/mandala/password/reset")) return resetPassword(body(body));

        // Every other call carries the app's default authorization or a user's credentials.
        Account user = null;
        if (!ANONYMOUS.equals(authorization)) {
            user = authenticate(authorization);
            if (user == null) return new Reply(401, json("message", "Unauthorized"));
        }
        String[] seg = path.substring(1).split("/");
        if (method.equals("GET") && path.startsWith("/mandala/livevideo/")) return ok(json("response", seed.get("live_video")));
        switch (method + " " + seg[0] + "/" + seg[1] + (seg.length > 2 ? "/" + seg[2] : "")) {
            case "GET mandala/appdetails":
                return ok(seed.get("version"));
            case "GET mandala/introduction/dashboard": {
                JsonObject intro = seed.getAsJsonObject("introduction");
                String lang = seg.length > 3 && intro.has(seg[3]) ? seg[3] : "e";
                return ok(json("introductionObject", intro.get(lang)));
            }
            case "GET mandala/home/dashboard":
                return ok(json("quoteObject", quoteOfTheDay(user)));
            case "POST mandala/medialist/v3":
                return mediaList(user, body(body));
            case "GET mandala/learn/mediadetail":
                return mediaDetail(user, parseInt(seg[4]));
            case "GET mandala/courses/dashboard":
                return ok(json("response", page(withFavourites(user, "5", "course_ref_no", array("courses")), parseInt(seg[3]))));
            case "GET mandala/events/dashboard":
                return ok(json("response", page(withFavourites(user, "6", "event_ref_no", array("events")), parseInt(seg[3]))));
            case "GET mandala/publications/dashboard":
                return publications(user, parseInt(seg[3]));
            case "GET mandala/deeplinking/details":
                return deepLink(user, params);
            case "GET mandala/tokenforidentity":
                return downloadUrl(params.get("media_name"));
            case "POST mandala/user/clickactiondump":
                trackedActions.add(body(body));
                return ok(new JsonObject());
            case "POST mandala/chat/mention":
                mentionNotifications.add(body(body));
                return ok(new JsonObject());
            case "GET mandala/comment/counter":
                forumCounters.merge(seg[3], parseInt(seg[4]), Integer::sum);
                return ok(new JsonObject());
            case "POST mandala/user/addpaymentdata":
                return payment(user, body(body));
            default:
                break;
        }
        if (user == null) return new Reply(401, json("message", "Please sign in"));
        switch (method + " " + seg[0] + "/" + seg[1] + (seg.length > 2 ? "/" + seg[2] : "")) {
            case "PUT mandala/user/password":
                return changePassword(user, body(body));
            case "DELETE mandala/user/logout":
                return ok(new JsonObject());
            case "POST mandala/user/fcmtokenupdate":
                fcmTokens.add(str(body(body), "fcm_token"));
                return ok(new JsonObject());
            case "GET mandala/mylibrary/favourite":
                return ok(json("favouriteObjArr", page(favouriteObjects(user), parseInt(seg[5]))));
            case "POST mandala/mylibrary/favourite":
                return toggleFavourite(user, body(body));
            case "GET mandala/intention/getall":
                return intentionList(user);
            case "POST mandala/intention/add":
                return addIntention(user, body(body));
            case "GET mandala/intention/get":
                return intentionDetail(user, parseInt(seg[seg.length - 1]));
            case "POST mandala/intention/dailyreview":
                return review(user, parseInt(seg[3]), body(body));
            case "DELETE mandala/intention/delete":
                return intentions.remove(ownIntention(user, parseInt(seg[3]))) != null ? ok(new JsonObject()) : new Reply(404, "");
            case "GET mandala/user/getchants":
                return chantCounts(user);
            case "POST mandala/user/addchant":
                chants.computeIfAbsent(user.ref, k -> new ArrayList<>())
                        .add(new long[]{LocalDate.now().toEpochDay(), parseInt(str(body(body), "chant_count"))});
                return ok(new JsonObject());
            case "GET mandala/mycommunity/getmypost":
                return myPosts(user, parseInt(seg[3]), parseInt(seg[4]));
            case "POST mandala/mycommunity/addpost":
                return addPost(user, body(body));
            default:
                return new Reply(404, json("message", "No such call: " + method + " " + path));
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        Account account = colon < 0 ? null : accounts.get(pair.substring(0, colon).toLowerCase());
        return account != null && account.password.equals(pair.substring(colon + 1)) ? account : null;
    }

    private Reply register(String authorization, JsonObject body) {
        if (!ANONYMOUS.equals(authorization)) return new Reply(401, json("message", "Unauthorized"));
        String email = str(body, "user_id").toLowerCase();
        if (email.isEmpty() || str(body, "password").isEmpty()) return new Reply(400, json("message", "Missing fields"));
        if (accounts.containsKey(email)) return new Reply(409, json("message", "User exists"));
        Account account = new Account();
        account.ref = nextUserRef++;
        account.email = email;
        account.name = str(body, "user_name");
        account.password = str(body, "password");
        account.lang = str(body, "ui_lang_cd");
        accounts.put(email, account);
        if (body.has("order_id")) payment(account, body);
        return ok(json("user_ref_no", account.ref));
    }

    private Reply login(String authorization, JsonObject body) {
        Account account = authenticate(authorization);
        if (account == null) return new Reply(401, json("message", "Invalid credentials"));
        if (body.has("fcm_token")) fcmTokens.add(str(body, "fcm_token"));
        if (body.has("order_id")) payment(account, body);
        return ok(json("user", user(account)));
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("user_ref_no", account.ref);
        user.addProperty("user_id", account.email);
        user.addProperty("user_name", account.name);
        user.addProperty("ifPasswordChanged", account.passwordChanged);
        user.addProperty("profile_image_url", account.profileImageUrl);
        user.addProperty("ui_lang_cd", account.lang);
        user.addProperty("is_subscription_purchased", account.orderId != null);
        user.addProperty("is_subscription_expired", account.orderId != null && account.subscriptionEnd < System.currentTimeMillis());
        user.addProperty("transaction_ref_no", account.orderId);
        return user;
    }

    /** A new password is made and mailed (kept in mailedPasswords); it must be changed after signing in. */
    private Reply resetPassword(JsonObject body) {
        Account account = accounts.get(str(body, "user_id").toLowerCase());
        if (account == null) return new Reply(400, json("message", "Unknown email"));
        account.password = Long.toString(Double.doubleToLongBits(Math.random()) & 0xffffffffL, 36);
        account.passwordChanged = 1;
        mailedPasswords.put(account.email, account.password);
        chatAccounts.accept(account.email, account.password);
        return ok(new JsonObject());
    }

    private Reply changePassword(Account user, JsonObject body) {
        if (!user.password.equals(str(body, "oldPassword"))) return new Reply(500, json("message", "The current password is not correct."));
        if (str(body, "newPassword").length() < 6) return new Reply(500, json("message", "The new password is too short."));
        user.password = str(body, "newPassword");
        user.passwordChanged = 0;
        return ok(new JsonObject());
    }

    private Reply payment(Account user, JsonObject body) {
        payments.add(body);
        if (user != null) {
            user.orderId = str(body, "order_id");
            user.subscriptionEnd = body.has("subscription_end_time") ? body.get("subscription_end_time").getAsLong() : 0;
        }
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------- content

    private JsonArray array(String name) {
        return seed.getAsJsonArray(name).deepCopy();
    }

    private JsonObject media(int ref) {
        for (JsonElement e : seed.getAsJsonArray("media")) {
            if (e.getAsJsonObject().get("media_ref_no").getAsInt() == ref) return e.getAsJsonObject();
        }
        return null;
    }

    /** An item of a media list, as the lists and the library show it. */
    private JsonObject mediaItem(Account user, JsonObject m, boolean subscribed) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"media_ref_no", "media_lang_title", "media_lang_desc", "media_by", "media_length",
                "is_new_media", "no_of_comments", "s3_media_size"}) {
            if (m.has(key)) item.add(key, m.get(key));
        }
        int ref = m.get("media_ref_no").getAsInt();
        String media = base + "/media/";
        item.addProperty("obj_type", 1);
        item.addProperty("set_default_image", true);
        item.addProperty("video_thumbnail_storage_url", media + "thumb_" + ref + ".png");
        item.addProperty("audio_thumbnail_storage_url", media + "thumb_" + ref + ".png");
        item.addProperty("text_file_storage_ref_no", String.valueOf(ref));
        // Basic and targeted meditation audios are favourites of types 7 and 8, videos of type 1.
        int tag = m.get("tag_ref_no").getAsInt();
        item.addProperty("is_favourite", isFavourite(user, tag == 3 || tag == 4 ? String.valueOf(4 + tag) : "1", String.valueOf(ref)));
        boolean sample = m.get("sample").getAsBoolean();
        item.addProperty("sample_video_host_sys_url_vimeo", sample ? media + "video_" + ref + "_sample.mp4" : "");
        item.addProperty("sample_audio_host_sys_url_vimeo", sample ? media + "audio_" + ref + "_sample.wav" : "");
        // Whole media only for subscribers.
        item.addProperty("video_host_sys_url_vimeo", subscribed ? media + "video_" + ref + ".mp4" : "");
        item.addProperty("audio_host_sys_url_vimeo", subscribed ? media + "audio_" + ref + ".wav" : "");
        return item;
    }

    private Reply mediaList(Account user, JsonObject body) {
        int tag = body.has("tag_ref_no") ? body.get("tag_ref_no").getAsInt() : 0;
        boolean subscribed = "1".equals(str(body, "is_user_subscribed"));
        JsonArray all = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("media")) {
            if (e.getAsJsonObject().get("tag_ref_no").getAsInt() == tag) all.add(mediaItem(user, e.getAsJsonObject(), subscribed));
        }
        JsonArray page = page(all, body.has("page_no") ? body.get("page_no").getAsInt() : 0);
        JsonObject reply = json("response", page);
        reply.addProperty("count", page.size());
        return ok(reply);
    }

    private Reply mediaDetail(Account user, int ref) {
        JsonObject m = media(ref);
        if (m == null) return new Reply(404, json("message", "No such media"));
        JsonObject detail = mediaItem(user, m, true);
        detail.addProperty("media_lang_transcript", "A transcript of \"" + str(m, "media_lang_title") + "\".");
        detail.addProperty("pdf_url", base + "/download/localfile/" + ref);
        detail.addProperty("video_detail_thumbnail_storage_ref_no", base + "/media/thumb_" + ref + ".png");
        detail.addProperty("lang_cd", "e");
        JsonArray books = new JsonArray();
        for (JsonElement id : m.getAsJsonArray("books")) {
            for (JsonElement book : seed.getAsJsonArray("books")) {
                if (book.getAsJsonObject().get("book_ref_no").getAsInt() == id.getAsInt()) books.add(book);
            }
        }
        JsonObject reply = json("selectedCardDetail", detail);
        reply.add("books", books);
        return ok(reply);
    }

    private JsonObject quoteOfTheDay(Account user) {
        JsonArray quotes = array("quotes");
        JsonObject quote = quotes.get((int) (LocalDate.now().toEpochDay() % quotes.size())).getAsJsonObject();
        quote.addProperty("obj_type", 3);
        quote.addProperty("quote_lang_cd", "e");
        quote.addProperty("is_favourite", isFavourite(user, "3", quote.get("quote_ref_no").getAsString()));
        return quote;
    }

    private Reply publications(Account user, int page) {
        Map<String, JsonArray> byTag = new LinkedHashMap<>();
        for (JsonElement e : withFavourites(user, "4", "publication_ref_no", array("publications"))) {
            byTag.computeIfAbsent(str(e.getAsJsonObject(), "publication_tag"), k -> new JsonArray()).add(e);
        }
        // A page of publications in tag order, grouped under their tags.
        JsonArray all = new JsonArray();
        byTag.values().forEach(all::addAll);
        JsonObject response = new JsonObject();
        for (JsonElement e : page(all, page)) {
            String tag = str(e.getAsJsonObject(), "publication_tag");
            if (!response.has(tag)) response.add(tag, new JsonArray());
            response.getAsJsonArray(tag).add(e);
        }
        JsonObject reply = json("response", response);
        reply.addProperty("totalTags", byTag.size());
        return ok(reply);
    }

    private Reply deepLink(Account user, Map<String, String> params) {
        String type = params.get("type");
        String ref = params.get("ref_no");
        String list = "1".equals(type) ? "publications" : "2".equals(type) ? "events" : null;
        if (list == null) return new Reply(404, json("message", "Unknown type"));
        String key = list.equals("publications") ? "publication_ref_no" : "event_ref_no";
        for (JsonElement e : withFavourites(user, list.equals("publications") ? "4" : "6", key, array(list))) {
            if (str(e.getAsJsonObject(), key).equals(ref)) return ok(e);
        }
        return new Reply(404, json("message", "Not found"));
    }

    /** A link to the audio named "<lang>_<title>.mp4". */
    private Reply downloadUrl(String mediaName) {
        String name = mediaName == null ? "" : mediaName.replace("%20", " ");
        for (JsonElement e : seed.getAsJsonArray("media")) {
            JsonObject m = e.getAsJsonObject();
            if (name.matches("[a-z]_" + java.util.regex.Pattern.quote(str(m, "media_lang_title")) + "\\.mp4")) {
                return ok(json("pre_signed_url", base + "/media/audio_" + m.get("media_ref_no").getAsInt() + ".wav"));
            }
        }
        return new Reply(404, json("message", "No such media"));
    }

    // ---------------------------------------------------------------- favourites

    private String isFavourite(Account user, String type, String ref) {
        return user != null && favourites.getOrDefault(user.ref, Collections.emptyMap()).getOrDefault(type, Collections.emptySet()).contains(ref) ? "1" : "0";
    }

    private JsonArray withFavourites(Account user, String type, String key, JsonArray items) {
        for (JsonElement e : items) {
            e.getAsJsonObject().addProperty("is_favourite", isFavourite(user, type, str(e.getAsJsonObject(), key)));
        }
        return items;
    }

    /** Answers "1" when the item became a favourite and "0" when it stopped being one. */
    private Reply toggleFavourite(Account user, JsonObject body) {
        Set<String> set = favourites.computeIfAbsent(user.ref, k -> new HashMap<>())
                .computeIfAbsent(str(body, "fav_obj_type_cd"), k -> new TreeSet<>());
        String ref = str(body, "fav_obj_ref_no");
        if ("1".equals(str(body, "fav_active"))) {
            set.add(ref);
            return new Reply(200, "1");
        }
        set.remove(ref);
        return new Reply(200, "0");
    }

    private JsonArray favouriteObjects(Account user) {
        JsonArray result = new JsonArray();
        Map<String, Set<String>> mine = favourites.getOrDefault(user.ref, Collections.emptyMap());
        for (Map.Entry<String, Set<String>> type : new java.util.TreeMap<>(mine).entrySet()) {
            for (String ref : type.getValue()) {
                JsonObject item = favouriteObject(user, Integer.parseInt(type.getKey()), ref);
                if (item != null) result.add(item);
            }
        }
        return result;
    }

    private JsonObject favouriteObject(Account user, int type, String ref) {
        switch (type) {
            case 1:
            case 7:
            case 8: {
                JsonObject m = media(parseInt(ref));
                if (m == null) return null;
                JsonObject item = mediaItem(user, m, true);
                item.addProperty("obj_type", type);
                item.addProperty("lang_cd", "e");
                return item;
            }
            case 3:
                return find(user, "quotes", "quote_ref_no", ref, "3", type);
            case 4:
                return find(user, "publications", "publication_ref_no", ref, "4", type);
            case 5:
                return find(user, "courses", "course_ref_no", ref, "5", type);
            case 6:
                return find(user, "events", "event_ref_no", ref, "6", type);
            default:
                return null;
        }
    }

    private JsonObject find(Account user, String list, String key, String ref, String favType, int objType) {
        for (JsonElement e : withFavourites(user, favType, key, array(list))) {
            if (str(e.getAsJsonObject(), key).equals(ref)) {
                e.getAsJsonObject().addProperty("obj_type", objType);
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- intentions and chants

    private JsonObject intentionJson(Intention i) {
        JsonObject o = new JsonObject();
        o.addProperty("intention_ref_no", i.ref);
        o.addProperty("intention_text", i.text);
        o.addProperty("intention_duration", i.duration);
        o.addProperty("reminder", i.reminder);
        o.addProperty("user_ref_no", i.userRef);
        o.addProperty("create_ts", i.created);
        return o;
    }

    private Reply intentionList(Account user) {
        JsonArray list = new JsonArray();
        for (Intention i : intentions.values()) {
            if (i.userRef == user.ref) list.add(intentionJson(i));
        }
        JsonObject reply = json("myIntentionArr", list);
        reply.addProperty("count", list.size());
        return ok(reply);
    }

    /** The body's "data" is the intention itself, as a JSON string. */
    private Reply addIntention(Account user, JsonObject body) {
        JsonObject data = JsonParser.parseString(str(body, "data")).getAsJsonObject();
        if (str(data, "intention_text").trim().isEmpty()) return new Reply(400, json("message", "Missing text"));
        Intention i = new Intention();
        i.ref = nextIntentionRef++;
        i.userRef = user.ref;
        i.text = str(data, "intention_text");
        i.duration = data.get("intention_duration").getAsInt();
        i.reminder = str(data, "reminder");
        i.zone = str(data, "timezone");
        i.created = java.time.Instant.now().toString();
        intentions.put(i.ref, i);
        return ok(json("intention_ref_no", i.ref));
    }

    private Integer ownIntention(Account user, int ref) {
        Intention i = intentions.get(ref);
        return i != null && i.userRef == user.ref ? ref : null;
    }

    private LocalDate today(Intention i) {
        try {
            return LocalDate.now(ZoneId.of(i.zone));
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    /** Each success share is the days reviewed so, out of the intention's days. */
    private Reply intentionDetail(Account user, int ref) {
        Integer own = ownIntention(user, ref);
        if (own == null) return new Reply(404, json("message", "No such intention"));
        Intention i = intentions.get(own);
        int[] counts = new int[4];
        for (int review : i.reviews.values()) counts[review]++;
        double days = Math.max(i.duration, i.reviews.size());
        JsonObject reply = json("intentionObj", intentionJson(i));
        Integer todayReview = i.reviews.get(today(i));
        reply.addProperty("isReviewSubmitted", todayReview != null);
        reply.addProperty("today_review", todayReview == null ? -1 : todayReview);
        reply.addProperty("total_success_percenntage", Math.round(counts[2] * 100 / days));
        reply.addProperty("partial_success_percenntage", Math.round(counts[1] * 100 / days));
        reply.addProperty("no_success_percenntage", Math.round(counts[0] * 100 / days));
        return ok(reply);
    }

    private Reply review(Account user, int ref, JsonObject body) {
        Integer own = ownIntention(user, ref);
        int review = body.has("review") ? body.get("review").getAsInt() : -1;
        if (own == null || review < 0 || review > 3) return new Reply(400, json("message", "Bad review"));
        Intention i = intentions.get(own);
        if (i.reviews.containsKey(today(i))) return new Reply(409, json("message", "Already reviewed today"));
        i.reviews.put(today(i), review);
        return ok(new JsonObject());
    }

    private Reply chantCounts(Account user) {
        long today = LocalDate.now().toEpochDay();
        long total = 0, todayCount = 0;
        for (long[] chant : chants.getOrDefault(user.ref, Collections.emptyList())) {
            total += chant[1];
            if (chant[0] == today) todayCount += chant[1];
        }
        JsonObject response = new JsonObject();
        response.addProperty("chant_total_count", total);
        response.addProperty("chant_today_count", todayCount);
        return ok(json("response", response));
    }

    // ---------------------------------------------------------------- community and uploads

    private Reply addPost(Account user, JsonObject body) {
        JsonObject post = new JsonObject();
        post.addProperty("local_community_ref_no", nextPostRef++);
        post.addProperty("user_ref_no", user.ref);
        post.addProperty("user_name", user.name);
        post.addProperty("message_text", str(body, "message_text"));
        post.addProperty("community_location", str(body, "community_location"));
        post.addProperty("profile_image_url", user.profileImageUrl);
        post.addProperty("created", System.currentTimeMillis());
        posts.add(0, post);
        return ok(json("local_community_ref_no", post.get("local_community_ref_no").getAsInt()));
    }

    private Reply myPosts(Account user, int userRef, int page) {
        JsonArray mine = new JsonArray();
        for (JsonObject post : posts) {
            if (post.get("user_ref_no").getAsInt() == userRef) {
                JsonObject shown = post.deepCopy();
                long minutes = (System.currentTimeMillis() - post.get("created").getAsLong()) / 60000;
                shown.addProperty("time_diff", minutes < 1 ? "Just now" : minutes + " min ago");
                shown.addProperty("attachment_storage_ref_no", post.has("attachment_url") ? post.get("local_community_ref_no").getAsLong() : 0);
                mine.add(shown);
            }
        }
        return ok(json("data", page(mine, page)));
    }

    /** Stores the multipart form's file under the upload's path and answers its URL as "filename". */
    private Reply upload(String path, String contentType, byte[] body) {
        String[] seg = path.substring(1).split("/");
        if (seg.length < 4 || contentType == null || !contentType.contains("boundary=")) return new Reply(400, json("message", "Bad upload"));
        byte[] file = filePart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
        if (file == null) return new Reply(400, json("message", "No file"));
        String relative = String.join("/", java.util.Arrays.copyOfRange(seg, 1, seg.length));
        File target = new File(uploads, relative);
        try {
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), file);
        } catch (IOException e) {
            return new Reply(500, json("message", e.getMessage()));
        }
        String url = base + "/uploads/" + relative;
        int userRef = parseInt(seg[2]);
        if (seg[1].equals("profilephoto")) {
            for (Account a : accounts.values()) if (a.ref == userRef) a.profileImageUrl = url;
        } else if (seg[1].equals("addimagepost")) {
            for (JsonObject post : posts) {
                if (post.get("local_community_ref_no").getAsInt() == parseInt(seg[3])) post.addProperty("attachment_url", url);
            }
        }
        return ok(json("filename", url));
    }

    private static byte[] filePart(byte[] body, String boundary) {
        byte[] start = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int from = indexOf(body, start, 0);
        if (from < 0) return null;
        from += start.length;
        int to = indexOf(body, end, from);
        return to < 0 ? null : java.util.Arrays.copyOfRange(body, from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    /** The forum's message counts, by room, as the app reported them. */
    public synchronized int forumCounter(String roomId) {
        return forumCounters.getOrDefault(roomId, 0);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray result = new JsonArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) result.add(all.get(i));
        return result;
    }

    private static JsonObject json(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject body(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }
}
