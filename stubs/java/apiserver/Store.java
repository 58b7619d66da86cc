// Stand-in for the data side of the app's HTTP API server: the store seeded from stubs/data/store.json and every func.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Everything the server keeps. Records are Gson JsonObjects; answers copy only the fields that
 * the app's models name. Numbers in date fields of the seed are day offsets from the start.
 */
class Store {
    static final int NOT_LOGIN = -98;
    // values of the app's option enums
    static final int Q_WAIT = 0, Q_TAKEN = 1, Q_DONE = 2, Q_CANCELLED = 3;
    static final int C_NOUSE = 3, C_USED = 4, C_INVALID = 5;
    static final int O_PAYED = 1, O_WAITPAY = 8, O_CANCELLED = 9;
    static final String[] DATE_KEYS = {"create_time", "createTime", "sell_time", "invalid_time", "verify_time"};

    final JsonObject settings;
    final List<JsonObject> shops, shopComments, techs, techComments, carTypes, goods;
    final JsonObject templates;
    final List<JsonObject> users = new ArrayList<>(), coupons = new ArrayList<>(), orders = new ArrayList<>(),
            questions = new ArrayList<>();
    final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<String, long[]> sms = new HashMap<>(); // mobile -> {code, sent at}
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>(), feedbacks = new CopyOnWriteArrayList<>(),
            heartbeats = new CopyOnWriteArrayList<>();
    final Random random = new Random();
    long nextId = 100000;

