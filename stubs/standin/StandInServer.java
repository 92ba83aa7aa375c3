// Stand-in for the sosee app's backend (the "?service=" API that NetApi and DevicePresent call), for
// the SMS gateway behind its verification codes (printed on stdout), for Qiniu's form upload and for
// the storage's download host (GET /<key> gives the uploaded bytes).
// In-memory state, seeded by the classpath resource standin/server-data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    private static final SecureRandom RND = new SecureRandom();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private static class User {
        String mobile;
        String pass;
        JsonObject pub = new JsonObject(); // the UserCacheEntity fields
    }

    private static class Refusal extends Exception {
        final int ret;
        final int code;

        Refusal(int ret, int code, String msg) {
            super(msg);
            this.ret = ret;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 10001;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/server-data.json")) {
            if (in == null) throw new IOException("standin/server-data.json not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject preset = data.getAsJsonObject("preset");
        if (preset != null) newUser(preset.get("phone").getAsString(), preset.get("password").getAsString());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String service = decode(ex.getRequestURI().getRawQuery()).get("service");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (service == null && type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                upload(ex, type, body);
            } else if (service == null) {
                download(ex, ex.getRequestURI().getPath().substring(1));
            } else {
                send(ex, 200, call(service, decode(new String(body, StandardCharsets.UTF_8)), ex));
            }
        } catch (RuntimeException e) {
            JsonObject env = new JsonObject();
            env.addProperty("ret", 500);
            env.addProperty("msg", "服务器内部错误: " + e);
            send(ex, 500, env);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject call(String service, Map<String, String> f, HttpExchange ex) {
        JsonObject env = new JsonObject();
        JsonObject d;
        try {
            d = service(service, f, ex);
        } catch (Refusal r) {
            env.addProperty("ret", r.ret);
            env.addProperty("msg", r.ret == 200 ? "" : r.getMessage());
            if (r.ret == 200) env.add("data", answer(r.code, r.getMessage(), new JsonArray()));
            return env;
        }
        env.addProperty("ret", 200);
        env.addProperty("msg", "");
        env.add("data", d);
        return env;
    }

    private JsonObject service(String service, Map<String, String> f, HttpExchange ex) throws Refusal {
        switch (service) {
            case "Login.GetCode":
            case "Login.GetForgetCode": {
                String mobile = need(f, "mobile");
                if (service.equals("Login.GetForgetCode") && !users.containsKey(mobile)) throw biz(1002, "该手机号未注册");
                String code = String.format("%06d", RND.nextInt(1000000));
                String sid = randomHex(16);
                sessions.put(sid, new String[]{mobile, code});
                lastCodes.put(mobile, code);
                System.out.println("[stand-in SMS] " + mobile + " code " + code);
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
                return ok(new JsonArray(), "验证码已发送");
            }
            case "Login.UserReg":
            case "Login.UserFindPass": {
                String sid = sessionId(ex.getRequestHeaders());
                String[] session = sid == null ? null : sessions.get(sid);
                if (session == null) throw new Refusal(400, 0, "会话无效，请先获取验证码");
                String mobile = need(f, "user_login");
                String pass = need(f, "user_pass");
                String pass2 = need(f, "user_pass2");
                String code = need(f, "code");
                boolean reg = service.equals("Login.UserReg");
                if (!mobile.equals(session[0]) || !code.equals(session[1])) throw biz(1001, "验证码错误");
                if (reg && users.containsKey(mobile)) throw biz(1005, "该手机号已注册");
                if (!reg && !users.containsKey(mobile)) throw biz(1002, "该手机号未注册");
                if (!pass.equals(pass2)) throw biz(1003, "两次密码不一致");
                if (pass.length() < 6 || pass.matches("\\d+")) throw biz(1004, "密码须至少六位且不能全为数字");
                sessions.remove(sid);
                if (reg) return ok(list(newUser(mobile, pass).pub), "注册成功");
                users.get(mobile).pass = pass;
                return ok(new JsonArray(), "密码找回成功");
            }
            case "Login.UserLogin": {
                User u = users.get(need(f, "user_login"));
                if (u == null || !u.pass.equals(need(f, "user_pass"))) throw biz(1001, "账号或密码错误");
                u.pub.addProperty("token", randomHex(16));
                return ok(list(u.pub), "登录成功");
            }
            case "User.UpdateFields": {
                User u = auth(f);
                JsonObject in = JsonParser.parseString(need(f, "fields")).getAsJsonObject();
                JsonObject changed = new JsonObject();
                for (String key : new String[]{"user_nicename", "signature", "sex"}) {
                    if (in.has(key)) {
                        u.pub.addProperty(key, in.get(key).getAsString());
                        changed.addProperty(key, in.get(key).getAsString());
                    }
                }
                return ok(list(changed), "修改成功");
            }
            case "User.UpdateAvatar": {
                User u = auth(f);
                String avatar = need(f, "avatar");
                JsonObject changed = new JsonObject();
                for (String key : new String[]{"avatar", "avatar_thumb"}) {
                    u.pub.addProperty(key, avatar);
                    changed.addProperty(key, avatar);
                }
                return ok(list(changed), "修改成功");
            }
            case "App.Gate.GetGates":
                return ok(account(auth(f).mobile, "doors"), "");
            case "App.Gate.GetOfflineCode": {
                JsonArray doors = account(auth(f).mobile, "doors");
                LocalDate today = LocalDate.now();
                JsonArray list = new JsonArray();
                for (JsonElement e : doors) {
                    JsonObject door = e.getAsJsonObject();
                    String deviceNo = door.get("device_no").getAsString();
                    JsonArray keys = new JsonArray();
                    for (int i = 0; i < 3; i++) {
                        String date = today.plusDays(i).toString();
                        JsonObject key = new JsonObject();
                        key.addProperty("date", date);
                        key.addProperty("code", offlineCode(deviceNo, date));
                        keys.add(key);
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("did", deviceNo);
                    entry.add("house_name", door.get("house_name"));
                    entry.add("keys", keys);
                    list.add(entry);
                }
                JsonObject info = new JsonObject();
                info.addProperty("timestamp", today.plusDays(2).atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond());
                info.add("list", list);
                return ok(info, "");
            }
            case "Message.GetList":
                return ok(account(auth(f).mobile, "messages"), "");
            case "FeedBack.Create": {
                User u = auth(f);
                JsonObject entry = new JsonObject();
                entry.addProperty("id", String.valueOf(feedbacks.size() + 1));
                entry.add("uid", u.pub.get("id"));
                entry.addProperty("content", need(f, "content"));
                entry.addProperty("thumb", f.getOrDefault("thumb", ""));
                entry.addProperty("version", need(f, "version"));
                entry.addProperty("platform", need(f, "platform"));
                entry.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                feedbacks.add(entry);
                return ok(entry, "提交成功");
            }
            case "Login.GetCancelCondition": {
                JsonObject cond = new JsonObject();
                cond.addProperty("can_cancel", holdsProperty(auth(f).mobile) ? "0" : "1");
                return ok(list(cond), "");
            }
            case "Login.CancelAccount": {
                User u = auth(f);
                need(f, "time");
                users.remove(u.mobile);
                usersById.remove(u.pub.get("id").getAsString());
                return ok(new JsonArray(), "注销成功");
            }
            case "Upload.GetCosInfo": {
                String token = uploadToken();
                uploadTokens.add(token);
                JsonObject qiniu = new JsonObject();
                qiniu.addProperty("qiniuToken", token);
                qiniu.addProperty("qiniu_zone", "z0");
                JsonObject info = new JsonObject();
                info.addProperty("cloudtype", "qiniu");
                info.add("qiniuInfo", qiniu);
                return ok(list(info), "");
            }
            case "App.Site.Version": {
                JsonObject version = data.getAsJsonObject("version").deepCopy();
                version.addProperty("download_url", url() + "/download/sosee-" + version.get("version_name").getAsString() + ".apk");
                return ok(version, "");
            }
            default:
                throw new Refusal(400, 0, "未知服务: " + service);
        }
    }

    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        Matcher b = BOUNDARY.matcher(type);
        Map<String, byte[]> parts = b.find() ? multipart(body, b.group(1)) : new HashMap<>();
        byte[] token = parts.get("token");
        byte[] file = parts.get("file");
        JsonObject answer = new JsonObject();
        synchronized (this) {
            if (token == null || !uploadTokens.contains(new String(token, StandardCharsets.UTF_8))) {
                send(ex, 401, error("bad token"));
                return;
            }
            String hash = hex(digest("SHA-1", file));
            files.put(hash, file);
            answer.addProperty("key", hash);
            answer.addProperty("hash", hash);
        }
        send(ex, 200, answer);
    }

    private void download(HttpExchange ex, String key) throws IOException {
        byte[] file;
        synchronized (this) {
            file = files.get(key);
        }
        if (file == null) {
            send(ex, 404, error("no such file"));
            return;
        }
        // Unlike a storage download host, which answers with the file's content type, this sends
        // no Content-Type header.
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(file);
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int head = indexOf(body, headEnd, start);
            int end = head < 0 ? -1 : indexOf(body, delimiter, head + 4);
            if (end < 0) break;
            Matcher m = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, end));
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private User newUser(String mobile, String pass) {
        User u = new User();
        u.mobile = mobile;
        u.pass = pass;
        u.pub.addProperty("id", String.valueOf(nextId++));
        u.pub.addProperty("token", randomHex(16));
        u.pub.addProperty("user_nicename", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.pub.addProperty("avatar", "");
        u.pub.addProperty("avatar_thumb", "");
        u.pub.addProperty("signature", "");
        u.pub.addProperty("sex", "0");
        users.put(mobile, u);
        usersById.put(u.pub.get("id").getAsString(), u);
        return u;
    }

    private User auth(Map<String, String> f) throws Refusal {
        User u = usersById.get(need(f, "uid"));
        if (u == null || !u.pub.get("token").getAsString().equals(need(f, "token"))) {
            throw new Refusal(700, 0, "登录状态失效");
        }
        return u;
    }

    private JsonArray account(String mobile, String what) {
        JsonObject acc = data.getAsJsonObject("accounts").getAsJsonObject(mobile);
        return acc != null && acc.has(what) ? acc.getAsJsonArray(what).deepCopy() : new JsonArray();
    }

    private boolean holdsProperty(String mobile) {
        JsonObject acc = data.getAsJsonObject("accounts").getAsJsonObject(mobile);
        return acc != null && acc.has("holds_property") && acc.get("holds_property").getAsBoolean();
    }

    /** Six digits taken from the SHA-256 of door and date. */
    private static String offlineCode(String deviceNo, String date) {
        byte[] h = digest("SHA-256", (deviceNo + "|" + date).getBytes(StandardCharsets.UTF_8));
        long n = ((h[0] & 0xffL) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
        return String.format("%06d", n % 1000000);
    }

    /** Shaped like a Qiniu upload token (access key, signature, policy), which the Qiniu SDK parses. */
    private static String uploadToken() {
        Base64.Encoder b64 = Base64.getUrlEncoder();
        // The deadline is one day ahead, but nothing here reads it back: a token handed out stays
        // good for any number of uploads until stop(), whereas Qiniu refuses a token once its
        // deadline has passed.
        String policy = "{\"scope\":\"sosee\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 86400) + "}";
        // In a Qiniu token the middle part is a keyed signature over the encoded policy. Here it
        // is only random hex in base64, so this server alone accepts the token, and only because
        // it sits in uploadTokens.
        return "standin:" + b64.encodeToString(randomHex(10).getBytes(StandardCharsets.UTF_8)) + ":"
                + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    private static String sessionId(Headers h) {
        String cookie = h.getFirst("Cookie");
        if (cookie == null) return null;
        String[] pair = cookie.split(";")[0].trim().split("=", 2);
        return pair.length == 2 && pair[0].equals("PHPSESSID") ? pair[1] : null;
    }

    private static String need(Map<String, String> f, String name) throws Refusal {
        String v = f.get(name);
        if (v == null) throw new Refusal(400, 0, "缺少必要参数: " + name);
        return v;
    }

    private static Refusal biz(int code, String msg) {
        return new Refusal(200, code, msg);
    }

    private static JsonObject ok(JsonElement info, String msg) {
        return answer(0, msg, info);
    }

    private static JsonObject answer(int code, String msg, JsonElement info) {
        JsonObject d = new JsonObject();
        d.addProperty("code", code);
        d.addProperty("msg", msg);
        d.add("info", info);
        return d;
    }

    private static JsonArray list(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o.deepCopy());
        return a;
    }

    private static JsonObject error(String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("error", msg);
        return e;
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] digest(String algorithm, byte[] in) {
        try {
            return MessageDigest.getInstance(algorithm).digest(in);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
