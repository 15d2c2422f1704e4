/*
 * Stands in for the app's API server, which is not available: serves the endpoints of the app's
 * http/ApiService and http/IOApiService that the app calls, on 127.0.0.1, with its own in-memory state seeded from the
 * classpath resource /seed.json (users, banners, topics, news). Seed image names (no "http") are
 * turned into generated PNGs served at <base>rest/bbs/topic/image/<name>, as uploads are.
 *
 * Start: main(args) listens on port args[0] (default 8080; 0 = a free port) and prints
 * "Backend stand-in listening on http://127.0.0.1:<port>/". Tests call startShared(): one server per
 * JVM (idempotent); it sets System property "rallator.api.url" to the base URL and returns it.
 * Test accessors: lastSmsCode(phone), lastCaptcha(phone), topics() (copies, newest first, as an
 * anonymous user sees them), likedTopics(token), phoneOf(token), hasToken(token).
 *
 * Rules: the token is the header "ut"; an unknown token where one is needed gives 401. Every "send"
 * endpoint keeps a 6-digit code per phone and logs "SMS code for <phone>: <code>". A wrong login code
 * gives 400 {code:"badCode", needCaptcha:true} and from then on that phone needs the text of its last
 * image captcha too. A user without a phone (WeChat-only) gets 403 {code:"needBind"} where a phone is
 * needed. Errors are ErrorRes JSON {code, message, needCaptcha}; every answer but images is JSON.
 */