    Store(Path dataDir) throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(dataDir.resolve("store.json"))).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        shops = list(seed, "shops");
        shopComments = list(seed, "shopComments");
        techs = list(seed, "technicians");
        techComments = list(seed, "techComments");
        carTypes = list(seed, "carTypes");
        goods = list(seed, "goods");
        templates = seed.getAsJsonObject("templates");
        for (Path p : Files.newDirectoryStream(dataDir.resolve("images")))
            images.put(p.getFileName().toString(), Files.readAllBytes(p));
    }

    private List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(dated(e.getAsJsonObject().deepCopy()));
        return l;
    }

    /** Turns day offsets in date fields into "yyyy-MM-dd HH:mm:ss" texts. */
    private JsonObject dated(JsonObject o) {
        for (String k : DATE_KEYS)
            if (o.has(k) && o.get(k).getAsJsonPrimitive().isNumber())
                o.addProperty(k, date(System.currentTimeMillis() + o.get(k).getAsLong() * 86400000L));
        return o;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- small helpers ----
    static String getString(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static double getDouble(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    static long getLong(JsonObject o, String k) {
        return (long) getDouble(o, k);
    }

    static double parseNumber(String v, double def) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double paramDouble(Map<String, String> p, String k, double def) {
        return parseNumber(p.get(k), def);
    }

    static long paramLong(Map<String, String> p, String k, long def) {
        return (long) paramDouble(p, k, def);
    }

    static String param(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    static JsonObject answer(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        if (message != null) r.addProperty("message", message);
        return r;
    }

    static JsonObject one(JsonObject datas) {
        JsonObject r = answer(1, null);
        r.add("datas", datas);
        return r;
    }

    static JsonObject one(String datas) {
        JsonObject r = answer(1, null);
        r.addProperty("datas", datas);
        return r;
    }

    static JsonObject many(List<JsonObject> datas, int recordCount) {
        JsonObject r = answer(1, null);
        JsonArray a = new JsonArray();
        datas.forEach(a::add);
        r.add("datas", a);
        r.addProperty("recordCount", recordCount);
        return r;
    }

    /** Page `page` (counted from `base`) of `rows` items. */
    static <T> List<T> page(List<T> all, long page, long base, long rows) {
        long from = Math.max(0, (page - base) * rows);
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + rows));
    }

    static JsonObject find(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (String.valueOf(v).equals(getString(o, k)) || (o.has(k) && o.get(k).getAsJsonPrimitive().isNumber()
                && v instanceof Number && getDouble(o, k) == ((Number) v).doubleValue())) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> f) {
        return l.stream().filter(f).collect(Collectors.toList());
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** An image file name becomes an absolute URL on this server. */
    static JsonObject img(JsonObject o, String base, String... keys) {
        for (String k : keys) {
            String v = getString(o, k);
            if (v != null && !v.isEmpty() && !v.startsWith("http")) o.addProperty(k, base + "/images/" + v);
        }
        return o;
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] h = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Newest first by the given date field. */
    static Comparator<JsonObject> newest(String k) {
        return Comparator.comparing((JsonObject o) -> getString(o, k)).thenComparing(o -> getDouble(o, "id")).reversed();
    }

    /** Points given as 0 or left out fall back to the default position. */
    double[] pos(Map<String, String> p, String lat, String lng) {
        double a = paramDouble(p, lat, 0), b = paramDouble(p, lng, 0);
        return a == 0 && b == 0 ? new double[]{getDouble(settings, "lat"), getDouble(settings, "lng")} : new double[]{a, b};
    }

    /** Items within the radius that the map zoom shows (radiusKm at zoom 15, doubling per level out), nearest first. */
    List<JsonObject> near(List<JsonObject> l, String latKey, String lngKey, double[] at, double zoom) {
        double radius = zoom > 0 ? getDouble(settings, "radiusKm") * Math.pow(2, 15 - zoom) : Double.MAX_VALUE;
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> km(at[0], at[1], getDouble(o, latKey), getDouble(o, lngKey)));
        return l.stream().filter(o -> km(at[0], at[1], getDouble(o, latKey), getDouble(o, lngKey)) <= radius).sorted(c).collect(Collectors.toList());
    }

    // ---- account ----
    JsonObject sendSms(String mobile) {
        if (!mobile.matches("1\\d{10}")) return answer(0, "请输入正确的手机号码！");
        long now = System.currentTimeMillis(), overtime = getLong(settings, "smsOvertime");
        long[] last = sms.get(mobile);
        if (last != null && now - last[1] < overtime * 1000) {
            JsonObject r = answer(0, "验证码已发送，请稍后再试！");
            r.addProperty("overtime", overtime - (now - last[1]) / 1000);
            return r;
        }
        long code = 100000 + random.nextInt(900000);
        sms.put(mobile, new long[]{code, now});
        System.out.println("[apiserver] SMS to " + mobile + ": 验证码 " + code + " (" + getLong(settings, "smsValidMinutes") + " 分钟内有效)");
        JsonObject r = answer(1, "验证码已发送");
        r.addProperty("overtime", overtime);
        return r;
    }

    String smsCode(String mobile) {
        long[] c = sms.get(mobile);
        return c == null ? null : String.valueOf(c[0]);
    }

    JsonObject login(String mobile, String code, String base) {
        long[] c = sms.get(mobile);
        if (c == null || !String.valueOf(c[0]).equals(code)) return answer(0, "验证码错误！");
        if (System.currentTimeMillis() - c[1] > getLong(settings, "smsValidMinutes") * 60000) return answer(0, "验证码已过期，请重新获取！");
        sms.remove(mobile);
        JsonObject u = find(users, "mobile", mobile);
        if (u == null) u = newUser(mobile);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return one(img(userInfo(u, token), base, "logo"));
    }

    private JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        long id = ++nextId;
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
        u.addProperty("cartype", "");
        u.addProperty("logo", "user.png");
        u.addProperty("hxaccount", "user" + mobile);
        u.addProperty("hxpwd", Long.toHexString(random.nextLong()));
        u.addProperty("drive_distance", "0");
        users.add(u);
        // the templates become this user's own coupons, orders and questions
        for (JsonElement e : templates.getAsJsonArray("coupons")) {
            JsonObject c = dated(e.getAsJsonObject().deepCopy());
            c.addProperty("id", ++nextId);
            c.addProperty("userId", id);
            c.addProperty("verify_code", String.format("%06d%04d", random.nextInt(1000000), random.nextInt(10000)));
            c.addProperty("secret", getString(c, "verify_code").substring(6));
            coupons.add(c);
        }
        for (JsonElement e : templates.getAsJsonArray("orders")) {
            JsonObject t = e.getAsJsonObject();
            newOrder(u, find(goods, "code", getString(t, "goods")), (int) getDouble(t, "num"), (int) getDouble(t, "status"), dated(t.deepCopy()).get("sell_time").getAsString());
        }
        for (JsonElement e : templates.getAsJsonArray("questions")) {
            JsonObject q = dated(e.getAsJsonObject().deepCopy());
            q.addProperty("id", ++nextId);
            q.addProperty("userId", id);
            questions.add(q);
        }
        return u;
    }

    JsonObject userInfo(JsonObject u, String token) {
        JsonObject r = pick(u, "id", "mobile", "nickname", "cartype", "logo", "hxaccount", "hxpwd", "drive_distance");
        r.addProperty("token", token);
        return r;
    }

    JsonObject setInfo(JsonObject u, int type, String value, String base) {
        switch (type) {
            case 1: // Nickname
                if (value.isEmpty()) return answer(0, "昵称不能为空！");
                u.addProperty("nickname", value);
                return one(value);
            case 2: // DriveDistance, answered with its unit
                String km = value.replace("公里", "").trim();
                try {
                    if (Double.parseDouble(km) < 0) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    return answer(0, "请输入正确的行驶里程！");
                }
                u.addProperty("drive_distance", km);
                return one(km + "公里");
            case 3: // Cartype: a model id, saved as brand + series + model
                JsonObject model = find(carTypes, "id", (long) parseNumber(value, 0));
                if (model == null || getLong(model, "parent") == 0) return answer(0, "车型不存在！");
                StringBuilder name = new StringBuilder();
                for (JsonObject c = model; c != null; c = find(carTypes, "id", getLong(c, "parent"))) name.insert(0, getString(c, "name"));
                u.addProperty("cartype", name.toString());
                return one(name.toString());
            case 4: // Logo URL
                if (value.isEmpty()) return answer(0, "头像地址为空！");
                u.addProperty("logo", value);
                return one(img(pick(u, "logo"), base, "logo").get("logo").getAsString());
            default:
                return answer(0, "未知的设置项！");
        }
    }

    // ---- questions ----
    JsonObject question(JsonObject u, Map<String, String> p) {
        return where(questions, q -> getLong(q, "userId") == getLong(u, "id") && getLong(q, "id") == paramLong(p, "messageId", -1))
                .stream().findFirst().orElse(null);
    }

    JsonObject askInfo(JsonObject q) {
        double[] at = {getDouble(q, "lat"), getDouble(q, "lng")};
        JsonObject r = answer(1, null);
        r.addProperty("messageId", getLong(q, "id"));
        r.addProperty("number", near(techs, "lat", "lng", at, 15).size());
        r.addProperty("waitTime", getLong(settings, "waitTime"));
        return r;
    }

    JsonObject ask(JsonObject u, Map<String, String> p) {
        if (param(p, "content").isEmpty()) return answer(0, "请输入您的问题！");
        double[] at = pos(p, "lat", "lng");
        JsonObject q = new JsonObject();
        q.addProperty("id", ++nextId);
        q.addProperty("userId", getLong(u, "id"));
        q.addProperty("content", param(p, "content"));
        q.addProperty("status", Q_WAIT);
        q.addProperty("create_time", date(System.currentTimeMillis()));
        q.addProperty("lat", at[0]);
        q.addProperty("lng", at[1]);
        questions.add(q);
        return askInfo(q);
    }

    /** Moves the user's question from one status to another; answers IMInfo. */
    JsonObject askStep(JsonObject u, Map<String, String> p, int from, int to, String failure) {
        JsonObject q = question(u, p);
        if (q == null || getLong(q, "status") != from) return answer(0, failure);
        q.addProperty("status", to);
        if (to == Q_WAIT) { // technician refused or question sent again
            q.remove("technician_id");
            q.remove("confirmed");
        }
        if (to == Q_DONE) {
            JsonObject t = find(techs, "id", getLong(q, "technician_id"));
            if (t != null) t.addProperty("service_count", getLong(t, "service_count") + 1);
        }
        return askInfo(q);
    }

    JsonObject techAccept(long messageId, String account, String base) {
        JsonObject q = find(questions, "id", messageId), t = find(techs, "account", account);
        if (q == null || t == null || getLong(q, "status") != Q_WAIT) return null;
        q.addProperty("status", Q_TAKEN);
        q.addProperty("technician_id", getLong(t, "id"));
        JsonObject r = new JsonObject();
        r.addProperty("messageId", messageId);
        r.addProperty("messageContent", getString(q, "content"));
        r.addProperty("technicianAccount", account);
        r.add("technician", techOut(t, base));
        return r;
    }

    JsonObject questionOut(JsonObject q) {
        JsonObject r = pick(q, "id", "technician_id", "content", "status", "create_time");
        JsonObject t = find(techs, "id", getLong(q, "technician_id"));
        if (t != null) r.addProperty("technicianName", getString(t, "realname"));
        return r;
    }

    // ---- shops and technicians ----
    JsonObject shopOut(JsonObject shop, String base) {
        JsonObject r = img(pick(shop, "id", "name", "logo", "shop_image", "address", "mobile", "worktime", "latitude",
                "longitude", "starLevel", "userCount"), base, "logo", "shop_image");
        List<JsonObject> cs = where(shopComments, c -> getLong(c, "shopId") == getLong(shop, "id"));
        if (!cs.isEmpty()) // the star level is the comments' average
            r.addProperty("starLevel", String.format("%.1f", cs.stream().mapToDouble(c -> getDouble(c, "level")).average().getAsDouble()));
        return r;
    }

    JsonObject techOut(JsonObject t, String base) {
        JsonObject r = img(pick(t, "id", "realname", "account", "pic_url", "level", "service_count", "lat", "lng", "ability_id",
                "ability_id_string"), base, "pic_url");
        r.add("logo", r.get("pic_url"));
        return r;
    }

    JsonObject addShopComment(JsonObject u, Map<String, String> p) {
        JsonObject shop = find(shops, "id", paramLong(p, "shopId", -1));
        if (shop == null) return answer(0, "门店不存在！");
        if (param(p, "content").isEmpty()) return answer(0, "请输入评论内容！");
        long couponId = paramLong(p, "verifycodeid", 0);
        if (couponId > 0) { // a used coupon is commented once
            JsonObject c = find(coupons, "id", couponId);
            if (c == null || getLong(c, "userId") != getLong(u, "id") || getLong(c, "status") != C_USED || c.get("commented").getAsBoolean())
                return answer(0, "该券不能评论！");
            c.addProperty("commented", true);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextId);
        c.addProperty("shopId", getLong(shop, "id"));
        c.addProperty("mobile", getString(u, "mobile"));
        c.addProperty("logo", getString(u, "logo"));
        c.addProperty("content", param(p, "content"));
        c.addProperty("level", String.valueOf(Math.max(1, Math.min(5, Math.round(paramDouble(p, "level", 5))))));
        c.addProperty("createTime", date(System.currentTimeMillis()));
        shopComments.add(c);
        return answer(1, "评论成功");
    }

    // ---- coupons and orders ----
    /** A coupon not used by its invalid time has lapsed. */
    static int couponStatus(JsonObject c) {
        int st = (int) getLong(c, "status");
        return st == C_NOUSE && time(getString(c, "invalid_time")) < System.currentTimeMillis() ? C_INVALID : st;
    }

    JsonObject couponOut(JsonObject c) {
        JsonObject r = pick(c, "id", "name", "verify_code", "secret", "invalid_time", "verify_time", "shop_id");
        int st = couponStatus(c);
        r.addProperty("status", String.valueOf(st));
        r.addProperty("status_string", st == C_NOUSE ? "未使用" : st == C_USED ? "已使用" : "已失效");
        JsonObject shop = find(shops, "id", getLong(c, "shop_id"));
        if (shop != null) {
            r.addProperty("shopname", getString(shop, "name"));
            r.addProperty("shop_name", getString(shop, "name"));
        }
        return r;
    }

    JsonObject newOrder(JsonObject u, JsonObject g, int num, int status, String sellTime) {
        JsonObject o = new JsonObject();
        long id = ++nextId;
        o.addProperty("id", id);
        o.addProperty("userId", getLong(u, "id"));
        o.addProperty("code", sellTime.replaceAll("\\D", "") + id);
        o.addProperty("goods", getString(g, "code"));
        o.addProperty("name", getString(g, "name") + (num > 1 ? " ×" + num : ""));
        o.addProperty("num", num);
        o.addProperty("real_price", String.format("%.2f", getDouble(g, "sell_price") * num));
        o.addProperty("sell_time", sellTime);
        o.addProperty("status", status);
        orders.add(o);
        return o;
    }

    JsonObject orderOut(JsonObject o) {
        JsonObject r = pick(o, "id", "code", "name", "real_price", "sell_time", "status");
        int st = (int) getLong(o, "status");
        r.addProperty("status_string", st == O_WAITPAY ? "待支付" : st == O_PAYED ? "已支付" : "已取消");
        return r;
    }

    /** Makes an unpaid order for goods code × num, or takes the user's unpaid order by id. */
    JsonObject payOrder(JsonObject u, Map<String, String> p) {
        if (p.containsKey("code")) {
            JsonObject g = find(goods, "code", param(p, "code"));
            long num = paramLong(p, "num", 1);
            return g == null || num < 1 ? null : newOrder(u, g, (int) num, O_WAITPAY, date(System.currentTimeMillis()));
        }
        JsonObject o = find(orders, "id", paramLong(p, "id", -1));
        return o == null || getLong(o, "userId") != getLong(u, "id") || getLong(o, "status") != O_WAITPAY ? null : o;
    }

    JsonObject payAli(JsonObject o) {
        String info = "partner=\"" + getString(settings, "aliPartner") + "\"&seller_id=\"" + getString(settings, "aliSeller")
                + "\"&out_trade_no=\"" + getString(o, "code") + "\"&subject=\"" + getString(o, "name") + "\"&body=\"" + getString(o, "name")
                + "\"&total_fee=\"" + getString(o, "real_price") + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        JsonObject r = answer(1, null);
        r.addProperty("taobaoOrderInfo", info);
        // The signature here is Base64 of the uppercase hex SHA-256 digest of the order text
        // followed by signKey. Alipay's mobile securitypay payment instead expects an RSA
        // signature of that order text, made with the merchant's private key, so a sign built this
        // way will not match the one the real gateway checks.
        r.addProperty("taobaoSign", Base64.getEncoder().encodeToString(hex("SHA-256", info + getString(settings, "signKey")).getBytes()));
        return r;
    }

    JsonObject payWeixin(JsonObject o) {
        JsonObject w = new JsonObject();
        w.addProperty("partnerid", getString(settings, "weixinPartner"));
        // The prepay id is built locally from the order code. In WeChat Pay, the prepay id is
        // issued by WeChat's unified-order API, and the app must pass that issued id to the
        // payment request.
        w.addProperty("prepayid", "wx" + getString(o, "code"));
        w.addProperty("packageValue", "Sign=WXPay");
        w.addProperty("noncestr", Long.toHexString(random.nextLong()));
        w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signed = "appid=" + getString(settings, "weixinAppId") + "&noncestr=" + getString(w, "noncestr") + "&package=Sign=WXPay&partnerid="
                + getString(w, "partnerid") + "&prepayid=" + getString(w, "prepayid") + "&timestamp=" + getString(w, "timestamp") + "&key=" + getString(settings, "signKey");
        w.addProperty("sign", hex("MD5", signed));
        JsonObject r = answer(1, null);
        r.add("weixin", w);
        return r;
    }

    /** Compares dotted versions by number: "1.10" is newer than "1.9", "1.0" equals "1.0.0". */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    static <T> List<T> sorted(List<T> l, Comparator<T> c) {
        List<T> r = new ArrayList<>(l);
        Collections.sort(r, c);
        return r;
    }
}
