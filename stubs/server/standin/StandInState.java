package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the app's server-side data: the accounts, their gold and cash ledgers, what each
 * user claimed, comments, favourites and channels, seeded from seed.json (articles, videos,
 * channels, the app's conf and the reward amounts). Kept in memory for one run of the stand-in.
 */
final class StandInState {

    final JsonObject seed;
    final JsonObject rewards;
    final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    /** The code sent to each phone number by user/sms3, until it is used. */
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    /** Requests answered, by route. */
    final Map<String, Integer> hits = new HashMap<>();
    /** Files uploaded (ad/uploadImg/upload), by their path on the stand-in ("uploads/..."). */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId = 100001;
    private int nextId = 1;

    StandInState(String base) throws IOException {
        File file = new File(System.getProperty("standin.seed", "stubs/server/standin/seed.json"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        seed = new JsonParser().parse(text.replace("{base}", base)).getAsJsonObject();
        rewards = seed.getAsJsonObject("rewards");
    }

    static final class User {
        String id, ticket, mobile, password, openId, nickName, avatarUrl;
        boolean anonymous, firstInviteShown;
        long createTime;
        int gold, cash, totalIncome, stock, turntableDoubleCards;
        int pushWeather = 1, pushArticle = 1;
        String lastSpin;
        long lastPunch;
        final List<Entry> goldLog = new ArrayList<>(), cashLog = new ArrayList<>(), orders = new ArrayList<>();
        /** Once-only rewards taken, as "kind:key" (daily ones carry the date). */
        final Set<String> claimed = new HashSet<>();
        /** Counters per day, as "kind:date". */
        final Map<String, Integer> counts = new HashMap<>();
        /** Credit keys not yet paid out: red bags and gifts. */
        final Map<String, Pending> pending = new LinkedHashMap<>();
        final List<Favorite> favorites = new ArrayList<>();
        final Set<String> upvoted = new HashSet<>(), praised = new HashSet<>(), readMessages = new HashSet<>();
        /** Bound channel type ids in order, or null before api/user/bind. */
        List<String> channels;
        final Map<String, String> profile = new HashMap<>(), address = new HashMap<>(), payAccount = new HashMap<>();
        /** Paging cursor of each list (news type, videos). */
        final Map<String, Integer> cursors = new HashMap<>();
    }

    static final class Entry {
        final String desc;
        final long createTime;
        final int amount, plus;

        Entry(String desc, int amount, boolean plus) {
            this.desc = desc;
            this.amount = amount;
            this.plus = plus ? 1 : 0;
            this.createTime = System.currentTimeMillis();
        }
    }

    static final class Pending {
        final String key, desc;
        final int amount, type, subType;
        final boolean gold;

        Pending(String key, String desc, int amount, boolean gold, int type, int subType) {
            this.key = key;
            this.desc = desc;
            this.amount = amount;
            this.gold = gold;
            this.type = type;
            this.subType = subType;
        }
    }

    static final class Comment {
        String id, topicId, userId, name, img, content, replyName, parentId;
        int type;
        long time;
        final Set<String> praisedBy = new HashSet<>();
    }

    static final class Favorite {
        String id, topicId, title, itemUrl, uperName, thumbImages, channel;
        int thumbMode, playMode, source, type;
        long time;
    }

    // ------------------------------------------------------------------ accounts

    User newUser(boolean anonymous) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.ticket = newTicket();
        u.anonymous = anonymous;
        u.createTime = System.currentTimeMillis();
        users.put(u.id, u);
        int cash = rewards.get("newUserRedbagCash").getAsInt();
        addPending(u, new Pending("rb" + u.id + "n", "新人红包", cash, false, 0, 8));
        return u;
    }

    String newTicket() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    User byOpenId(String openId) {
        for (User u : users.values()) {
            if (openId.equals(u.openId)) return u;
        }
        return null;
    }

    String newSmsCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** True when code is the one last sent to mobile; a matching code is used up. */
    boolean takeSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    // ------------------------------------------------------------------ ledgers

    void addGold(User u, int amount, String desc) {
        u.gold += amount;
        u.goldLog.add(0, new Entry(desc, amount, true));
    }

    void addCash(User u, int amount, String desc) {
        u.cash += amount;
        u.totalIncome += amount;
        u.cashLog.add(0, new Entry(desc, amount, true));
    }

    void addPending(User u, Pending p) {
        u.pending.put(p.key, p);
    }

    /** Pays a pending red bag or gift; null when the key is unknown. */
    Pending pay(User u, String key) {
        Pending p = u.pending.remove(key);
        if (p != null) {
            u.claimed.add("credit:" + key);
            if (p.gold) addGold(u, p.amount, p.desc);
            else addCash(u, p.amount, p.desc);
        }
        return p;
    }

    /** Marks a once-only reward taken; false when it was taken before. */
    boolean claim(User u, String key) {
        return u.claimed.add(key);
    }

    int count(User u, String kind) {
        Integer n = u.counts.get(kind + ":" + today());
        return n == null ? 0 : n;
    }

    int countUp(User u, String kind) {
        int n = count(u, kind) + 1;
        u.counts.put(kind + ":" + today(), n);
        return n;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static long millisToMidnight() {
        long now = System.currentTimeMillis();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            return f.parse(f.format(new Date(now))).getTime() + 86400000L - now;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    int reward(String name) {
        return rewards.get(name).getAsInt();
    }

    // ------------------------------------------------------------------ seed lists

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** Every article and video of the seed. */
    List<JsonObject> items() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : list("articles")) all.add(e.getAsJsonObject());
        for (JsonElement e : list("videos")) all.add(e.getAsJsonObject());
        return all;
    }

    JsonObject item(String id) {
        for (JsonObject o : items()) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    String nextId(String prefix) {
        return prefix + (nextId++);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
}
