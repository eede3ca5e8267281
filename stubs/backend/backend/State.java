// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's in-memory data, loaded from the seed JSON. Every endpoint runs while holding this object's lock
 * (Backend synchronizes on it), and the helpers below are synchronized too.
 *
 * Seed strings of the form "@now", "@now-90m", "@now-2h", "@now-3d" (also "+") are replaced at load time by
 * that moment as "yyyy-MM-dd HH:mm:ss"; minute and hour offsets never go back before today 00:00:00.
 */
public final class State {
    /** Lifetime of a login token. */
    public static final long TOKEN_TTL_MILLIS = 2 * 60 * 60 * 1000L;
    /** The stand-in has no promised delivery time: an order is due this long after it was placed. */
    public static final long DUE_MINUTES = 60;

    public List<City> cities = new ArrayList<>();
    public List<Rider> riders = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Appeal> appeals = new ArrayList<>();
    /** What the app reported to the collection endpoint (XHTCZ), oldest first. */
    public List<Collected> collected = new ArrayList<>();
    private transient long seq = 100000;
    /** Image captcha and SMS code last issued per mobile (Register). */
    public Map<String, String> captchas = new HashMap<>(), smsCodes = new HashMap<>();

    public static class City {
        public String id = "", name = "";
    }

    public static class Rider {
        public String id = "", mobile = "", name = "";
        /** MD5 lower-case hex of the plain password (what the app sends). */
        public String password = "";
        @SerializedName("_plain") public String plain = "";
        /** "1" approved, "0" not yet. */
        public String audit = "0";
        public String city = "", idcard = "", sex = "", age = "";
        /** Working state, "1" = at work. */
        public String state = "1";
        public String token = "", token_time = "", dltoken = "";
        /** Last reported position (latitude, longitude). */
        public String xx = "", yy = "";
        public String image = "";
        /** Pushes on ("1") or off ("0"). */
        public String push = "1";
        /** Uploaded papers: ID card front, back, health certificate (paths). */
        public String identity_z = "", identity_f = "", pic = "";
    }

    public static class Shop {
        public String id = "", name = "", phone = "", address = "";
        /** Latitude, longitude. */
        public String xx = "", yy = "";
        public String city = "";
        /** Rider ids stationed at the shop, invited by it, and applying to it. */
        public List<String> stationed = new ArrayList<>(), invited = new ArrayList<>(), applications = new ArrayList<>();
        /** The shop's notice to riders. */
        public String notice = "";
        /** Riders' reports of a wrong shop location (DZJZ): "riderId|xx,yy|remark|time". */
        public List<String> feedback = new ArrayList<>();
    }

    public static class Goods {
        public String name = "", num = "", price = "";
    }

    public static class Order {
        public String id = "", order_on = "", city = "", shop = "";
        /** "0" open, "1" accepted, "2" arrived at shop, "3" picked up, "4" delivered. */
        public String status = "0";
        /** Rider id, "" while open. */
        public String rider = "";
        public String customer_name = "", customer_phone = "", customer_address = "";
        /** Customer latitude, longitude. */
        public String xx = "", yy = "";
        public List<Goods> goods = new ArrayList<>();
        /** Order total, and the rider's delivery fee. */
        public String money = "", fee = "";
        public String remark = "";
        public String create_time = "", accept_time = "", arrive_time = "", pickup_time = "", shouhuo_time = "";
        /** "1" when delivered late. */
        public String delay = "0";
        /** Order class A/B/C/D. */
        public String mark = "A";
        public List<String> photos = new ArrayList<>();
        /** Rider actions reported for the order (Valueutil → CZ): "type@time". */
        public List<String> actions = new ArrayList<>();
        /** Order type as the app shows it: "6" errand, "9" needs pickup photos; "1" otherwise. */
        public String ific = "1";
        /** Last transfer (ZD): when, and who handed it on ("name" + mobile). */
        public String turn_time = "", turn_from = "";
        /** Where the rider reported pickup and delivery (latitude, longitude). */
        public String pickup_xx = "", pickup_yy = "", deliver_xx = "", deliver_yy = "";
        /** Receipt info sent with the pickup photos (PZSC): name, number, address. */
        public String receipt_name = "", receipt_number = "", receipt_address = "";
    }

    /** A recommended group of open orders, grabbed as a whole. */
    public static class Group {
        public String id = "";
        public List<String> orders = new ArrayList<>();
        public String rider = "";
    }

    public static class Notice {
        public String id = "", city = "", title = "", content = "", time = "";
    }

    /** A rider's appeal against a fine (source_id), with the names of the photos sent. */
    public static class Appeal {
        public String id = "", source_id = "", city = "", content = "", time = "";
        public List<String> photos = new ArrayList<>();
    }

