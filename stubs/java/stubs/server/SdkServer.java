// Stand-in for the SDK's account and pay server, the "https://<host>.example/apiv3/..." hosts
// that can't be reached here. It runs on loopback (see Loopback), checks each request's sign
// with the app key, keeps accounts, child accounts, tokens, SMS codes, orders and role reports
// in memory, and answers with the fields the app's callbacks read.
// Payment is a billing service: orders stay unpaid ("paystatus" "0"); nothing here marks one
// paid, only test code may change an entry of `orders`.
// One server per class loader: start() is idempotent. A second class loader (e.g. another
// Robolectric sandbox) starting it gets a fresh server that takes over the JVM settings.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {
    public static final String APP_KEY = "demo_app_key_8d2f";
    public static final String[] HOSTS = {"api.example", "api.gamehost.example", "api.sdk.example",
            "appsdk.example", "appsdk.gamesdk.example", "sdk.example"};
    public static final long MAIN_TOKEN_SECONDS = 7 * 24 * 3600;
    public static final long CHILD_TOKEN_SECONDS = 24 * 3600;
    public static final long SMS_CODE_SECONDS = 300;
    public static final List<String> EVENTS = List.of("createrole", "roleup", "enter");

    private static SdkServer instance;

    /** Starts the server and installs the JVM settings once per class loader; returns it. */
    public static synchronized SdkServer start() {
        if (instance == null) {
            try {
                SdkServer server = new SdkServer();
                server.loopback = new Loopback(HOSTS, server::handle);
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("SdkServer could not start", e);
            }
        }
        return instance;
    }

    public static final class Account {
        public String userid, username, password, nickname;
        public String phone = "", realName = "", idCard = "";
        public boolean pwdChanged;
        public final List<Child> children = new ArrayList<>();
    }

    public static final class Child {
        public String userid, username, nickname, remark = "", channelid = "", status = "1";
        public Account owner;
    }

    public static final class Token {
        public String token, loginType;
        public Account account;
        public Child child;          // null for a main-account token
        public long expiresAt;       // unix seconds
    }

    /** The init flags; tests may change them before the app's init request. */
    public final JSONObject config = new JSONObject();
    /** Every request received, in order: {"host", "path", "params": {...}}. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Every accepted role report: {"event", "userid", "roleid", ..., "time"}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Orders by order_sn. Only test code may flip "paystatus" to "1" (and set "type"). */
    public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Token> tokens = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String[]> smsCodes = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100001;
    private int nextOrder = 1;
    private Loopback loopback;

    private SdkServer() throws JSONException {
        config.put("constRealName", false).put("fastRegister", true).put("float", true)
                .put("preventMystery", false).put("realName", false).put("androidPayReal", false)
                .put("third_wechat_appid", "");
    }

    /** The SMS code last sent to phone for type ("smslogin2", "reset") and not yet used, or null. */
    public synchronized String smsCode(String phone, String type) {
        String[] c = smsCodes.get(phone + "|" + type);
        return c == null || Long.parseLong(c[1]) <= now() ? null : c[0];
    }

    /** The params of the last request whose path ends with pathEnd, or null. */
    public JSONObject lastRequest(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject r = requests.get(i);
            if (r.optString("path").endsWith(pathEnd)) {
                return r.optJSONObject("params");
            }
        }
        return null;
    }

    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(new String(Loopback.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject record = new JSONObject();
            record.put("host", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
            record.put("path", path);
            record.put("params", new JSONObject(params));
            requests.add(record);
            JSONObject reply;
            try {
                synchronized (this) {
                    reply = answer(path, params);
                }
            } catch (Refusal r) {
                reply = new JSONObject().put("code", r.code).put("message", r.getMessage());
            }
            send(ex, "application/json; charset=utf-8", asciiJson(reply.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8", "{\"code\":1500,\"message\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Escapes non-ASCII as \\uXXXX, so the client's default charset cannot garble the body. */
    static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /** Form pairs, URL-decoded as UTF-8; pieces with an empty name (from "&&") are skipped. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String piece : body.split("&")) {
            int eq = piece.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? piece : piece.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
        return params;
    }

    /** Lowercase hex MD5 of "k1=v1&...&kn=vn&key=APP_KEY" over the sorted params except sign. */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(APP_KEY);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- API

    JSONObject answer(String path, Map<String, String> p) throws Refusal, JSONException {
        refuseIf(!sign(p).equals(p.get("sign")), 1001, "签名错误");
        String eventPrefix = "/apiv3/app/report/event/";
        if (path.startsWith(eventPrefix)) {
            return reportEvent(path.substring(eventPrefix.length()), p);
        }
        switch (path) {
            case "/apiv3/app/init":
                return ok("初始化成功", new JSONObject(config.toString()));
            case "/apiv3/app/policy":
                return ok("获取成功", new JSONObject()
                        .put("user_agreement", "用户协议：使用本游戏服务即表示您同意遵守本协议的全部条款。")
                        .put("privace_agreement", "隐私政策：我们仅为提供服务收集必要信息，不会向第三方出售。"));
            case "/apiv3/user/quickReg":
                return ok("获取成功", freeUsername() + "|" + randomText("abcdefghjkmnpqrstuvwxyz23456789", 8));
            case "/apiv3/user/Reg": {
                String username = need(p, "username");
                String password = need(p, "password");
                refuseIf(!username.matches("[A-Za-z0-9_]{4,20}"), 1007, "账号须为4-20位字母、数字或下划线");
                checkPassword(password);
                refuseIf(accounts.containsKey(username), 1006, "账号已存在");
                Account a = register(username, password, "", opt(p, "channelid"));
                return ok("注册成功", new JSONObject().put("userid", a.userid).put("username", a.username)
                        .put("nickname", a.nickname));
            }
            case "/apiv3/app/login/pwdtoken": {
                String name = need(p, "username");
                Account a = accounts.get(name);
                if (a == null) {
                    a = byPhone(name);
                }
                refuseIf(a == null || !a.password.equals(need(p, "password")), 1005, "账号或密码错误");
                return ok("登录成功", loginData(a, issue(a, null, "account", MAIN_TOKEN_SECONDS)));
            }
            case "/apiv3/app/user/sendCode": {
                String phone = phone(p);
                String type = need(p, "type");
                refuseIf(type.equals("reset") && byPhone(phone) == null, 1007, "该手机号未绑定账号");
                String code = randomText("0123456789", 6);
                smsCodes.put(phone + "|" + type, new String[] {code, String.valueOf(now() + SMS_CODE_SECONDS)});
                // The code is printed to standard output rather than texted to the phone, as an
                // SMS gateway would do. Tests read it back with smsCode, and useCode accepts it
                // once, within SMS_CODE_SECONDS.
                System.out.println("[SMS to " + phone + "] 【游戏SDK】您的验证码是" + code + "，"
                        + (SMS_CODE_SECONDS / 60) + "分钟内有效，请勿泄露。(" + type + ")");
                return ok("验证码已发送", new JSONObject());
            }
            case "/apiv3/login/smsAutoToken": {
                String phone = phone(p);
                useCode(phone, "smslogin2", need(p, "code"));
                Account a = byPhone(phone);
                int regFlag = 0;
                if (a == null) {
                    String username = accounts.containsKey(phone) ? "m" + phone : phone;
                    a = register(username, randomText("abcdefghjkmnpqrstuvwxyz23456789", 10), phone, opt(p, "channelid"));
                    regFlag = 1;
                }
                JSONObject reply = ok("登录成功", loginData(a, issue(a, null, "phone", MAIN_TOKEN_SECONDS)).put("regFlag", regFlag));
                return reply.put("regFlag", regFlag);
            }
            case "/apiv3/user/telChgPwd": {
                String phone = phone(p);
                String password = need(p, "password");
                checkPassword(password);
                Account a = byPhone(phone);
                refuseIf(a == null, 1007, "该手机号未绑定账号");
                useCode(phone, "reset", need(p, "code"));
                a.password = password;
                a.pwdChanged = true;
                synchronized (tokens) {
                    tokens.values().removeIf(t -> t.account == a);
                }
                return ok("密码修改成功", new JSONObject().put("username", a.username));
            }
            case "/apiv3/login/token": {
                Token old = token(p, false);
                return ok("登录成功", loginData(old.account, issue(old.account, null, old.loginType, MAIN_TOKEN_SECONDS)));
            }
            case "/apiv3/user/info": {
                Account a = token(p, false).account;
                refuseIf(!a.username.equals(need(p, "username")), 1004, "登录信息不符，请重新登录");
                return ok("获取成功", userInfo(a));
            }
            case "/apiv3/user/smallList": {
                Account a = token(p, false).account;
                refuseIf(!a.username.equals(need(p, "username")), 1004, "登录信息不符，请重新登录");
                JSONArray list = new JSONArray();
                for (Child c : a.children) {
                    list.put(new JSONObject().put("userid", c.userid).put("channelid", c.channelid)
                            .put("nickname", c.nickname).put("remark", c.remark).put("status", c.status));
                }
                return ok("获取成功", new JSONObject().put("number", list).put("count", list.length()));
            }
            case "/apiv3/login/smallToken": {
                Token main = token(p, false);
                Child c = child(main.account, need(p, "userid"));
                Token t = issue(main.account, c, main.loginType, CHILD_TOKEN_SECONDS);
                return ok("登录成功", new JSONObject().put("userid", c.userid).put("username", c.username)
                        .put("nickname", c.remark.isEmpty() ? c.nickname : c.remark).put("access_token", t.token)
                        .put("expires", (int) (t.expiresAt - now())).put("logintype", t.loginType));
            }
            case "/apiv3/user/smallReg": {
                Account a = token(p, false).account;
                String remark = need(p, "remark").trim();
                refuseIf(a.children.size() >= 10, 1007, "小号数量已达上限");
                Child c = addChild(a, remark, opt(p, "channelid"));
                return ok("创建成功", new JSONObject().put("userid", c.userid).put("nickname", c.nickname)
                        .put("remark", c.remark));
            }
            case "/apiv3/user/remark": {
                Account a = token(p, false).account;
                Child c = child(a, need(p, "userid"));
                c.remark = need(p, "remark").trim();
                return ok("修改成功", new JSONObject().put("userid", c.userid).put("remark", c.remark));
            }
            case "/apiv3/user/realname":
                return realName(p);
            case "/apiv3/app/order/getUrl":
                return orderUrl(p);
            case "/apiv3/app/order/status": {
                JSONObject order = orders.get(need(p, "order_sn"));
                refuseIf(order == null, 1009, "订单不存在");
                Token t = token(p, true);
                refuseIf(!t.account.username.equals(order.getString("username")), 1009, "订单不存在");
                JSONObject data = new JSONObject();
                for (String key : new String[] {"order_sn", "orderid", "paystatus", "type", "productname", "amount"}) {
                    data.put(key, order.get(key));
                }
                return ok("获取成功", data);
            }
            default:
                throw new Refusal(1404, "接口不存在：" + path);
        }
    }

    static JSONObject ok(String message, Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message).put("data", data);
    }

    static void refuseIf(boolean refused, int code, String message) throws Refusal {
        if (refused) {
            throw new Refusal(code, message);
        }
    }

    static String need(Map<String, String> p, String name) throws Refusal {
        String v = p.get(name);
        refuseIf(v == null || v.trim().isEmpty(), 1002, "缺少参数：" + name);
        return v;
    }

    static String opt(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String freeUsername() {
        String name;
        do {
            name = "sl" + randomText("0123456789", 7);
        } while (accounts.containsKey(name));
        return name;
    }

    static void checkPassword(String password) throws Refusal {
        refuseIf(password.length() < 6 || password.length() > 20, 1007, "密码须为6-20位");
    }

    static String phone(Map<String, String> p) throws Refusal {
        String phone = need(p, "phonenumber");
        refuseIf(!phone.matches("1\\d{10}"), 1007, "请输入正确的11位手机号");
        return phone;
    }

    void useCode(String phone, String type, String code) throws Refusal {
        String[] c = smsCodes.get(phone + "|" + type);
        refuseIf(c == null || Long.parseLong(c[1]) <= now() || !c[0].equals(code), 1008, "验证码错误或已过期");
        smsCodes.remove(phone + "|" + type);
    }

    Account byPhone(String phone) {
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                    return a;
                }
            }
        }
        return null;
    }

    Account register(String username, String password, String phone, String channelid) {
        Account a = new Account();
        a.userid = String.valueOf(nextId++);
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.nickname = phone.isEmpty() ? username : phone.substring(0, 3) + "****" + phone.substring(7);
        accounts.put(username, a);
        addChild(a, "", channelid);
        return a;
    }

    Child addChild(Account a, String remark, String channelid) {
        Child c = new Child();
        c.userid = String.valueOf(nextId++);
        c.username = "c" + c.userid;
        c.nickname = "小号" + (a.children.size() + 1);
        c.remark = remark;
        c.channelid = channelid;
        c.owner = a;
        a.children.add(c);
        return c;
    }

    static Child child(Account a, String userid) throws Refusal {
        for (Child c : a.children) {
            if (c.userid.equals(userid)) {
                return c;
            }
        }
        throw new Refusal(1010, "小号不存在");
    }

    Token issue(Account a, Child c, String loginType, long seconds) {
        Token t = new Token();
        t.token = randomText("0123456789abcdef", 32);
        t.account = a;
        t.child = c;
        t.loginType = loginType;
        t.expiresAt = now() + seconds;
        tokens.put(t.token, t);
        return t;
    }

    /** The valid token in "access_token": a main-account one, or also a child one if allowed. */
    Token token(Map<String, String> p, boolean childAllowed) throws Refusal {
        Token t = tokens.get(need(p, "access_token"));
        refuseIf(t == null || t.expiresAt <= now() || (t.child != null && !childAllowed), 1004, "登录已失效，请重新登录");
        return t;
    }

    static JSONObject loginData(Account a, Token t) throws JSONException {
        return new JSONObject().put("username", a.username).put("userid", a.userid).put("nickname", a.nickname)
                .put("access_token", t.token).put("expires", t.expiresAt - now());
    }

    JSONObject userInfo(Account a) throws JSONException {
        boolean real = !a.idCard.isEmpty();
        int allow = 0;
        String hours = "";
        if (real) {
            LocalDate birth = LocalDate.parse(a.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (!birth.plusYears(18).isAfter(LocalDate.now())) {
                allow = 1;
                hours = "0-23";
            } else {
                // Minors: 20:00-21:00 on Friday, Saturday and Sunday only.
                DayOfWeek day = LocalDate.now().getDayOfWeek();
                allow = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 1 : 0;
                hours = "20-20";
            }
        }
        return new JSONObject().put("userid", a.userid).put("username", a.username).put("nickname", a.nickname)
                .put("smallNum", a.children.size()).put("phonenumber", a.phone)
                .put("is_real", real ? 1 : 0).put("is_change_pwd", a.pwdChanged ? 1 : 0)
                .put("is_bind_phone", a.phone.isEmpty() ? 0 : 1).put("isAllowEnterGame", allow)
                .put("timeQuantum", hours).put("time", String.valueOf(now()))
                .put("idname", real ? a.realName.charAt(0) + "*".repeat(a.realName.length() - 1) : "")
                .put("idcard", real ? a.idCard.substring(0, 6) + "********" + a.idCard.substring(14) : "");
    }

    JSONObject realName(Map<String, String> p) throws Refusal, JSONException {
        Account a = token(p, false).account;
        refuseIf(!a.userid.equals(need(p, "userid")), 1004, "登录信息不符，请重新登录");
        refuseIf(!a.idCard.isEmpty(), 1011, "该账号已实名认证");
        String name = need(p, "cardname").trim();
        String id = need(p, "idcard").trim().toUpperCase();
        refuseIf(name.length() < 2 || name.length() > 20, 1011, "请输入真实姓名");
        refuseIf(!plausibleId(id), 1011, "身份证号码不正确");
        a.realName = name;
        a.idCard = id;
        return ok("实名认证成功", new JSONObject().put("is_real", 1).put("userid", a.userid));
    }

    /** 18 characters, a real past birth date (yyyyMMdd from position 7) and the ISO 7064 check. */
    static boolean plausibleId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    JSONObject reportEvent(String event, Map<String, String> p) throws Refusal, JSONException {
        refuseIf(!EVENTS.contains(event), 1007, "未知事件：" + event);
        String userid = need(p, "userid");
        Child found = null;
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                for (Child c : a.children) {
                    if (c.userid.equals(userid)) {
                        found = c;
                    }
                }
            }
        }
        refuseIf(found == null, 1010, "小号不存在");
        JSONObject report = new JSONObject().put("event", event).put("userid", userid)
                .put("username", found.username).put("time", now());
        for (String key : new String[] {"roleid", "rolename", "rolelevel", "viplevel", "serverid", "servername"}) {
            report.put(key, opt(p, key));
        }
        reports.add(report);
        return ok("上报成功", new JSONObject().put("event", event));
    }

    JSONObject orderUrl(Map<String, String> p) throws Refusal, JSONException {
        Token t = token(p, true);
        refuseIf(t.child == null || !t.child.userid.equals(need(p, "userid")), 1004, "小号登录已失效，请重新登录");
        int cents;
        try {
            cents = new BigDecimal(need(p, "amount").trim()).movePointRight(2).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Refusal(1007, "金额不正确");
        }
        refuseIf(cents <= 0, 1007, "金额不正确");
        String sn = "SL" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        JSONObject order = new JSONObject().put("order_sn", sn).put("userid", t.child.userid)
                .put("username", t.account.username).put("amount", cents).put("paystatus", "0").put("type", 0)
                .put("created", now());
        for (String key : new String[] {"orderid", "productid", "productname", "roleid", "rolename", "serverid",
                "servername", "orderext", "notifyurl", "os"}) {
            order.put(key, opt(p, key));
        }
        orders.put(sn, order);
        // No cashier page is served here. A request for this URL goes through answer, and its
        // missing sign gets a 1001 refusal.
        return ok("下单成功", new JSONObject().put("order_sn", sn)
                .put("uhandle", "https://appsdk.gamesdk.example/pay/cashier?order_sn=" + sn));
    }
}