package com.rallator.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    static final String IMG = "rest/bbs/topic/image/";
    static final Gson GSON = new Gson();
    static final SecureRandom RND = new SecureRandom();
    static final Pattern LIKE = Pattern.compile("/rest/bbs/topic/([^/]+)/like");
    // 3x5 bitmap digits for the captcha, so no system font is needed
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    static HttpServer server;
    static String base;
    static int seq;
    static final List<User> users = new ArrayList<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), captchas = new HashMap<>();
    static final Set<String> captchaNeeded = new HashSet<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static final List<Topic> topics = new ArrayList<>();
    static JsonArray banners, news;

    /** Serialized as UserInfoRes; wxCode stays private. */
    static final class User {
        String avatarUrl, userId, nickname, phone, gender, signature;
        boolean wxBound;
        transient String wxCode;
    }

    static final class Topic {
        transient User user;
        transient long time;
        transient int likes;
        transient Set<String> likers = new LinkedHashSet<>();
        String topicRefId, title, content;
        List<String> imageUrls = new ArrayList<>();
        int share, commentNum;
    }

    static final class Err extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Err(int status, String code, String message, boolean needCaptcha) {
            super(message);
            this.status = status;
            body.addProperty("code", code);
            body.addProperty("message", message);
            body.addProperty("needCaptcha", needCaptcha);
        }

        Err(int status, String code, String message) {
            this(status, code, message, false);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + base);
        Thread.currentThread().join();
    }

    public static synchronized String startShared() {
        if (server == null) {
            start(0);
        }
        System.setProperty("rallator.api.url", base);
        return base;
    }

    static synchronized void start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        server.createContext("/", BackendServer::handle);
        // started from a daemon thread, so its dispatcher thread is a daemon and lets a test JVM end
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accessors for tests ----

    public static synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    public static synchronized String lastCaptcha(String phone) {
        return captchas.get(phone);
    }

    public static synchronized List<JsonObject> topics() {
        List<JsonObject> list = new ArrayList<>();
        for (Topic t : topics) {
            list.add(view(t, null));
        }
        return list;
    }

    public static synchronized Set<String> likedTopics(String token) {
        Set<String> set = new LinkedHashSet<>();
        User u = tokens.get(token);
        for (Topic t : topics) {
            if (u != null && t.likers.contains(u.userId)) {
                set.add(t.topicRefId);
            }
        }
        return set;
    }

    public static synchronized String phoneOf(String token) {
        User u = tokens.get(token);
        return u == null ? null : u.phone;
    }

    public static synchronized boolean hasToken(String token) {
        return tokens.containsKey(token);
    }

    // ---- seed ----

    static void seed() {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the classpath");
        }
        JsonObject seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            u.avatarUrl = img(u.avatarUrl);
            users.add(u);
        }
        banners = seed.getAsJsonArray("banners");
        news = seed.getAsJsonArray("news");
        for (JsonElement e : banners) {
            e.getAsJsonObject().addProperty("imageUrl", img(str(e.getAsJsonObject(), "imageUrl")));
        }
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            if (n.has("coverImage")) {
                n.addProperty("coverImage", img(str(n, "coverImage")));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = GSON.fromJson(o, Topic.class);
            t.user = userById(str(o, "user"));
            t.time = o.get("time").getAsLong();
            t.likes = o.get("likes").getAsInt();
            t.imageUrls.replaceAll(BackendServer::img);
            if (o.has("likedBy")) {
                o.getAsJsonArray("likedBy").forEach(id -> t.likers.add(id.getAsString()));
            }
            topics.add(t);
        }
        topics.sort((a, b) -> Long.compare(b.time, a.time));
        seq = 100;
    }

    /** A seed image name becomes a generated picture served like an upload. */
    static String img(String name) {
        if (name == null || name.startsWith("http")) {
            return name;
        }
        BufferedImage im = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.fillOval(110, 50, 100, 100);
        g.dispose();
        images.put(name, png(im));
        return base + IMG + name;
    }

    static byte[] png(BufferedImage im) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- requests ----

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            byte[] in = readAll(ex.getRequestBody());
            synchronized (BackendServer.class) {
                body = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), in);
            }
        } catch (Err e) {
            status = e.status;
            body = e.body;
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            status = 400;
            body = new Err(400, "badRequest", "请求有误: " + e).body;
        } catch (RuntimeException e) {
            status = 500;
            body = new Err(500, "serverError", "服务器错误: " + e).body;
        }
        byte[] out;
        if (body instanceof byte[]) {
            out = (byte[]) body;
            boolean png = out.length > 1 && out[1] == 'P';
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
        } else {
            out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Object route(HttpExchange ex, String method, String path, byte[] in) {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String key = method + " " + path;
        Matcher like = LIKE.matcher(path);
        if (like.matches() && (method.equals("POST") || method.equals("DELETE"))) {
            return like(user(ex), like.group(1), method.equals("POST"));
        }
        if (method.equals("GET") && path.startsWith("/" + IMG)) {
            byte[] b = images.get(path.substring(IMG.length() + 1));
            if (b == null) {
                throw new Err(404, "notFound", "图片不存在");
            }
            return b;
        }
        switch (key) {
            case "POST /rest/user/login/sms":
            case "POST /rest/user/login/voice":
            case "POST /rest/user/sms":
            case "POST /rest/user/phone/sms":
                return sendCode(str(json(in), "phone"));
            case "POST /rest/user/login":
                return login(json(in));
            case "POST /rest/user/login/wechat":
                return loginByWeChat(str(json(in), "code"));
            case "POST /rest/user/login/imageCaptcha":
                return captcha(q.get("phone"));
            case "POST /rest/user/phone":
                return bindPhone(user(ex), json(in));
            case "POST /rest/user/logout":
                user(ex);
                tokens.remove(ex.getRequestHeaders().getFirst("ut"));
                return new JsonObject();
            case "GET /rest/user/info":
                return withPhone(ex);
            case "GET /rest/banners":
                return banners;
            case "GET /rest/news":
                return news(q);
            case "GET /rest/bbs/topics":
                return topics(tokens.get(ex.getRequestHeaders().getFirst("ut")), num(q, "offset", 0), num(q, "limit", 20));
            case "POST /rest/bbs/topic":
                return postTopic(withPhone(ex), json(in));
            case "POST /rest/bbs/topic/image":
                withPhone(ex);
                JsonObject res = new JsonObject();
                res.addProperty("message", String.join(",", store(ex, in)));
                return res;
            default:
                throw new Err(404, "notFound", "没有这个接口: " + key);
        }
    }

    static JsonObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Err(400, "badPhone", "请输入正确的手机号码");
        }
        String code = String.format("%06d", RND.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return new JsonObject();
    }

    static JsonObject login(JsonObject req) {
        String phone = str(req, "phone"), code = codes.get(phone);
        if (captchaNeeded.contains(phone) && !String.valueOf(str(req, "imgCaptcha")).equalsIgnoreCase(String.valueOf(captchas.get(phone)))) {
            throw new Err(400, "badCaptcha", "图形验证码错误", true);
        }
        if (code == null || !code.equals(str(req, "smsCode"))) {
            captchaNeeded.add(phone);
            throw new Err(400, "badCode", "验证码错误", true);
        }
        codes.remove(phone);
        captchaNeeded.remove(phone);
        captchas.remove(phone);
        User u = userByPhone(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
        }
        return session(u);
    }

    static JsonObject loginByWeChat(String code) {
        if (code == null || code.isEmpty()) {
            throw new Err(400, "badCode", "微信授权失败");
        }
        User u = null;
        for (User x : users) {
            if (code.equals(x.wxCode)) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser();
            u.nickname = "微信用户" + u.userId.substring(1);
            u.wxCode = code;
            u.wxBound = true;
        }
        return session(u);
    }

    static JsonObject bindPhone(User u, JsonObject req) {
        String phone = str(req, "phone");
        if (phone == null || !String.valueOf(str(req, "smsCode")).equals(codes.get(phone))) {
            throw new Err(400, "badCode", "验证码错误");
        }
        User other = userByPhone(phone);
        if (other != null && other != u) {
            throw new Err(400, "phoneTaken", "该手机号已被其他账号使用");
        }
        codes.remove(phone);
        u.phone = phone;
        return new JsonObject();
    }

    static byte[] captcha(String phone) {
        if (phone == null) {
            throw new Err(400, "badPhone", "缺少手机号");
        }
        StringBuilder text = new StringBuilder();
        BufferedImage im = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(0xFFFFFF)));
            g.drawLine(RND.nextInt(120), RND.nextInt(48), RND.nextInt(120), RND.nextInt(48));
        }
        for (int i = 0; i < 4; i++) {
            int d = RND.nextInt(10), x = 10 + i * 27, y = 7 + RND.nextInt(6);
            text.append(d);
            g.setColor(new Color(RND.nextInt(0x80), RND.nextInt(0x80), RND.nextInt(0x80)));
            for (int p = 0; p < 15; p++) {
                if (DIGITS[d].charAt(p) == '1') {
                    g.fillRect(x + p % 3 * 6, y + p / 3 * 6, 6, 6);
                }
            }
        }
        g.dispose();
        captchas.put(phone, text.toString());
        return png(im);
    }

    static JsonObject news(Map<String, String> q) {
        String type = q.get("newsType");
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            if (type == null || type.equals(str(n, "newsType"))) {
                all.add(n);
            }
        }
        JsonObject res = new JsonObject(), meta = new JsonObject();
        res.add("data", GSON.toJsonTree(page(all, num(q, "offset", 0), num(q, "limit", 20))));
        meta.addProperty("total", all.size());
        res.add("meta", meta);
        return res;
    }

    static List<JsonObject> topics(User asker, int offset, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (Topic t : page(topics, offset, limit)) {
            list.add(view(t, asker));
        }
        return list;
    }

    static JsonObject like(User u, String refId, boolean add) {
        for (Topic t : topics) {
            if (t.topicRefId.equals(refId)) {
                if (add) {
                    t.likers.add(u.userId);
                } else {
                    t.likers.remove(u.userId);
                }
                return view(t, u);
            }
        }
        throw new Err(404, "noTopic", "帖子不存在");
    }

    static JsonObject postTopic(User u, JsonObject req) {
        Topic t = new Topic();
        t.title = str(req, "title");
        t.content = str(req, "content");
        if ((t.title == null || t.title.trim().isEmpty()) && (t.content == null || t.content.trim().isEmpty())) {
            throw new Err(400, "emptyTopic", "标题和内容不能都为空");
        }
        for (String s : String.valueOf(str(req, "images")).split(",")) {
            if (!s.trim().isEmpty() && !s.equals("null")) {
                t.imageUrls.add(s.trim());
            }
        }
        t.user = u;
        t.time = System.currentTimeMillis();
        t.topicRefId = "t" + ++seq;
        topics.add(0, t);
        return view(t, u);
    }

    /** A topic as HomeTopicRes, liked as seen by asker (null: anonymous). */
    static JsonObject view(Topic t, User asker) {
        JsonObject o = GSON.toJsonTree(t).getAsJsonObject();
        o.add("user", GSON.toJsonTree(t.user));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        o.addProperty("postTime", f.format(new Date(t.time)));
        o.addProperty("likeNum", t.likes + t.likers.size());
        o.addProperty("liked", asker != null && t.likers.contains(asker.userId));
        return o;
    }

    /** Stores each multipart file part; returns their URLs in order. */
    static List<String> store(HttpExchange ex, byte[] in) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new Err(400, "badRequest", "需要 multipart 请求");
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        List<String> urls = new ArrayList<>();
        for (String part : new String(in, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]+)?\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (m.find()) {
                String data = part.substring(h + 4), name = "img" + ++seq + (m.group(1) == null ? ".jpg" : m.group(1));
                images.put(name, data.substring(0, Math.max(0, data.length() - 2)).getBytes(StandardCharsets.ISO_8859_1));
                urls.add(base + IMG + name);
            }
        }
        if (urls.isEmpty()) {
            throw new Err(400, "noImage", "没有收到图片");
        }
        return urls;
    }

    // ---- helpers ----

    static User user(HttpExchange ex) {
        User u = tokens.get(ex.getRequestHeaders().getFirst("ut"));
        if (u == null) {
            throw new Err(401, "unauthorized", "登录失效，请重新登录");
        }
        return u;
    }

    static User withPhone(HttpExchange ex) {
        User u = user(ex);
        if (u.phone == null || u.phone.isEmpty()) {
            throw new Err(403, "needBind", "请先绑定手机号");
        }
        return u;
    }

    static User newUser() {
        User u = new User();
        u.userId = "u" + ++seq;
        users.add(u);
        return u;
    }

    static User userByPhone(String phone) {
        for (User u : users) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    static User userById(String id) {
        for (User u : users) {
            if (u.userId.equals(id)) {
                return u;
            }
        }
        throw new IllegalStateException("seed topic names unknown user " + id);
    }

    static JsonObject session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject res = new JsonObject();
        res.addProperty("token", token);
        res.addProperty("phone", u.phone == null ? "" : u.phone);
        return res;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        if (offset < 0 || limit < 0) {
            throw new Err(400, "badRequest", "offset 和 limit 不能为负");
        }
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        return v == null ? def : Integer.parseInt(v);
    }

    static JsonObject json(byte[] in) {
        JsonObject o = GSON.fromJson(new String(in, StandardCharsets.UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