    public static class Collected {
        public String rider_id = "", mobile = "", source = "", content = "", time = "";
    }

    // ---- loading ----

    static State load(Path seed) throws IOException {
        JsonElement tree = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8));
        State s = Reply.GSON.fromJson(resolveTimes(tree), State.class);
        return s == null ? new State() : s;
    }

    synchronized void copyFrom(State o) {
        cities = o.cities; riders = o.riders; shops = o.shops; orders = o.orders; groups = o.groups; notices = o.notices;
        appeals = o.appeals;
        collected = o.collected;
        seq = 100000;
        captchas = o.captchas; smsCodes = o.smsCodes;
    }

    private static final Pattern AT_NOW = Pattern.compile("@now(?:([+-])(\\d+)([mhd]))?");

    private static JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) en.setValue(resolveTimes(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = AT_NOW.matcher(e.getAsString());
            if (m.matches()) {
                long now = System.currentTimeMillis(), t = now;
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(2)) * switch (m.group(3)) { case "m" -> 60_000L; case "h" -> 3_600_000L; default -> 86_400_000L; };
                    t = m.group(1).equals("+") ? now + n : now - n;
                    if (!m.group(3).equals("d")) t = Math.max(t, startOfToday());
                }
                return new JsonPrimitive(format(t));
            }
        }
        return e;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- helpers ----

    public synchronized City city(String id) {
        for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    public synchronized Rider riderByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Rider r : riders) if (r.mobile.equals(mobile)) return r;
        return null;
    }

    public synchronized Rider riderById(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Rider r : riders) if (r.id.equals(id)) return r;
        return null;
    }

    public synchronized Rider riderByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Rider r : riders) if (r.token.equals(token)) return r;
        return null;
    }

    public synchronized Shop shop(String id) {
        for (Shop s : shops) if (s.id.equals(id)) return s;
        return null;
    }

    /** The order with this id (or, failing that, this order_on). */
    public synchronized Order order(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Order o : orders) if (o.id.equals(id)) return o;
        for (Order o : orders) if (o.order_on.equals(id)) return o;
        return null;
    }

    public synchronized Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    /** A fresh numeric id, unique within this run (starts at 100001 after every reset). */
    public synchronized String newId() { return String.valueOf(++seq); }

    /** The rider whose current, unexpired token equals the param "token"; null when none. */
    public synchronized Rider authed(Req r) {
        Rider u = riderByToken(r.p("token"));
        return u == null || tokenExpired(u) ? null : u;
    }

    /** Like {@link #authed} but throws the app's "60001" (token expired) failure instead of returning null. */
    public synchronized Rider requireRider(Req r) {
        Rider u = authed(r);
        if (u == null) throw new Reply.Failure("60001", "token已过期，请重新登录");
        return u;
    }

    /** Gives the rider a new random token valid for {@link #TOKEN_TTL_MILLIS}; token_time is its expiry in epoch millis. */
    public synchronized void issueToken(Rider u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.token_time = String.valueOf(System.currentTimeMillis() + TOKEN_TTL_MILLIS);
    }

    public static boolean tokenExpired(Rider u) {
        try { return Long.parseLong(u.token_time) < System.currentTimeMillis(); } catch (NumberFormatException e) { return false; }
    }

    /** MD5 lower-case hex, computed like the app's LogUtils.MD5 (each char taken as one byte). */
    public static String md5(String s) {
        byte[] in = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) in[i] = (byte) s.charAt(i);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(in)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() { return format(System.currentTimeMillis()); }

    public static String format(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    /** When an order placed at createTime ("yyyy-MM-dd HH:mm:ss") is due, in the pattern; "" when the time does not parse. */
    public static String due(String createTime, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime).getTime() + DUE_MINUTES * 60_000L);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** The number in v, or null when v is not a finite number. */
    public static Double num(String v) {
        try {
            double d = Double.parseDouble(v);
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Great-circle distance in metres between two (latitude, longitude) pairs; -1 when a coordinate is not a number. */
    public static double metres(String lat1, String lng1, String lat2, String lng2) {
        Double a1 = num(lat1), o1 = num(lng1), a2 = num(lat2), o2 = num(lng2);
        if (a1 == null || o1 == null || a2 == null || o2 == null) return -1;
        double p1 = Math.toRadians(a1), p2 = Math.toRadians(a2), dp = p2 - p1, dl = Math.toRadians(o2 - o1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The same in whole metres, as the app's lists and details read it; "0" when a position is unknown. */
    public static String distance(String lat1, String lng1, String lat2, String lng2) {
        double d = metres(lat1, lng1, lat2, lng2);
        return String.valueOf(d < 0 ? 0 : Math.round(d));
    }
}
