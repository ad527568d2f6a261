// Stand-in for the app's backend (not available here): an in-memory HTTP server speaking the CommonApiService contract.
package com.dravetix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every call is POST /&lt;methodName&gt; with a JSON body; every reply is HTTP 200 with
 * {"code":0,"message":"...","data":...}. All state is in {@link State}; all calls run under one lock.
 */
public class StubServer {
    static final String TOKEN_INVALID = "登录失效，请重新登录";
    private static final Set<String> OPEN = Set.of("login", "register", "sendSmsCode");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private State st = new State();

    /** A failed call: the code and Chinese message the app shows. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public StubServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        String p = System.getProperty("stub.port", System.getenv("STUB_PORT"));
        StubServer s = new StubServer(p == null || p.isEmpty() ? 18080 : Integer.parseInt(p.trim()));
        s.start();
        System.out.println("StubServer listening on port " + s.port);
        Thread.currentThread().join();
    }

    public synchronized void start() {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    // ---------------------------------------------------------------- test-only helpers (no route)

    /** Clears all state; keeps running. */
    public synchronized void reset() {
        st = new State();
    }

    /** The last SMS code kept for the phone, or null. */
    public synchronized String smsCode(String phone) {
        return st.smsCodes.get(phone);
    }

    /** Marks the order PAID and grants its owner LOCATION until now + the product's days (extending an unexpired one). */
    public synchronized void markOrderPaid(String orderNo) {
        // No route reaches this, so an order turns PAID only through this helper or
        // setOrderStatus. A payment channel's answer never changes an order here.
        State.Order o = order(orderNo);
        if ("PAID".equals(o.status)) return;
        o.status = "PAID";
        State.User u = st.users.get(o.owner);
        if (u == null) return;
        long now = now();
        long base = u.locationExpire != null && u.locationExpire > now ? u.locationExpire : now;
        u.locationExpire = base + State.product(o.productId).days * 86_400_000L;
    }

    /** Sets PENDING, PAID (same as markOrderPaid), REFUNDED or CLOSED. */
    public synchronized void setOrderStatus(String orderNo, String status) {
        if ("PAID".equals(status)) {
            markOrderPaid(orderNo);
            return;
        }
        if (!Set.of("PENDING", "REFUNDED", "CLOSED").contains(status))
            throw new IllegalArgumentException("bad status " + status);
        order(orderNo).status = status;
    }

    /** The user's pushes in order, each {type, json}; types: friend_request, friend_request_result, sharing_location, location_request, location_reply. */
    public synchronized List<String[]> outbox(String userName) {
        List<String[]> out = new ArrayList<>();
        for (String[] p : st.outbox.getOrDefault(userName, List.of())) out.add(p.clone());
        return out;
    }

    public synchronized void clearOutbox(String userName) {
        st.outbox.remove(userName);
    }

    public synchronized void clearAllOutboxes() {
        st.outbox.clear();
    }

    public synchronized void setFreeCities(String... cities) {
        st.freeCities = new HashSet<>(Arrays.asList(cities));
    }

    /** Sets a key of the config map sent with later logins; null value removes it. */
    public synchronized void setConfig(String key, String value) {
        if (value == null) st.config.remove(key);
        else st.config.put(key, value);
    }

    /** Fixes the server clock at the given millis (location times, feature expiry); null = real clock. */
    public synchronized void setTime(Long millis) {
        st.fixedTime = millis;
    }

