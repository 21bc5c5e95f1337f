package standin;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's server: the API hosts that ApiConfig and ServerUrls name (api_dev,
 * api_conf, api_ad, api_comment, api_aijia, api_mall, api_game in the dev environment), on
 * 127.0.0.1 at a free port. Started by the start command and the tests, never by the app. Answers
 * each endpoint with the envelope BaseResponse reads, computed from the request and StandInState;
 * web pages, images and files are plain placeholders.
 */
public final class StandInServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    static StandInState state;
    private static Map<String, Route> routes;

    private StandInServer() {
    }

    /** Starts the stand-in (once; a running one is kept) and returns its base URL, ending in "/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            state = new StandInState(base);
            routes = StandInRoutes.table();
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
        }
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            state = null;
        }
    }

    /**
     * The app's own server setting: env "dev" and each dev host key pointing at the stand-in, with
     * the path prefixes of the dev defaults (nap-api/ for the ad host, mall/ for the mall host).
     * Starts the stand-in if it is not running.
     */
    public static void writeSettings(SharedPreferences prefs) {
        try {
            start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        prefs.edit()
                .putString("apiEnv", "dev")
                .putString("api_dev", base)
                .putString("api_conf", base)
                .putString("api_ad", base + "nap-api/")
                .putString("api_comment", base)
                .putString("api_aijia", base)
                .putString("api_mall", base + "mall/")
                .putString("api_game", base + "flappybird/index_test.html")
                .commit();
    }

    /** The code user/sms3 last sent to a phone number and not yet used, or null. */
    public static String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /** A user's gold (coins), as credit/page shows it. */
    public static int gold(String userId) {
        synchronized (state) {
            return state.users.get(userId).gold;
        }
    }

    /** A user's cash in fen, as credit/page shows it. */
    public static int cash(String userId) {
        synchronized (state) {
            return state.users.get(userId).cash;
        }
    }

    /** Whether a user's upvote of a topic (article, video or comment id) stands, as api/upvote left it. */
    public static boolean upvoted(String userId, String topicId) {
        synchronized (state) {
            return state.users.get(userId).upvoted.contains(topicId);
        }
    }

    /** The channel typeIds a user bound with api/user/bind, in order, or null before any. */
    public static java.util.List<String> channels(String userId) {
        synchronized (state) {
            return state.users.get(userId).channels;
        }
    }

    /** The id of the user whose invite code a user signed up with ("0" for none). */
    public static String invitedBy(String userId) {
        synchronized (state) {
            return state.users.get(userId).profile.get("invitedBy");
        }
    }

    /** How many requests a route (e.g. "api/upvote") answered. */
    public static int hits(String route) {
        synchronized (state) {
            Integer n = state.hits.get(route);
            return n == null ? 0 : n;
        }
    }

    /** How many times today a user reported one ad on an ad event route (e.g. "ad/impAd", "ad/clickAd"). */
    public static int adReports(String userId, String route, String adId) {
        synchronized (state) {
            return state.count(state.users.get(userId), "ad:" + route + ":" + adId);
        }
    }

    /** Publishes a release: what version/updateAn offers from now on (version code, note, updateFlag 1 forced, -1 none). */
    public static void release(String version, String desc, int updateFlag) {
        synchronized (state) {
            com.google.gson.JsonObject v = state.seed.getAsJsonObject("version");
            v.addProperty("version", version);
            v.addProperty("desc", desc);
            v.addProperty("updateFlag", updateFlag);
        }
    }

    /** The operator places one of the seed's ads (adConfig.adInfo) in a feed group at a slot: ad/getAdInfoV3 lists it there from then on. */
    public static void placeFeedAd(int group, String adId, int pos) {
        synchronized (state) {
            com.google.gson.JsonObject ad = new com.google.gson.JsonObject();
            ad.addProperty("adId", adId);
            ad.addProperty("pos", pos);
            state.seed.getAsJsonObject("adConfig").getAsJsonArray("adGroups").get(group).getAsJsonArray().add(ad);
        }
    }

    /** placeFeedAd with the credit (gold) the feed gives for the ad. */
    public static void placeFeedAd(int group, String adId, int pos, int credit) {
        synchronized (state) {
            placeFeedAd(group, adId, pos);
            com.google.gson.JsonArray slots = state.seed.getAsJsonObject("adConfig").getAsJsonArray("adGroups").get(group).getAsJsonArray();
            slots.get(slots.size() - 1).getAsJsonObject().addProperty("credit", credit);
        }
    }

    /** placeFeedAd with a gift box (gold) on the ad's slot: the feed offers it until the user has kept it (gift/goldAdd). */
    public static void placeFeedGiftAd(int group, String adId, int pos, int gift) {
        synchronized (state) {
            placeFeedAd(group, adId, pos);
            com.google.gson.JsonArray slots = state.seed.getAsJsonObject("adConfig").getAsJsonArray("adGroups").get(group).getAsJsonArray();
            slots.get(slots.size() - 1).getAsJsonObject().addProperty("gift", gift);
        }
    }

    /** The operator serves a user the seed's goldToastAd: ad/goldcoinToastAdInfo names it to that user from then on (no one else sees it). */
    public static void serveGoldToastAd(String userId) {
        synchronized (state) {
            state.users.get(userId).profile.put("goldToastAd", "1");
        }
    }

    /** The operator puts a user in the punch clock's read-task campaign: the user's punches offer the seed's punchReadTask instead of the dig. */
    public static void offerPunchReadTask(String userId) {
        synchronized (state) {
            state.users.get(userId).profile.put("punchReadTask", "1");
        }
    }

    /**
     * The operator places the seed's dial ads (dialAds, by id) on a user's lucky turntable: the user's next draws today
     * stop at them, one a draw, in order; a video (types 26, 27, 38) is offered as the draw's preferred ad, before its gold.
     */
    public static void placeDialAds(String userId, String... adIds) {
        synchronized (state) {
            StandInState.User u = state.users.get(userId);
            u.profile.put("dialAds:" + StandInState.today(), state.count(u, "spin") + "," + String.join(",", adIds));
        }
    }

    /** The operator sends a user lucky red bags (cash in cents each), kept in the wallet until opened. */
    public static void sendRedbags(String userId, int... cents) {
        synchronized (state) {
            StandInState.User u = state.users.get(userId);
            for (int amount : cents) state.addPending(u, new StandInState.Pending("rb" + userId + "a" + System.nanoTime(), "幸运红包", amount, false, 5, 55));
        }
    }

    /** The operator credits a guest whose install came from a master's invite with that invite's red bag (cash in cents). */
    public static void sendMasterInviteRedbag(String userId, int cents) {
        synchronized (state) {
            state.addPending(state.users.get(userId), new StandInState.Pending("rb" + userId + "m", "师傅邀请红包", cents, false, 0, 3));
        }
    }

    /** A gift box (gold) a user got from a feed ad's red bag (gift/goldAdd) and has not opened: the wallet lists it. */
    public static void keepGift(String userId, int gold) {
        synchronized (state) {
            state.addPending(state.users.get(userId), new StandInState.Pending("gift" + userId + "x" + System.nanoTime(), "礼包奖励", gold, true, -1, 0));
        }
    }

    /** The operator switches the conf's unlockRedBagNews on or off: the feed's red bags wait for a user's first reads. */
    public static void unlockRedbagNews(boolean on) {
        synchronized (state) {
            state.seed.getAsJsonObject("conf").addProperty("unlockRedBagNews", on);
        }
    }

    /** Articles a user read today elsewhere (another device of the account): account/readTimes and the read rewards count them. */
    public static void readElsewhere(String userId, int articles) {
        synchronized (state) {
            for (int i = 0; i < articles; i++) state.countUp(state.users.get(userId), "read");
        }
    }

    // ------------------------------------------------------------------ plumbing

    interface Route {
        Object serve(Call c);
    }

    /** An answer that a handler refuses with; sent as {"code":code,"message":message}. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A body sent as it is, instead of the envelope. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its route, parameters (query and form), headers and user. */
    static final class Call {
        final String route, method;
        final Map<String, String> params = new HashMap<>();
        /** The files of a multipart form, by field name. */
        final Map<String, byte[]> files = new HashMap<>();
        private final HttpExchange exchange;

        Call(HttpExchange x) throws IOException {
            exchange = x;
            method = x.getRequestMethod();
            String path = x.getRequestURI().getPath().replaceAll("/+", "/");
            path = path.replaceAll("^/|/$", "");
            for (String prefix : new String[]{"nap-api/", "mall/"}) {
                if (path.startsWith(prefix)) path = path.substring(prefix.length());
            }
            route = path;
            parse(x.getRequestURI().getRawQuery());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart(type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), new String(readAll(x.getRequestBody()), StandardCharsets.ISO_8859_1));
            }
        }

        /** A multipart form's parts: a file part (with a filename) goes to files, others to params. */
        private void multipart(String boundary, String body) {
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end), value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                else params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String str(String key) {
            return params.get(key);
        }

        /** A parameter the endpoint cannot do without; missing or empty is refused with 420. */
        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) throw new Refusal(420, "请求参数不正确");
            return v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long lng(String key, long def) {
            try {
                return Long.parseLong(params.get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * The caller, from the base-key header (Base64 of "appId^userId^ticket", RequestSigner's
         * owner sign) or else the userId and ticket parameters. No user: 20011; a ticket that is
         * not the user's current one: 20012 (logged in elsewhere).
         */
        StandInState.User user() {
            String id = null, ticket = null;
            String key = exchange.getRequestHeaders().getFirst("base-key");
            if (key != null && !key.isEmpty()) {
                try {
                    String[] p = new String(Base64.getUrlDecoder().decode(key.trim()), StandardCharsets.UTF_8).split("\\^", -1);
                    if (p.length == 3) {
                        id = p[1];
                        ticket = p[2];
                    }
                } catch (IllegalArgumentException ignored) {
                    // not an owner sign: fall back to the parameters
                }
            }
            if (blank(id)) {
                id = params.get("userId");
                ticket = params.get("ticket");
            }
            StandInState.User u = blank(id) ? null : state.users.get(id);
            if (u == null) throw new Refusal(20011, "用户不存在");
            if (ticket != null && !ticket.equals(u.ticket)) throw new Refusal(20012, "账号已在其他设备登录");
            return u;
        }

        /** The caller, or null when the request names none. */
        StandInState.User userOrNull() {
            try {
                return user();
            } catch (Refusal r) {
                return null;
            }
        }

        static boolean blank(String s) {
            return s == null || s.isEmpty() || "null".equals(s) || "0".equals(s);
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        Reply reply;
        try {
            Call c = new Call(x);
            Route route = routes.get(c.route);
            if (route == null) {
                reply = page(c);
            } else {
                synchronized (state) {
                    state.hits.merge(c.route, 1, Integer::sum);
                    try {
                        Object out = route.serve(c);
                        reply = out instanceof Reply ? (Reply) out : json(envelope(0, "", out));
                    } catch (Refusal r) {
                        reply = json(envelope(r.code, r.getMessage(), null));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(envelope(500, "服务器忙，请稍后再试", null));
        }
        x.getResponseHeaders().set("Content-Type", reply.type);
        x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, Object> envelope(int code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", StandInState.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String type, String body) {
        return new Reply(200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * What is not an API route: images (a plain PNG), media and files (placeholder bytes), the
     * server's web pages (any .html or h5/ path: a small HTML page; the article and search pages show
     * seed content), the search words. Anything else is a 404, and is logged.
     */
    private static Reply page(Call c) {
        String r = c.route;
        if (r.startsWith("img/")) return new Reply(200, "image/png", png(r.hashCode(), r.matches(".*_\\d+x\\d+\\.png") ? r.replaceAll(".*_(\\d+)x(\\d+)\\.png", "$1 $2").split(" ") : new String[]{"16", "16"}));
        if (r.startsWith("media/")) return new Reply(200, "video/mp4", new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        if (r.startsWith("uploads/")) {
            synchronized (state) {
                if (state.uploads.containsKey(r)) return new Reply(200, "image/png", state.uploads.get(r));
            }
        }
        if (r.startsWith("files/")) return new Reply(200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 5, 6});
        if (r.startsWith("words/")) return json(StandInRoutes.words(c));
        if (r.equals("article.html") || r.equals("search.html")) return text("text/html", StandInRoutes.htmlPage(c));
        if ("GET".equals(c.method) && (r.isEmpty() || r.endsWith(".html") || r.startsWith("h5/"))) {
            return text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r
                    + "</title></head><body><p>" + r + "</p></body></html>");
        }
        System.err.println("stand-in: no route for " + c.method + " " + r);
        return new Reply(404, "application/json; charset=utf-8", StandInState.GSON.toJson(envelope(404, "not found", null)).getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of one colour, 16x16 or the WxH an image's name ends with (img/poster_720x1280.png). */
    private static byte[] png(int rgb, String[] size) {
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int i = 0; i < w; i++) {
                raw.write(0x80 | (rgb >> 16) & 0x7f);
                raw.write(0x80 | (rgb >> 8) & 0x7f);
                raw.write(0x80 | rgb & 0x7f);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096 + raw.size() / 100];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0}, 13);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, len);
        out.write(t, 0, 4);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, len);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
