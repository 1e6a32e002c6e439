/*
 * A small stand-in for the app's web service, whose real server cannot be had.
 *
 * It answers the 21 services the app calls as "<prefix>/Service.php?Service=<name>" (a JSON body
 * in, an HTTP 200 with {"status": 1|0, "msg": ..., ...} out) and serves the profile photos it was
 * sent as ".../user_profile_photos/<file>". The app reaches it as a proxy on one loopback port: its
 * HTTPS service calls (https.proxyHost / https.proxyPort) ask for a tunnel with CONNECT, which is
 * answered with TLS under the key of the standard javax.net.ssl.keyStore setting (the build makes
 * target/stub-keystore.p12 for www.service-host.example); plain HTTP requests such as the photos'
 * (http.proxyHost / http.proxyPort) arrive with an absolute URI. Both go on to the HTTP server
 * inside; the host name is ignored and only the path and query count. Users, sign-in tokens,
 * follows, prayers, likes, marks, reports, comments and photos are kept in memory by each instance
 * and are gone when it stops.
 *
 * Run: java -Djavax.net.ssl.keyStore=target/stub-keystore.p12
 *        -Djavax.net.ssl.keyStorePassword=stubpass
 *        -cp <classes>:gson.jar stubserver.ServiceServer [port]  (default 8089).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ServiceServer {

    static final int PAGE_SIZE = 10;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---- the store ---------------------------------------------------------------------------

    static class User {
        int id;
        String displayName, email, password, photo = "", deviceToken = "", locationState = "";
        int photoCount;
    }

    static class Prayer {
        int id, userId;
        String title, body, lat, lng, address, appVersion;
        List<Integer> tagged = new ArrayList<>();
        long created;
        boolean marked;
        Set<Integer> likes = new HashSet<>();
        Set<Integer> reporters = new HashSet<>();
    }

    static class Comment {
        int prayerId, userId;
        String text;
        long created;
    }

    /** Thrown by a service to answer status 0 with the given reason. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String msg) { super(msg); }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Set<Integer>> follows = new HashMap<>(); // follower -> followees
    private final Map<Integer, Prayer> prayers = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextUserId = 1, nextPrayerId = 1;
    private final SecureRandom random = new SecureRandom();

    private final HttpServer server;
    private final ServerSocket front;
    private final ExecutorService executor;

    // ---- starting and stopping ---------------------------------------------------------------

    private ServiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/" matches every path, including that of an absolute-URI (proxy) request line.
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(this::accept);
    }

    /** Starts a fresh server with an empty store on 127.0.0.1; port 0 picks any free port. */
    public static ServiceServer start(int port) {
        try {
            return new ServiceServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ServiceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join(); // until killed
    }

    // ---- the proxy port -----------------------------------------------------------------------

    private void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /** One connection: a CONNECT tunnel gets TLS, then the bytes go on to the HTTP server. */
    private void relay(Socket client) {
        try (client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
            String line = readLine(client.getInputStream());
            Socket outer = client;
            if (line.startsWith("CONNECT ")) {
                while (!readLine(client.getInputStream()).isEmpty()) {
                    // the rest of the tunnel request's header
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(client, "127.0.0.1", client.getPort(), true);
                tls.setUseClientMode(false);
                outer = tls;
            } else {
                inner.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket from = outer;
            executor.execute(() -> pipe(from, inner));
            pipe(inner, outer);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException ignored) {
            // closed at either end
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            byte[] body = readAll(ex.getRequestBody());
            int photoAt = path.indexOf("/user_profile_photos/");
            if (photoAt >= 0) {
                byte[] jpeg;
                synchronized (this) {
                    jpeg = photos.get(path.substring(photoAt + "/user_profile_photos/".length()));
                }
                if (jpeg == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", jpeg);
                }
                return;
            }
            if (!path.endsWith("/Service.php")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = serve(queryParam(uri.getRawQuery(), "Service"), parseBody(body),
                        header(ex, "Auth-Token"), header(ex, "App-Track-Version"));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static JsonObject parseBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    // ---- request values, read leniently (numbers may come as JSON numbers or strings) ---------

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static int num(JsonObject req, String key, String what) {
        try {
            return Integer.parseInt(str(req, key));
        } catch (NumberFormatException e) {
            throw new Refusal("Invalid " + what);
        }
    }

    private static int page(JsonObject req) {
        try {
            return Math.max(1, Integer.parseInt(str(req, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // ---- dispatch ------------------------------------------------------------------------------

    private JsonObject serve(String service, JsonObject req, String token, String appVersion) {
        try {
            switch (service) {
                case "registerUser": return registerUser(req);
                case "login": return login(req);
                case "forgotPassword": return forgotPassword(req);
                default:
            }
            Integer me = tokens.get(token);
            if (me == null) throw new Refusal("Please log in");
            switch (service) {
                case "getUserByID": return getUserByID(me, req);
                case "updateUserLocation": return updateUserLocation(me, req);
                case "logout": tokens.remove(token); return ok("You have been logged out");
                case "getAllUserByFollow": return getAllUserByFollow(me);
                case "addPrayer": return addPrayer(me, req, appVersion);
                case "getAllPrayer": return getAllPrayer(me, req);
                case "getAllPrayerAndCounterByUserID": return getUserPrayers(me, req);
                case "reportPrayer": return reportPrayer(me, req);
                case "addPrayerAsMarked": return setMarked(me, req, true);
                case "removePrayerFromMarked": return setMarked(me, req, false);
                case "updateDeviceToken": return updateDeviceToken(me, req);
                case "updateUserProfile": return updateUserProfile(me, req, token);
                case "addFollowee": return setFollow(me, req, true);
                case "removeFollowee": return setFollow(me, req, false);
                case "updateLikeStatus": return updateLikeStatus(me, req);
                case "searchUserByName": return searchUserByName(req);
                case "addComment": return addComment(me, req);
                case "getPrayerComments": return getPrayerComments(me, req);
                default: throw new Refusal("Unknown service: " + service);
            }
        } catch (Refusal r) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("msg", r.getMessage());
            return o;
        }
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data);
        return o;
    }

    // ---- users and sign-in ---------------------------------------------------------------------

    private JsonObject registerUser(JsonObject req) {
        String name = str(req, "display_name"), email = str(req, "email"), password = str(req, "password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw new Refusal("Please fill in display name, email and password");
        checkEmail(email, 0);
        byte[] jpeg = decodePhoto(str(req, "user_photo"));
        User u = new User();
        u.id = nextUserId++;
        u.displayName = name;
        u.email = email;
        u.password = password;
        if (jpeg != null) storePhoto(u, jpeg);
        users.put(u.id, u);
        return ok("Registration successful", userJson(u, u.id, newToken(u.id)));
    }

    private JsonObject login(JsonObject req) {
        String email = str(req, "email"), password = str(req, "password");
        if (email.isEmpty() || password.isEmpty()) throw new Refusal("Please enter email and password");
        User u = byEmail(email);
        if (u == null) throw new Refusal("No account found for this email");
        if (!u.password.equals(password)) throw new Refusal("Incorrect password");
        return ok("Login successful", userJson(u, u.id, newToken(u.id)));
    }

    private JsonObject forgotPassword(JsonObject req) {
        String email = str(req, "email");
        if (email.isEmpty()) throw new Refusal("Please enter your email address");
        User u = byEmail(email);
        if (u == null) throw new Refusal("No account found for this email");
        return ok("A password reset link has been sent to " + u.email);
    }

    private JsonObject getUserByID(int me, JsonObject req) {
        User u = user(num(req, "user_id", "user id"));
        return ok("User found", userJson(u, me, ""));
    }

    private JsonObject updateUserLocation(int me, JsonObject req) {
        users.get(me).locationState = str(req, "location_state");
        return ok("Location updated");
    }

    private JsonObject updateDeviceToken(int me, JsonObject req) {
        users.get(me).deviceToken = str(req, "token");
        return ok("Device token updated");
    }

    private JsonObject updateUserProfile(int me, JsonObject req, String token) {
        String name = str(req, "display_name"), email = str(req, "email");
        if (name.isEmpty() || email.isEmpty()) throw new Refusal("Please fill in display name and email");
        checkEmail(email, me);
        byte[] jpeg = decodePhoto(str(req, "user_photo"));
        User u = users.get(me);
        u.displayName = name;
        u.email = email;
        if (jpeg != null) storePhoto(u, jpeg);
        return ok("Profile updated", userJson(u, me, token));
    }

    private JsonObject getAllUserByFollow(int me) {
        List<JsonObject> list = new ArrayList<>();
        for (int id : followees(me)) {
            User u = users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("display_name", u.displayName);
            list.add(o);
        }
        return ok(list.isEmpty() ? "You follow no one yet" : "Followed users", GSON.toJsonTree(list));
    }

    private JsonObject searchUserByName(JsonObject req) {
        String text = str(req, "text").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.displayName.toLowerCase().contains(text)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("display_name", u.displayName);
            list.add(o);
        }
        return ok(list.isEmpty() ? "No user found" : "Users found", GSON.toJsonTree(list));
    }

    private JsonObject setFollow(int me, JsonObject req, boolean follow) {
        User other = user(num(req, "followee_id", "user id"));
        if (other.id == me) throw new Refusal("You cannot follow yourself");
        if (follow) {
            follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other.id);
            return ok("You are now following " + other.displayName);
        }
        followees(me).remove(other.id);
        return ok("You are no longer following " + other.displayName);
    }

    // ---- prayers -------------------------------------------------------------------------------

    private JsonObject addPrayer(int me, JsonObject req, String appVersion) {
        String body = str(req, "body");
        if (body.isEmpty()) throw new Refusal("Please enter prayer");
        Prayer p = new Prayer();
        p.id = nextPrayerId++;
        p.userId = me;
        p.title = str(req, "title");
        p.body = body;
        p.lat = str(req, "lat");
        p.lng = str(req, "lng");
        p.address = str(req, "address");
        p.appVersion = appVersion;
        p.created = System.currentTimeMillis();
        for (String s : str(req, "tagged_user_id").split(",")) {
            try {
                int id = Integer.parseInt(s.trim());
                if (users.containsKey(id) && !p.tagged.contains(id)) p.tagged.add(id);
            } catch (NumberFormatException ignored) {
                // empty or not an id: no tag
            }
        }
        prayers.put(p.id, p);
        JsonObject data = new JsonObject();
        data.addProperty("prayer_id", p.id);
        data.addProperty("user_id", me);
        return ok("Prayer added", data);
    }

    private JsonObject getAllPrayer(int me, JsonObject req) {
        boolean personal = str(req, "type").equals("personal");
        Set<Integer> authors = new HashSet<>(followees(me));
        authors.add(me);
        List<Prayer> list = new ArrayList<>();
        for (Prayer p : prayers.values()) {
            if (!personal || authors.contains(p.userId)) list.add(p);
        }
        return ok("Prayers", prayerPage(list, page(req), me));
    }

    private JsonObject getUserPrayers(int me, JsonObject req) {
        User u = user(num(req, "user_id", "user id"));
        List<Prayer> list = new ArrayList<>();
        int likes = 0;
        for (Prayer p : prayers.values()) {
            if (p.userId != u.id) continue;
            list.add(p);
            likes += p.likes.size();
        }
        int followers = 0;
        for (Set<Integer> s : follows.values()) if (s.contains(u.id)) followers++;
        JsonObject o = ok("Prayers", prayerPage(list, page(req), me));
        JsonObject counters = new JsonObject();
        counters.addProperty("total_likes", likes);
        counters.addProperty("total_followers", followers);
        o.add("counters", counters);
        return o;
    }

    private JsonObject reportPrayer(int me, JsonObject req) {
        Prayer p = prayer(req);
        if (!p.reporters.add(me)) throw new Refusal("You have already reported this prayer");
        return ok("Prayer reported");
    }

    private JsonObject setMarked(int me, JsonObject req, boolean marked) {
        Prayer p = prayer(req);
        if (p.userId != me) throw new Refusal("You are not the owner of this prayer");
        p.marked = marked;
        return ok(marked ? "Prayer marked as answered" : "Prayer unmarked");
    }

    private JsonObject updateLikeStatus(int me, JsonObject req) {
        Prayer p = prayer(req);
        String status = str(req, "status");
        if (status.equals("1")) p.likes.add(me);
        else if (status.equals("0")) p.likes.remove(me);
        else throw new Refusal("Invalid like status");
        return ok(status.equals("1") ? "Prayer liked" : "Like removed");
    }

    /** Newest first, pages of PAGE_SIZE; a page past the end is an empty list. */
    private JsonElement prayerPage(List<Prayer> list, int page, int me) {
        list.sort((a, b) -> Integer.compare(b.id, a.id));
        List<JsonObject> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            out.add(prayerJson(list.get(i), me));
        }
        return GSON.toJsonTree(out);
    }

    // ---- comments ------------------------------------------------------------------------------

    private JsonObject addComment(int me, JsonObject req) {
        Prayer p = prayer(req);
        String text = str(req, "comment_text");
        if (text.isEmpty()) throw new Refusal("Please enter comment");
        Comment c = new Comment();
        c.prayerId = p.id;
        c.userId = me;
        c.text = text;
        c.created = System.currentTimeMillis();
        comments.add(c);
        return ok("Comment added", commentJson(c));
    }

    /** Page 1 holds the newest PAGE_SIZE comments, page 2 the ones before; each oldest first. */
    private JsonObject getPrayerComments(int me, JsonObject req) {
        Prayer p = prayer(req);
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments) if (c.prayerId == p.id) all.add(c);
        int end = all.size() - (page(req) - 1) * PAGE_SIZE;
        List<JsonObject> out = new ArrayList<>();
        for (int i = Math.max(0, end - PAGE_SIZE); i < end; i++) out.add(commentJson(all.get(i)));
        return ok(out.isEmpty() ? "No more comments" : "Comments", GSON.toJsonTree(out));
    }

    // ---- replies -------------------------------------------------------------------------------

    /** A user as {@code viewer} sees it; authToken is "" except for the signed-in user's own replies. */
    private JsonObject userJson(User u, int viewer, String authToken) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("display_name", u.displayName);
        o.addProperty("email", u.email);
        o.addProperty("auth_token", authToken);
        o.addProperty("user_profile_photo", u.photo);
        int praying = 0;
        for (Prayer p : prayers.values()) if (p.likes.contains(u.id)) praying++;
        o.addProperty("currently_praying", praying);
        o.addProperty("is_following", followees(viewer).contains(u.id) ? 1 : 0);
        return o;
    }

    private JsonObject prayerJson(Prayer p, int viewer) {
        User author = users.get(p.userId);
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (int id : p.tagged) {
            ids.add(String.valueOf(id));
            names.add(users.get(id).displayName);
        }
        int commentCount = 0;
        for (Comment c : comments) if (c.prayerId == p.id) commentCount++;
        JsonObject o = new JsonObject();
        o.addProperty("prayer_id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("user_name", author.displayName);
        o.addProperty("user_profile_photo", author.photo);
        o.addProperty("body", p.body);
        o.addProperty("address", p.address);
        o.addProperty("time_ago", timeAgo(p.created));
        o.addProperty("total_like", p.likes.size());
        o.addProperty("user_like_status", p.likes.contains(viewer) ? "1" : "0");
        o.addProperty("is_following", followees(viewer).contains(p.userId) ? "1" : "0");
        o.addProperty("is_marked", p.marked ? 1 : 0);
        o.addProperty("tagged_user_ids", String.join(", ", ids));
        o.addProperty("tagged_user_name", String.join(", ", names));
        o.addProperty("total_comment", commentCount);
        o.addProperty("app_version", p.appVersion);
        return o;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_text", c.text);
        o.addProperty("time_ago", timeAgo(c.created));
        o.addProperty("user_profile_photo", users.get(c.userId).photo);
        return o;
    }

    static String timeAgo(long created) {
        long s = Math.max(0, (System.currentTimeMillis() - created) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return (s / 60) + " min ago";
        if (s < 86400) return plural(s / 3600, "hour");
        return plural(s / 86400, "day");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    // ---- lookups and helpers -------------------------------------------------------------------

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Refusal("User not found");
        return u;
    }

    private Prayer prayer(JsonObject req) {
        Prayer p = prayers.get(num(req, "prayer_id", "prayer id"));
        if (p == null) throw new Refusal("Prayer not found");
        return p;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** Refuses a malformed email or one that belongs to a user other than {@code self}. */
    private void checkEmail(String email, int self) {
        if (!EMAIL.matcher(email).matches()) throw new Refusal("Please enter a valid email address");
        User other = byEmail(email);
        if (other != null && other.id != self) throw new Refusal("This email is already registered");
    }

    private Set<Integer> followees(int userId) {
        Set<Integer> s = follows.get(userId);
        return s == null ? new HashSet<>() : s;
    }

    private String newToken(int userId) {
        byte[] b = new byte[18];
        random.nextBytes(b);
        String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(t, userId);
        return t;
    }

    /** null for "" (no photo sent); refuses data that is not base64. */
    private static byte[] decodePhoto(String b64) {
        if (b64.isEmpty()) return null;
        try {
            return Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new Refusal("The photo could not be read");
        }
    }

    private void storePhoto(User u, byte[] jpeg) {
        u.photo = u.id + "_" + (++u.photoCount) + ".jpg";
        photos.put(u.photo, jpeg);
    }
}
