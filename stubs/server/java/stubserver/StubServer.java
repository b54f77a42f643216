// Stand-in for the app's backend (UrlData.appUrl): a small in-memory HTTP server, see the class comment.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (UrlData): each of its calls, answered from memory and
 * seeded from data.json beside this folder. The account, home, money and message calls live here;
 * repair, insurance and valuation in {@link Queries}. The SMS gateway is not rebuilt: codes are
 * printed and readable through {@link #smsCode}. Start alone: main(port); in tests: {@link #shared()}.
 */
public class StubServer {
    /** Holds R.string.token_no ("登录已失效"), which makes the app go back to the login screen. */
    public static final String TOKEN_MSG = "登录已失效，请重新登录";
    static final int PAGE = 10;

    private static StubServer shared;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final JsonObject seed;
    private final HttpServer http;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, Map<String, Object>> recharges = new HashMap<>();
    private final Random random = new Random();
    private final Queries queries;
    private int seq = 1000;

    interface Route { Object handle(Req r) throws Exception; }

    /** A refused call: answered {code:"1", msg}. */
    static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

    /** A page or an image, sent as it is. */
    static class Page {
        final String type;
        final byte[] body;
        final int status;
        Page(String type, byte[] body, int status) { this.type = type; this.body = body; this.status = status; }
    }

    /** One call: its form fields (query string, urlencoded or multipart body), files and path tail. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String tail = "";
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    /** An account and everything it owns; newest rows first. Tests may read and change it. */
    public static class User {
        public final String phone;
        public String password;
        public BigDecimal balance, total = BigDecimal.ZERO;
        public final List<Map<String, Object>> orders = new ArrayList<>(), balanceRows = new ArrayList<>(),
                messages = new ArrayList<>(), insurance = new ArrayList<>(), valuations = new ArrayList<>();
        User(String phone, String password, BigDecimal balance) { this.phone = phone; this.password = password; this.balance = balance; }
    }

    /** The one server of this JVM (port 0), started on first use; data from -Dstubserver.data. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) shared = new StubServer(0, new File(System.getProperty("stubserver.data", "stubs/server/data.json")));
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("appUrl=" + s.baseUrl());
    }

    public StubServer(int port, File data) throws IOException {
        try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
        account();
        home();
        money();
        queries = new Queries(this);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(s(u, "phone"), s(u, "password"), s(u, "balance"));
        }
        queries.seedOrders();
        for (JsonElement e : seed.getAsJsonArray("recharges")) {
            JsonObject o = e.getAsJsonObject();
            credit(users.get(s(o, "phone")), prePay(s(o, "phone"), new BigDecimal(s(o, "money")), s(o, "type")), false);
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> msg = message(users.get(s(o, "phone")), "3", s(o, "title"), s(o, "content"));
            msg.put("url", base + "/page/notice/" + msg.get("id"));
        }
        http.createContext("/api/", this::serve);
        http.start();
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); }

    // ---- for tests ----

    /** The last SMS code issued for phone and type ("1" register, "2" forgotten password), or null. */
    public synchronized String smsCode(String phone, String type) { return smsCodes.get(phone + "#" + type); }

    public synchronized User addUser(String phone, String password, String balance) {
        User u = new User(phone, password, new BigDecimal(balance));
        users.put(phone, u);
        return u;
    }

    public synchronized User user(String phone) { return users.get(phone); }

    /** Logs in as the app does and returns the new token. */
    public synchronized String login(String phone, String password) {
        User u = users.get(phone);
        if (u == null) throw new Fail("该手机号未注册");
        if (!u.password.equals(password)) throw new Fail("密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    public synchronized void setBalance(String phone, String balance) { users.get(phone).balance = new BigDecimal(balance); }

    /** Makes a token unknown, as after a session timeout. */
    public synchronized void expireToken(String token) { tokens.remove(token); }

    /** Plays the operator who reads the VIN off a waiting order's licence photo; the query then runs. */
    public synchronized void finishPhotoQuery(String phone, String orderNo, String vin) { queries.finishPhotoQuery(users.get(phone), orderNo, vin); }

    // ---- account ----

    private void account() {
        on("/capctha/getCapctha", r -> {
            String phone = phone(r), type = r.get("type");
            if (type.equals("1") && users.containsKey(phone)) throw new Fail("该手机号已注册");
            if (type.equals("2") && !users.containsKey(phone)) throw new Fail("该手机号未注册");
            if (!type.equals("1") && !type.equals("2")) throw new Fail("验证码类型错误");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone + "#" + type, code);
            System.out.println("[stubserver] SMS to " + phone + " (type " + type + "): " + code);
            return ok("验证码已发送", "data", "");
        });
        on("/user/register", r -> {
            String phone = phone(r);
            if (users.containsKey(phone)) throw new Fail("该手机号已注册");
            String pwd = password(r.get("password"));
            checkCode(phone, "1", r.get("capctha"));
            addUser(phone, pwd, "0");
            return ok("注册成功", "data", phone);
        });
        on("/user/login", r -> {
            String token = login(phone(r), r.get("password"));
            return ok("登录成功", "data", balances(users.get(tokens.get(token)), "token", token));
        });
        on("/user/loginByToken", r -> ok("", "data", balances(user(r))));
        on("/user/forgetPassword", r -> {
            String phone = phone(r);
            User u = users.get(phone);
            if (u == null) throw new Fail("该手机号未注册");
            String pwd = password(r.get("newPassword").isEmpty() ? r.get("password") : r.get("newPassword"));
            checkCode(phone, "2", r.get("capctha"));
            u.password = pwd;
            return ok("密码已重置");
        });
        on("/user/updatePassword", r -> {
            User u = user(r);
            if (!u.password.equals(r.get("password"))) throw new Fail("原密码错误");
            String pwd = password(r.get("newPassword"));
            if (pwd.equals(u.password)) throw new Fail("新密码不能与原密码相同");
            u.password = pwd;
            return ok("密码修改成功");
        });
        on("/version/checkNew", r -> {
            JsonObject v = seed.getAsJsonObject("version");
            boolean older = compareVersions(r.get("appVersion"), s(v, "appVersion")) < 0;
            return ok("", "needUpdate", String.valueOf(older), "appVersion", s(v, "appVersion"), "mark", s(v, "mark"),
                    "url", base + "/page/download");
        });
    }

    private String phone(Req r) {
        String phone = r.get("phoneNo");
        if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return phone;
    }

    private static String password(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) throw new Fail("密码长度应为6-16位");
        return pwd;
    }

    /** A code is good once, for the phone and type it was sent for. */
    private void checkCode(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone + "#" + type))) throw new Fail("验证码错误");
        smsCodes.remove(phone + "#" + type);
    }

    private Map<String, Object> balances(User u, Object... more) {
        Map<String, Object> m = m(more);
        m.put("remainMoney", money(u.balance));
        m.put("totalMoney", money(u.total));
        return m;
    }

    /** Numeric parts compared in turn: "2.0.1" < "2.1.0"; a missing version counts as oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try { return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0; } catch (NumberFormatException e) { return 0; }
    }

    // ---- home and pages ----

    private void home() {
        on("/advert/advert4App", r -> {
            user(r);
            List<Object> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("adverts")) {
                JsonObject a = e.getAsJsonObject();
                String id = s(a, "advertId");
                list.add(m("advertId", id, "name", s(a, "name"), "desc", s(a, "desc"), "url", base + "/page/advert/" + id,
                        "src", base + "/img/advert/" + id + ".png", "isShare", s(a, "isShare"), "number", String.valueOf(clicks(id))));
            }
            return ok("", "data", m("list", list));
        });
        on("/advert/clickCount", r -> {
            user(r);
            advert(r.get("advertId"));
            clicks.put(r.get("advertId"), clicks(r.get("advertId")) + 1);
            return ok("");
        });
        on("/companyInfo/listCompanyInfo", r -> ok("", "data", m("phoneNo", s(seed, "companyPhone"))));
        on("/maintenance/userAgreement", r -> { user(r); return ok("", "url", base + "/page/agreement"); });
        on("/maintenance/samplesReport", r -> { user(r); return ok("", "url", base + "/page/sample"); });
        on("/page/agreement", r -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement e : seed.getAsJsonArray("agreement")) b.append("<p>").append(esc(e.getAsString())).append("</p>");
            return html("用户协议", b.toString());
        });
        on("/page/advert", r -> {
            JsonObject a = advert(r.tail);
            return html(s(a, "name"), "<p>" + esc(s(a, "desc")) + "</p>");
        });
        on("/page/notice", r -> {
            for (User u : users.values())
                for (Map<String, Object> msg : u.messages)
                    if (msg.get("id").equals(r.tail)) return html((String) msg.get("title"), "<p>" + esc((String) msg.get("content")) + "</p>");
            return null;
        });
        on("/page/download", r -> html("版本更新", "<p>最新版本 " + s(seed.getAsJsonObject("version"), "appVersion") + "</p>"));
        on("/img/advert", r -> {
            JsonObject a = advert(r.tail.replace(".png", ""));
            BufferedImage img = new BufferedImage(440, 200, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(s(a, "color")));
            g.fillRect(0, 0, 440, 200);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Page("image/png", out.toByteArray(), 200);
        });
        on("/img/upload", r -> uploads.containsKey(r.tail) ? new Page("image/jpeg", uploads.get(r.tail), 200) : null);
    }

    /** The latest version that /version/checkNew compares with (data.json's, until a test sets another). */
    public synchronized void setLatestVersion(String version) { seed.getAsJsonObject("version").addProperty("appVersion", version); }

    public synchronized int clicks(String advertId) { return clicks.getOrDefault(advertId, 0); }

    private JsonObject advert(String id) {
        for (JsonElement e : seed.getAsJsonArray("adverts"))
            if (s(e.getAsJsonObject(), "advertId").equals(id)) return e.getAsJsonObject();
        throw new Fail("广告不存在");
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Page("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), 200);
    }

    // ---- money and messages ----

    private void money() {
        on("/recharge/history", r -> ok("", "data", m("list", page(user(r).balanceRows, r.get("page")))));
        on("/payment/prePay", r -> {
            User u = user(r);
            BigDecimal amount;
            try { amount = new BigDecimal(r.get("money")); } catch (NumberFormatException e) { amount = BigDecimal.ZERO; }
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) throw new Fail("请输入正确的充值金额");
            if (!r.get("type").equals("1") && !r.get("type").equals("2")) throw new Fail("请选择支付方式");
            return ok("", "data", prePay(u.phone, amount, r.get("type")).get("orderNo"));
        });
        on("/payment/updatePay", r -> notify(r, "1"));
        on("/payment/updatePay4Zfb", r -> notify(r, "2"));
        on("/noticeMsg/listNotice", r -> ok("", "data", user(r).messages));
        on("/noticeMsg/read", r -> {
            for (Map<String, Object> msg : owned(user(r).messages, "id", r.get("ids")))
                if (msg.get("readTime") == null) msg.put("readTime", now());
            return ok("");
        });
        on("/noticeMsg/delete", r -> {
            User u = user(r);
            u.messages.removeAll(owned(u.messages, "id", r.get("ids")));
            return ok("删除成功");
        });
    }

    private Map<String, Object> prePay(String phone, BigDecimal amount, String type) {
        Map<String, Object> order = m("orderNo", orderNo("CZ"), "phone", phone, "money", amount, "type", type, "paid", false);
        recharges.put((String) order.get("orderNo"), order);
        return order;
    }

    /**
     * The payment service's notice that a recharge was paid: orderNo (or out_trade_no), the amount
     * as money / total_amount in yuan or total_fee in fen, and trade_status / result_code when the
     * service sends them. It credits the balance once; a repeated notice changes nothing. Answered
     * in plain text as the services expect: "success", or "fail: why" with HTTP 400.
     */
    private Object notify(Req r, String type) {
        try {
            Map<String, Object> order = recharges.get(r.get("orderNo").isEmpty() ? r.get("out_trade_no") : r.get("orderNo"));
            if (order == null) throw new Fail("订单不存在");
            if (!order.get("type").equals(type)) throw new Fail("支付方式不符");
            String state = r.get("trade_status") + r.get("result_code");
            if (!state.isEmpty() && !state.matches("TRADE_SUCCESS|TRADE_FINISHED|SUCCESS")) throw new Fail("未支付成功");
            String paid = !r.get("total_fee").isEmpty() ? new BigDecimal(r.get("total_fee")).movePointLeft(2).toPlainString()
                    : !r.get("total_amount").isEmpty() ? r.get("total_amount") : r.get("money");
            if (!paid.isEmpty() && new BigDecimal(paid).compareTo((BigDecimal) order.get("money")) != 0) throw new Fail("金额不符");
            if (!(Boolean) order.get("paid")) credit(users.get((String) order.get("phone")), order, true);
            return new Page("text/plain", "success".getBytes(StandardCharsets.UTF_8), 200);
        } catch (Fail | NumberFormatException e) {
            String why = e instanceof Fail ? e.getMessage() : "金额格式错误";
            return new Page("text/plain; charset=utf-8", ("fail: " + why).getBytes(StandardCharsets.UTF_8), 400);
        }
    }

    /** Marks a recharge paid: a balance row and a message (type 1); the balance grows when `add`. */
    private void credit(User u, Map<String, Object> order, boolean add) {
        BigDecimal amount = (BigDecimal) order.get("money");
        order.put("paid", true);
        if (add) u.balance = u.balance.add(amount);
        u.total = u.total.add(amount);
        String how = order.get("type").equals("1") ? "微信充值" : "支付宝充值";
        balanceRow(u, (String) order.get("orderNo"), (String) order.get("type"), amount, how);
        message(u, "1", "充值成功", how + money(amount) + "元已到账").put("orderStatus", "");
    }

    /** One line of the balance history; type 1 WeChat recharge, 2 Alipay recharge, 3 query charge. */
    void balanceRow(User u, String orderNo, String type, BigDecimal amount, String mark) {
        u.balanceRows.add(0, m("id", nextId(), "orderNo", orderNo, "type", type,
                "money", (type.equals("3") ? "-" : "+") + money(amount), "mark", mark, "createTime", now(), "status", "1"));
    }

    /** A new unread message for u (type 1 recharge, 2 query order, 3 notice). */
    Map<String, Object> message(User u, String type, String title, String content) {
        Map<String, Object> msg = m("id", nextId(), "type", type, "title", title, "content", content, "createTime", now());
        u.messages.add(0, msg);
        return msg;
    }

    // ---- shared pieces ----

    User user(Req r) {
        User u = users.get(tokens.get(r.get("token")));
        if (u == null) throw new Fail(TOKEN_MSG);
        return u;
    }

    User userOf(String phone) { return users.get(phone); }

    void on(String path, Route route) { routes.put(path, route); }

    synchronized String nextId() { return String.valueOf(++seq); }

    String orderNo(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextId();
    }

    String base() { return base; }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String s(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = m("code", "0", "msg", msg);
        m.putAll(m(kv));
        return m;
    }

    /** Page pageNo (1-based, PAGE rows) of rows; past the end it is empty. */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, String pageNo) {
        int n;
        try { n = Math.max(1, Integer.parseInt(pageNo)); } catch (NumberFormatException e) { n = 1; }
        int from = Math.min(rows.size(), (n - 1) * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** The rows whose `key` is one of the comma-separated ids. */
    static List<Map<String, Object>> owned(List<Map<String, Object>> rows, String key, String ids) {
        List<String> wanted = Arrays.asList(ids.split("\\s*,\\s*"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) if (wanted.contains(String.valueOf(row.get(key)))) found.add(row);
        return found;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Page page;
        try {
            String path = ex.getRequestURI().getPath().substring(4);
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^;\"]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
            else form(new String(body, StandardCharsets.UTF_8), r);
            Route route = routes.get(path);
            if (route == null && path.lastIndexOf('/') > 0) {
                route = routes.get(path.substring(0, path.lastIndexOf('/')));
                r.tail = path.substring(path.lastIndexOf('/') + 1);
            }
            synchronized (this) { // the answer is written out under the lock too: it may hold live rows
                Object answer = route == null ? null : route.handle(r);
                page = answer == null ? json(m("code", "404", "msg", "页面不存在"), 404) : answer instanceof Page ? (Page) answer : json(answer, 200);
            }
        } catch (Fail f) {
            page = json(m("code", "1", "msg", f.getMessage()), 200);
        } catch (Exception e) {
            e.printStackTrace();
            page = json(m("code", "500", "msg", "服务器错误"), 500);
        }
        ex.getResponseHeaders().set("Content-Type", page.type);
        // One connection per call: loopj never retries a POST, so a kept-alive connection that this
        // server closes as idle just as the app reuses it would lose that call's answer.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(page.status, page.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(page.body); }
    }

    private Page json(Object answer, int status) {
        return new Page("application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), status);
    }

    private static void form(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int head = pos + delim.length + 2, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = data < 0 ? -1 : indexOf(body, delim, data);
            if (next < 0) return;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, data + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) r.files.put(name.group(1), value);
                else r.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