    private State.Order order(String orderNo) {
        State.Order o = st.orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        return o;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) throw new Fail(405, "请求方式错误");
            JsonObject in;
            try {
                JsonElement e = body.isBlank() ? null : JsonParser.parseString(body);
                in = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "请求格式错误");
            }
            synchronized (this) {
                String me = null;
                if (!OPEN.contains(route)) {
                    me = st.tokens.get(ex.getRequestHeaders().getFirst("token"));
                    if (me == null || !st.users.containsKey(me)) throw new Fail(401, TOKEN_INVALID);
                }
                reply = ok(call(route, in, me));
            }
        } catch (Fail f) {
            reply = reply(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            reply = reply(500, "服务器错误", null);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject ok(Object data) {
        return reply(0, "成功", gson.toJsonTree(data));
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("data", data);
        return r;
    }

    private long now() {
        return st.fixedTime != null ? st.fixedTime : System.currentTimeMillis();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    // ---------------------------------------------------------------- routes

    private Object call(String route, JsonObject in, String me) {
        switch (route) {
            case "sendSmsCode": return sendSmsCode(str(in, "phone"));
            case "register": return register(str(in, "userName"), str(in, "password"), str(in, "smsCode"));
            case "login": return login(str(in, "userName"), str(in, "password"));
            case "deleteUserBySelf": return deleteUserBySelf(me, str(in, "userName"));
            case "userFeatures": return features(st.users.get(me));
            case "requestFriend": return requestFriend(me, str(in, "otherUserName"));
            case "requestFriendList": return requestFriendList(me, (int) num(in, "pageIndex"));
            case "processRequestFriend": return processRequestFriend(me, num(in, "requestId"), bool(in, "accept"));
            case "friendList": return friendList(me, (int) num(in, "pageIndex"));
            case "queryIsFriend": return queryIsFriend(me, str(in, "otherUserName"));
            case "deleteFriend": friendOf(me, str(in, "otherUserName")); st.users.get(me).friends.remove(str(in, "otherUserName")); return null;
            case "updateFriendRemark": friendOf(me, str(in, "otherUserName")); st.users.get(me).friends.put(str(in, "otherUserName"), str(in, "friendRemark")); return null;
            case "isUserLocationShared": return user(str(in, "userName")).share;
            case "setShareMyLocation": return setShare(me, bool(in, "share"));
            case "addLocation": return addLocation(me, in);
            case "lastLocation": {
                List<Map<String, Object>> locs = locationsFor(me, str(in, "otherUserName"));
                return locs.isEmpty() ? null : locs.get(locs.size() - 1);
            }
            case "queryLocationHistory": return history(me, str(in, "day"), str(in, "otherUserName"));
            case "isCityFree": return st.freeCities.contains(str(in, "city"));
            case "requestLocation": return requestLocation(me, str(in, "otherUserName"));
            case "replyLocationRequest": return replyLocation(me, str(in, "otherUserName"), str(in, "requestCode"), bool(in, "agree"));
            case "products": return products();
            case "createOrder": return createOrder(me, num(in, "productId"), str(in, "payType"), str(in, "phone"));
            case "orderStatus": {
                State.Order o = st.orders.get(str(in, "orderNo"));
                if (o == null || !o.owner.equals(me)) throw new Fail(1, "订单不存在");
                return orderVO(o);
            }
            default: throw new Fail(404, "接口不存在");
        }
    }

    private Object sendSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        // The code is only kept in memory, where smsCode() reads it. Unlike a real SMS code
        // service, no text message goes to the phone.
        st.smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return null;
    }

    private Object register(String name, String password, String smsCode) {
        if (name == null || !name.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        if (password == null || !password.matches("[A-Za-z0-9]{6,16}")) throw new Fail(1, "密码须为6-16位字母或数字");
        if (st.users.containsKey(name)) throw new Fail(1, "该账号已注册");
        if (smsCode != null && !smsCode.equals(st.smsCodes.get(name))) throw new Fail(1, "验证码错误");
        State.User u = new State.User();
        u.password = password;
        st.users.put(name, u);
        return null;
    }

    private Object login(String name, String password) {
        State.User u = name == null ? null : st.users.get(name);
        if (u == null || !u.password.equals(password)) throw new Fail(1, "用户名或密码错误");
        String token;
        do {
            token = new java.math.BigInteger(128, random).toString(16);
        } while (st.tokens.containsKey(token));
        st.tokens.put(token, name);
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("userName", name);
        vo.put("token", token);
        vo.put("config", new LinkedHashMap<>(st.config));
        vo.put("userFeatures", features(u));
        return vo;
    }

    private List<Map<String, Object>> features(State.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (u.locationExpire != null) list.add(map("feature", "LOCATION", "expireTime", u.locationExpire));
        return list;
    }

    private Object deleteUserBySelf(String me, String userName) {
        if (!me.equals(userName)) throw new Fail(1, "账号输入错误");
        st.users.remove(me);
        st.tokens.values().removeIf(me::equals);
        for (State.User u : st.users.values()) u.friends.remove(me);
        st.friendRequests.removeIf(r -> r.from.equals(me) || r.to.equals(me));
        st.locationRequests.values().removeIf(r -> r.from.equals(me) || r.to.equals(me));
        return null;
    }

    private State.User user(String name) {
        State.User u = name == null ? null : st.users.get(name);
        if (u == null) throw new Fail(1, "该用户不存在");
        return u;
    }

    /** The friend in me's list, or code 1. */
    private State.User friendOf(String me, String other) {
        if (other == null || !st.users.get(me).friends.containsKey(other)) throw new Fail(1, "该用户不是您的好友");
        return st.users.get(other);
    }

    private void push(String to, String type, Object payload) {
        // A push is only queued in the outbox map for outbox() to read, and nothing reaches a
        // device. Through the push service, PushMessageReceiver would take the type as the message
        // title and the JSON as its message.
        st.outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(new String[]{type, gson.toJson(payload)});
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> page(List<?> all, int pageIndex) {
        int size = 10, from = Math.max(0, pageIndex) * size;
        List<?> content = from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
        return map("content", new ArrayList<>(content), "totalPages", (all.size() + size - 1) / size);
    }

    // ---- friends

    private Object requestFriend(String me, String other) {
        if (other == null || !st.users.containsKey(other)) throw new Fail(101, "该用户不存在");
        if (other.equals(me)) throw new Fail(1, "不能添加自己为好友");
        if (st.users.get(me).friends.containsKey(other)) throw new Fail(102, "已经是好友");
        State.FriendRequest r = new State.FriendRequest(++st.lastRequestId, me, other);
        st.friendRequests.add(r);
        push(other, "friend_request", map("id", r.id, "userName", me, "otherUserName", other));
        return null;
    }

    private Object requestFriendList(String me, int pageIndex) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.FriendRequest r : st.friendRequests)
            if (r.pending && r.to.equals(me)) list.add(map("id", r.id, "userName", r.from, "otherUserName", r.to));
        return page(list, pageIndex);
    }

    private Object processRequestFriend(String me, long id, boolean accept) {
        State.FriendRequest r = st.friendRequests.stream().filter(x -> x.id == id && x.to.equals(me)).findFirst()
                .orElseThrow(() -> new Fail(1, "请求不存在"));
        if (!r.pending) throw new Fail(1, "该请求已处理");
        r.pending = false;
        if (accept) st.users.get(r.from).friends.putIfAbsent(me, null);
        push(r.from, "friend_request_result",
                map("id", r.id, "userName", r.from, "otherUserName", me, "requestStatus", accept ? "ACCEPT" : "DENIED"));
        return null;
    }

    private Object friendList(String me, int pageIndex) {
        List<Map<String, Object>> list = new ArrayList<>();
        st.users.get(me).friends.forEach((name, remark) -> list.add(map("userName", name, "remark", remark)));
        return page(list, pageIndex);
    }

    private Object queryIsFriend(String me, String other) {
        if (other == null || !st.users.containsKey(other)) throw new Fail(101, "该用户未注册");
        if (other.equals(me)) throw new Fail(1, "不能添加自己为好友");
        if (st.users.get(me).friends.containsKey(other)) throw new Fail(102, "该用户已是您的好友");
        return null;
    }

    // ---- sharing and locations

    private Object setShare(String me, boolean share) {
        State.User u = st.users.get(me);
        boolean wasOn = u.share;
        u.share = share;
        if (wasOn && !share)
            st.users.forEach((name, other) -> {
                if (other.friends.containsKey(me)) push(name, "sharing_location", map("userName", me));
            });
        return null;
    }

    private Object addLocation(String me, JsonObject in) {
        st.users.get(me).locations.add(map("latituide", dbl(in, "latituide"), "logituide", dbl(in, "logituide"),
                "address", str(in, "address"), "locationTime", now()));
        return null;
    }

    /** Own locations when other is empty, else the friend's (must be in me's list and sharing); oldest first. */
    private List<Map<String, Object>> locationsFor(String me, String other) {
        if (other == null || other.isEmpty()) return st.users.get(me).locations;
        return sharingFriendOf(me, other).locations;
    }

    /** The friend in me's list who shares their location, or code 1. */
    private State.User sharingFriendOf(String me, String other) {
        State.User f = friendOf(me, other);
        if (!f.share) throw new Fail(1, "对方已关闭位置共享");
        return f;
    }

    private Object history(String me, String day, String other) {
        LocalDate d;
        try {
            d = LocalDate.parse(day == null ? "" : day);
        } catch (RuntimeException e) {
            throw new Fail(1, "日期格式错误");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : locationsFor(me, other))
            if (Instant.ofEpochMilli((Long) l.get("locationTime")).atZone(ZoneId.systemDefault()).toLocalDate().equals(d))
                out.add(l);
        return out;
    }

    private Object requestLocation(String me, String other) {
        sharingFriendOf(me, other);
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (st.locationRequests.containsKey(code));
        st.locationRequests.put(code, new State.LocationRequest(me, other));
        push(other, "location_request", map("friendUserName", me, "requestCode", code));
        return null;
    }

    private Object replyLocation(String me, String requester, String code, boolean agree) {
        State.LocationRequest r = code == null ? null : st.locationRequests.get(code);
        if (r == null || !r.from.equals(requester) || !r.to.equals(me)) throw new Fail(1, "请求不存在");
        st.locationRequests.remove(code);
        String remark = st.users.get(requester).friends.get(me);
        push(requester, "location_reply", map("agreement", agree, "friendUserName", me,
                "friendRemark", remark == null || remark.isEmpty() ? "还未命名" : remark));
        return null;
    }

    // ---- products and orders

    private Object products() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Product p : State.PRODUCTS) list.add(map("id", p.id, "name", p.name, "price", p.price));
        return list;
    }

    private Object createOrder(String me, long productId, String payType, String phone) {
        if (State.product(productId) == null) throw new Fail(1, "商品不存在");
        if (!"ALIPAY_APP".equals(payType) && !"WXPAY_APP".equals(payType)) throw new Fail(1, "不支持的支付方式");
        State.Order o = new State.Order();
        o.orderNo = String.format("%d%04d", now(), ++st.lastOrderSeq);
        o.owner = me;
        o.productId = productId;
        o.payType = payType;
        o.phone = phone;
        // payInfo here is just a prefix and the order number. It is not a prepay id from WeChat or
        // a signed Alipay order string, which is what those payment channels issue.
        o.payInfo = ("WXPAY_APP".equals(payType) ? "prepay-" : "alipay-") + o.orderNo;
        st.orders.put(o.orderNo, o);
        return orderVO(o);
    }

    private static Map<String, Object> orderVO(State.Order o) {
        return map("orderNo", o.orderNo, "payStatus", o.status, "payInfo", o.payInfo);
    }
}
