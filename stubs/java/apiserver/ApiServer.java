// Stands in for the app's HTTP API server (Constant.API_URL): /api funcs, /upload, /images and the update file, on loopback.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import static apiserver.Store.*;

/**
 * Answers the form fields that the app posts to /api (or sends as a GET query) with the JSON of
 * the model that each handler parses: code 1 is success, -98 a token that the server does not know.
 * Started in-process by tests ({@link #start(int)}) or alone by {@link #main(String[])}.
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 8086;
    /** Funcs that need a logged-in token. */
    static final Set<String> TOKEN_FUNCS = Set.of("101003", "101004", "101005", "105009", "105010", "105011", "105012",
            "105013", "105014", "105016", "105015", "103011", "103018", "103019", "103020", "103021", "103022", "100013",
            "100011", "100012", "100014", "100016", "105008");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store;
    private String version;
    private final byte[] updateFile = new byte[48 * 1024];

    private ApiServer(int port, Path dataDir) throws Exception {
        store = new Store(dataDir);
        version = getString(store.settings, "version");
        // the update file: bytes that no signer has signed, so the app must refuse to install it
        for (int i = 0; i < updateFile.length; i++) updateFile[i] = (byte) (i * 31 + 7);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on loopback with the data in stubs/data (or the directory that -Dapiserver.data names); port 0 picks a free port. */
    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port, Paths.get(System.getProperty("apiserver.data", "stubs/data")));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[apiserver] listening on http://127.0.0.1:" + server.port() + " (version " + server.version + ")");
    }

    // ---- test hooks ----

    /** The last SMS code made for mobile and not yet used, or null. */
    public synchronized String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    /** Crash reports (200004), feedback (101011) and heartbeats (105016) as their form fields; heartbeats add "mobile". */
    public List<Map<String, String>> crashReports() {
        return store.crashReports;
    }

    public List<Map<String, String>> feedbacks() {
        return store.feedbacks;
    }

    public List<Map<String, String>> heartbeats() {
        return store.heartbeats;
    }

    /** The version that 200001 compares with; newer than the app's, it answers the download URL. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** The seconds that a question waits for a technician (105009/105011 answer it as waitTime). */
    public synchronized void setWaitTime(int seconds) {
        store.settings.addProperty("waitTime", seconds);
    }

    /**
     * A technician takes the waiting question messageId, as the technicians' side would: answers the
     * AskResponseInfo JSON that the AskResponse command message carries in its "json" attribute, or
     * null when the question is not waiting or the account is unknown.
     */
    public synchronized String techAccept(long messageId, String techAccount) {
        JsonObject r = store.techAccept(messageId, techAccount, "http://127.0.0.1:" + port());
        return r == null ? null : r.toString();
    }

    /** A copy of the user with this mobile (nickname, cartype, logo, drive_distance, latitude, longitude...), or null. */
    public synchronized JsonObject user(String mobile) {
        JsonObject u = find(store.users, "mobile", mobile);
        return u == null ? null : u.deepCopy();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api")) {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                if ("POST".equals(ex.getRequestMethod())) form(new String(body, StandardCharsets.UTF_8), p);
                JsonObject answer;
                synchronized (this) {
                    answer = api(p, base);
                }
                json(ex, answer);
            } else if (path.equals("/upload") && "POST".equals(ex.getRequestMethod())) {
                json(ex, upload(body, ex.getRequestHeaders().getFirst("fileName"), base));
            } else if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (this) {
                    img = store.images.get(path.substring(8));
                }
                send(ex, 200, img == null ? null : (img[0] == (byte) 0xFF ? "image/jpeg" : "image/png"), img);
            } else if (path.equals("/files/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", updateFile);
            } else {
                send(ex, 404, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] b = answer.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(b);
            }
            b = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, 200, "application/json; charset=utf-8", b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        if (b == null && status == 200) status = 404;
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b == null ? -1 : b.length);
        if (b != null) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private synchronized JsonObject upload(byte[] body, String fileName, String base) {
        if (body.length == 0) return answer(0, "图片为空！");
        String name = "u" + (++store.nextId) + "_" + (fileName == null ? "logo.png" : fileName.replaceAll("[^A-Za-z0-9._-]", ""));
        store.images.put(name, body);
        JsonObject r = answer(1, null);
        r.addProperty("url", base + "/images/" + name);
        return r;
    }

    /** One func: the request's form fields in, the answer's JSON out. */
    JsonObject api(Map<String, String> p, String base) {
        String func = param(p, "func"), token = param(p, "token");
        JsonObject u = store.tokens.get(token);
        if (TOKEN_FUNCS.contains(func) && u == null) return answer(NOT_LOGIN, "请先登录！");
        long uid = u == null ? 0 : getLong(u, "id");
        switch (func) {
            // account
            case "101001":
                return store.sendSms(param(p, "mobile"));
            case "101002":
                return store.login(param(p, "mobile"), param(p, "code"), base);
            case "101003":
                store.tokens.remove(token);
                return answer(1, null);
            case "101004":
                return one(img(store.userInfo(u, token), base, "logo"));
            case "101005":
                return store.setInfo(u, (int) paramLong(p, "type", 0), param(p, "value"), base);
            case "101007":
            case "101008": {
                long parent = paramLong(p, func.equals("101007") ? "fid" : "sid", 0);
                List<JsonObject> l = where(store.carTypes, c -> getLong(c, "parent") == parent);
                return many(l.stream().map(c -> pick(c, "id", "name", "letter", "category")).collect(Collectors.toList()), l.size());
            }
            case "105009":
                return store.ask(u, p);
            case "105010":
                return store.askStep(u, p, Q_WAIT, Q_CANCELLED, "该问题不能取消！");
            case "105011":
                return store.askStep(u, p, Q_WAIT, Q_WAIT, "该问题已取消或已有技师接单！");
            case "105012": {
                JsonObject r = store.askStep(u, p, Q_TAKEN, Q_TAKEN, "该问题没有技师接单！");
                if (getLong(r, "code") == 1) store.question(u, p).addProperty("confirmed", true);
                return r;
            }
            case "105013":
                return store.askStep(u, p, Q_TAKEN, Q_WAIT, "该问题没有技师接单！");
            case "105014":
                return store.askStep(u, p, Q_TAKEN, Q_DONE, "该问题不能结束！");
            // app
            case "200001": {
                if (!newer(version, param(p, "ver"))) return answer(0, "已是最新版本");
                JsonObject r = answer(1, "发现新版本 " + version);
                r.addProperty("url", base + "/files/update.apk");
                return r;
            }
            case "200004":
                store.crashReports.add(new HashMap<>(p));
                return answer(1, null);
            case "101006": {
                JsonObject r = answer(1, null);
                r.add("worktime", store.settings.get("worktime"));
                r.add("phone", store.settings.get("phone"));
                return r;
            }
            case "101011":
                if (param(p, "feedback").isEmpty()) return answer(0, "请输入反馈内容！");
                store.feedbacks.add(new HashMap<>(p));
                return answer(1, "感谢您的反馈");
            case "105016": {
                u.addProperty("latitude", paramDouble(p, "lat", 0));
                u.addProperty("longitude", paramDouble(p, "lng", 0));
                Map<String, String> beat = new HashMap<>(p);
                beat.put("mobile", getString(u, "mobile"));
                store.heartbeats.add(beat);
                return answer(1, null);
            }
            // shops
            case "103004": {
                List<JsonObject> all = store.near(store.shops, "latitude", "longitude", store.pos(p, "latitude", "longitude"), paramDouble(p, "zoom", 0));
                return many(page(all, paramLong(p, "pageindex", 0), 0, paramLong(p, "pagesize", 10)).stream()
                        .map(o -> store.shopOut(o, base)).collect(Collectors.toList()), all.size());
            }
            case "103005": {
                JsonObject shop = find(store.shops, "id", paramLong(p, "shopid", -1));
                return shop == null ? answer(0, "门店不存在！") : one(store.shopOut(shop, base));
            }
            case "103011":
                return store.addShopComment(u, p);
            case "103012": {
                List<JsonObject> stat = new ArrayList<>();
                for (int level = 5; level >= 1; level--) {
                    String lv = String.valueOf(level);
                    long n = store.shopComments.stream().filter(c -> getLong(c, "shopId") == paramLong(p, "shopId", -1) && lv.equals(getString(c, "level"))).count();
                    if (n > 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("level", lv);
                        o.addProperty("number", n);
                        stat.add(o);
                    }
                }
                return many(stat, stat.size());
            }
            case "103013": {
                List<JsonObject> all = sorted(where(store.shopComments, c -> getLong(c, "shopId") == paramLong(p, "shopId", -1)), newest("createTime"));
                // a recordCount from an earlier page keeps the pages where they were when newer comments came in
                long known = paramLong(p, "recordCount", 0), count = known > 0 && known < all.size() ? known : all.size();
                all = all.subList((int) (all.size() - count), all.size());
                return many(page(all, paramLong(p, "pageindex", 0), 0, 10).stream().map(c -> {
                    JsonObject r = img(pick(c, "id", "logo", "mobile", "createTime", "content", "level"), base, "logo");
                    String m = getString(c, "mobile");
                    if (m.length() == 11) r.addProperty("mobile", m.substring(0, 3) + "****" + m.substring(7));
                    return r;
                }).collect(Collectors.toList()), (int) count);
            }
            // technicians
            case "105002": {
                Comparator<JsonObject> byUse = Comparator.comparingDouble(t -> -getDouble(t, "service_count"));
                Comparator<JsonObject> order = paramLong(p, "type", 1) == 2 ? byUse
                        : Comparator.<JsonObject>comparingDouble(t -> -getDouble(t, "level")).thenComparing(byUse);
                List<JsonObject> all = sorted(store.techs, order);
                return many(page(all, paramLong(p, "page", 1), 1, paramLong(p, "rows", 10)).stream()
                        .map(t -> store.techOut(t, base)).collect(Collectors.toList()), all.size());
            }
            case "105003": {
                List<JsonObject> all = store.near(store.techs, "lat", "lng", store.pos(p, "lat", "lng"), paramDouble(p, "zoom", 0));
                return many(page(all, paramLong(p, "page", 1), 1, paramLong(p, "rows", 10)).stream()
                        .map(t -> store.techOut(t, base)).collect(Collectors.toList()), all.size());
            }
            case "105006": {
                JsonObject t = find(store.techs, "id", paramLong(p, "technician_id", -1));
                return t == null ? answer(0, "技师不存在！") : one(store.techOut(t, base));
            }
            case "105015": {
                JsonObject t = find(store.techs, "account", param(p, "account"));
                if (t == null) return answer(0, "技师不存在！");
                JsonObject r = answer(1, null);
                r.add("customer", store.techOut(t, base));
                return r;
            }
            case "105007": {
                List<JsonObject> all = sorted(where(store.techComments, c -> getLong(c, "technician_id") == paramLong(p, "technician_id", -1)), newest("create_time"));
                return many(page(all, paramLong(p, "page", 1), 1, paramLong(p, "rows", 10)).stream()
                        .map(c -> pick(c, "id", "content", "create_time", "score")).collect(Collectors.toList()), all.size());
            }
            case "105004": {
                JsonObject t = find(store.techs, "id", paramLong(p, "technician_id", -1));
                double score = paramDouble(p, "score", 0);
                if (t == null) return answer(0, "技师不存在！");
                if (score < 1 || score > 5) return answer(0, "请先评分！");
                long n = store.techComments.stream().filter(c -> getLong(c, "technician_id") == getLong(t, "id")).count();
                // the technician's level is the running average of the ratings
                t.addProperty("level", Math.round((getDouble(t, "level") * n + score) / (n + 1) * 10) / 10.0);
                JsonObject c = new JsonObject();
                c.addProperty("id", ++store.nextId);
                c.addProperty("technician_id", getLong(t, "id"));
                c.addProperty("customer_id", paramLong(p, "customer_id", 0));
                c.addProperty("message_id", paramLong(p, "message_id", 0));
                c.addProperty("content", param(p, "content"));
                c.addProperty("score", score);
                c.addProperty("create_time", date(System.currentTimeMillis()));
                store.techComments.add(c);
                return answer(1, "评价成功");
            }
            // coupons and orders
            case "103019": {
                long status = paramLong(p, "status", C_NOUSE);
                List<JsonObject> l = where(store.coupons, c -> getLong(c, "userId") == uid && couponStatus(c) == status);
                return many(page(sorted(l, newest("invalid_time")), paramLong(p, "page", 0), 0, 10).stream().map(store::couponOut).collect(Collectors.toList()), l.size());
            }
            case "103018": {
                JsonObject c = find(store.coupons, "id", paramLong(p, "id", -1));
                return c == null || getLong(c, "userId") != uid ? answer(0, "券不存在！") : one(store.couponOut(c));
            }
            case "103022": {
                List<JsonObject> l = where(store.coupons, c -> getLong(c, "userId") == uid && couponStatus(c) == C_USED && !c.get("commented").getAsBoolean());
                return many(page(sorted(l, newest("verify_time")), paramLong(p, "page", 0), 0, 10).stream().map(c -> pick(store.couponOut(c), "id", "name", "verify_code",
                        "verify_time", "shop_id", "shop_name")).collect(Collectors.toList()), l.size());
            }
            case "103020": {
                long status = paramLong(p, "status", O_WAITPAY);
                List<JsonObject> all = sorted(where(store.orders, o -> getLong(o, "userId") == uid && getLong(o, "status") == status), newest("sell_time"));
                return many(page(all, paramLong(p, "page", 0), 0, paramLong(p, "rows", 10)).stream().map(store::orderOut).collect(Collectors.toList()), all.size());
            }
            case "103021": {
                JsonObject o = find(store.orders, "id", paramLong(p, "id", -1));
                return o == null || getLong(o, "userId") != uid ? answer(0, "订单不存在！") : one(store.orderOut(o));
            }
            case "100013": {
                JsonObject o = find(store.orders, "id", paramLong(p, "id", -1));
                if (o == null || getLong(o, "userId") != uid || getLong(o, "status") != O_WAITPAY) return answer(0, "该订单不能取消！");
                o.addProperty("status", O_CANCELLED);
                return answer(1, "订单已取消");
            }
            // goods and pay: the order stays unpaid, only the pay service could mark it paid
            case "100010": {
                JsonObject g = find(store.goods, "code", param(p, "code"));
                return g == null ? answer(0, "商品不存在！") : one(pick(g, "code", "name", "sell_price"));
            }
            case "100011":
            case "100012":
            case "100014":
            case "100016": {
                JsonObject o = store.payOrder(u, p);
                if (o == null) return answer(0, "订单不存在或不能支付！");
                return func.equals("100011") || func.equals("100012") ? store.payAli(o) : store.payWeixin(o);
            }
            // questions
            case "105008": {
                long status = paramLong(p, "status", Q_WAIT);
                List<JsonObject> all = sorted(where(store.questions, q -> getLong(q, "userId") == uid && getLong(q, "status") == status), newest("create_time"));
                return many(page(all, paramLong(p, "page", 1), 1, paramLong(p, "rows", 10)).stream().map(store::questionOut).collect(Collectors.toList()), all.size());
            }
            default:
                return answer(0, "未知的接口：" + func);
        }
    }
}
