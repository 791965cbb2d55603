// Stand-in for the servers the app calls and that can't be had here: the channel SDK's server (login
// check, create order, initSdk, the log stores, which read the RSA-encrypted role messages) and the
// hub's (device_init, game/config, reg_user, create order, under /yofun/). One HTTP server on a loopback port (the manifest's LOGIN_URL_BASE,
// PAY_URL_BASE and YOFUN_URL_BASE point at it), started by the start class and by tests. It checks
// the channel signature and the hub's HMAC header, keeps the devices, logins and orders it made,
// records every request, and answers in the field names the app reads. The MuMu user API is handed
// to MuMuServer. The same server also listens over https one port above (key pair: stubs/server/standin.p12).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    public static final int PORT = Integer.getInteger("standin.port", 18480);
    /** the same server over https (for the callers that require it), by default one port above */
    public static final int HTTPS_PORT = Integer.getInteger("standin.https.port", PORT + 1);
    /** the channel's signing key, as the channel server knows it (channelsdk.json sign_key, else the SDK's own) */
    static final String CHANNEL_SIGN_KEY = "gzcq_channel_sign_key";

    private static StandInServer running;

    /** every request: "METHOD path?query body" */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** channel token → channel uid of the logins accepted */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** channel uids the game has cancelled (login answers 142003) */
    public final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();
    /** channel uids whose login the server refuses with this status (142004: cancellation not yet 15 days old, others) */
    public final Map<String, Integer> loginRefused = new ConcurrentHashMap<>();
    /** orders created, by order id */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** hub: device id → signing key it issued */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** hub: channel uid → hub uid */
    public final Map<String, String> hubUsers = new ConcurrentHashMap<>();
    /** the encrypted messages the log stores received (RoleReporter's role JSON), as read with LOG_PRIVATE_KEY */
    public final List<String> logMessages = Collections.synchronizedList(new ArrayList<>());
    /** the log service's RSA private key (PKCS#8, Base64), the half of the channel SDK's Utils.RSA_PUBLIC_KEY */
    static final String LOG_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKx5j2OW97e4R4T92kArHU0P63DsRtUfCQjMKkXlNeTm4cr1075nAa1XIbse4VjTOCTD2uIUTo/b1UFhgfS1b+TXzrkrJrK9/D8HPT5PXvBJT/noR52+pR6yliqZdfuPYUpjEXcKw0J/q8VjLDhH8vYEqENGxNpvJSoEEMokgJntAgMBAAECgYBLzHip6fUgNsqntfCu9sO/1FlCnXRbwXH0/dUuNpfC630b94GBUj+4cGyQkfezU9B+x9xwM0B7lL9aJoI4i2yKy18gz5ASb1Qr9xhEDbu6vnitX7afsKBh+ThgCPmuQUifXxhRsJJI4qqf+3XTO7W3AwD2t9XN9/orQTK5IgNOuQJBANTtUOXRvw+bBbnSm5XwmLySiSwiUgM2m1U5u8XIFp4d1vGTlB4zOAIdPOs6RE9Y3OBjbV+KMRjhInEY689HBTMCQQDPXWEZygvGEg2q4jDCSSGmRbLuavMa35EOYHUASHxoZOH/h3F3XLUHuG03YedM8XaoXdmBOQKPM+nALJc866RfAkBZpTCSEaSnJVVbztfCYPFtMySdeDWfNLZhQ1VTB9K970I3ozKRJG9INJcZUgbAgWE8959swfm5x8+AXkWplvURAkEAlGVK+92vl0uMJGJCaodTYV43so8u8mhTsmos0MsO3NZ1NRyEgtsBYkkFP8D8ef/C3rJq2SMnRbvs5+4BPUOVGQJAW5MkmubTDbGyHNxa6QUaNJacjXVs/kT2z39SI0VYk12lGY4zwALdLYfCzG1fYuHVQA4eev+fmg62qLBmNeFg3Q==";

    /** a hub error: answered with HTTP 400 and {code, msg} */
    static final class HubError extends Exception {
        final int code;

        HubError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final MuMuServer mumu = new MuMuServer();
    private HttpServer server;
    private HttpsServer httpsServer;

    /** starts the server once per process and gives it back */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.server.createContext("/", s::handle);
            s.server.start();
            s.httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
            s.httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.httpsServer.createContext("/", s::handle);
            s.httpsServer.start();
            running = s;
        }
        return running;
    }

    /**
     * TLS with the key pair kept in stubs/server/standin.p12 (CN and SAN 127.0.0.1); this process's
     * https connections trust it.
     */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "standin".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "standin".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public List<String> requestsTo(String path) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.split(" ")[1].startsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        if (path.startsWith("/weixin/qrcode/")) { LoginRoutes.qrImage(exchange, path); return; }
        String answer;
        int status = 200;
        try {
            answer = path.startsWith("/yofun/") ? hub(exchange, path, body)
                    : path.startsWith("/mumuapi/") ? mumu.handle(exchange, path.substring("/mumuapi".length()), query, body)
                    : path.startsWith("/sdk/apps/") ? MatrixServer.handle(exchange, path, body)
                    : path.startsWith("/mumu_events") ? GameEventServer.handle(body)
                    : path.startsWith("/mumu_upgrade/") ? BackgroundRoutes.download(path)
                    : path.startsWith("/fcount/") ? FCountServer.handle(exchange, path)
                    : route(path, "GET".equals(exchange.getRequestMethod()) ? query : body);
        } catch (JSONException e) {
            answer = error(500, "bad request: " + e.getMessage());
        } catch (HubError e) {
            status = 400;
            answer = "{\"code\":" + e.code + ",\"msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String route(String path, String content) throws JSONException {
        if (path.startsWith("/logstores/")) {
            Map<String, String> params = new LinkedHashMap<>();
            MuMuServer.parse(content, params);
            if (params.containsKey("message")) {
                logMessages.add(readLogMessage(params.get("message")));
            }
            return "";
        }
        if (path.endsWith("/v2/user/login")) {
            return channelLogin(signed(content));
        }
        if (path.endsWith("/v2/game/create_order")) {
            return createOrder(signed(content));
        }
        if (path.endsWith("/v2/game/initSdk")) {
            Map<String, String> p = signed(content);
            if (p == null) {
                return error(155001, "签名错误");
            }
            return ok(new JSONObject()
                    .put("customer_link", "http://127.0.0.1:" + PORT + "/customer?game_appid=" + p.get("game_appid"))
                    .put("cancel_link", "http://127.0.0.1:" + PORT + "/cancel"));
        }
        return error(404, "no such path " + path);
    }

    private String hub(HttpExchange exchange, String path, String body) throws JSONException, HubError {
        String deviceId = exchange.getRequestHeaders().getFirst("X-Param-device-id");
        if (path.endsWith("/api/v1/device_init")) {
            String id = "D" + (devices.size() + 1);
            devices.put(id, UUID.randomUUID().toString().replace("-", ""));
            return new JSONObject().put("device_id", id).put("device_key", devices.get(id)).toString();
        }
        if (deviceId == null || !devices.containsKey(deviceId)) {
            throw new HubError(1008, "设备未初始化");
        }
        if (path.endsWith("/api/v1/game/config")) {
            JSONObject feature = new JSONObject();
            for (String k : new String[]{"disable_login_close", "disable_switch_account", "disable_lifecycle_view",
                    "disable_id_registration", "disable_webview_preload_v2", "disable_game_webview_reuse",
                    "enable_shared_library"}) {
                feature.put(k, "0");
            }
            return new JSONObject()
                    .put("channel_app_id", "gzcq_mumu")
                    .put("channel_app_key", "gzcq_mumu_key")
                    .put("pkg_sign", new JSONArray().put(md5("com.yh.gzcq")))
                    .put("forbidden", new JSONObject().put("register", false).put("login", false).put("payment", false))
                    .put("client_feature", feature).toString();
        }
        JSONObject content = new JSONObject(body.isEmpty() ? "{}" : body);
        if (path.endsWith("/api/v1/reg_user")) {
            String channelUid = content.getString("channel_uid");
            if (channelUid.isEmpty() || content.optString("channel_token").isEmpty()) {
                throw new HubError(4001, "用户信息无效");
            }
            if (!hubUsers.containsKey(channelUid)) {
                hubUsers.put(channelUid, "H" + (hubUsers.size() + 10001));
            }
            return new JSONObject().put("uid", hubUsers.get(channelUid)).toString();
        }
        if (path.endsWith("/api/v1/game/create_order")) {
            if (!hmacSha256Hex(devices.get(deviceId).getBytes(), body.getBytes()).equals(exchange.getRequestHeaders().getFirst("X-Param-sign"))) {
                throw new HubError(4001, "签名错误");
            }
            JSONObject goods = content.getJSONObject("goods_info");
            String order = "HO" + (orders.size() + 1) + System.currentTimeMillis();
            JSONObject data = new JSONObject()
                    .put("order_price", content.getInt("order_price"))
                    .put("actual_price", content.getInt("actual_price"))
                    .put("app_order_id", order)
                    .put("product_id", goods.getString("goods_id"))
                    .put("product_name", goods.getString("goods_name"))
                    .put("product_price", goods.getInt("goods_price"))
                    .put("callback_url", "http://127.0.0.1:" + PORT + "/yofun/notify");
            orders.put(order, data.put("game_order_id", content.getString("game_order_id")));
            return data.toString();
        }
        throw new HubError(404, "no such path " + path);
    }

    static String hmacSha256Hex(byte[] key, byte[] content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(content)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String channelLogin(Map<String, String> p) throws JSONException {
        if (p == null) {
            return error(155001, "签名错误");
        }
        JSONObject data = new JSONObject(p.containsKey("data") ? p.get("data") : "{}");
        String channelUid = data.optString("uid");
        if (channelUid.isEmpty() || data.optString("token").isEmpty()) {
            return error(155003, "渠道登录信息无效");
        }
        if (cancelled.containsKey(channelUid)) {
            return error(142003, "账号已注销");
        }
        if (loginRefused.containsKey(channelUid)) {
            return error(loginRefused.get(channelUid), "登录被拒绝");
        }
        boolean register = !sessions.containsValue(channelUid);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, channelUid);
        return ok(new JSONObject()
                .put("uid", channelUid)
                .put("token", token)
                .put("is_register", register ? 1 : 0)
                .put("params", new JSONObject().put("vip_level", "0").put("vip_level_name", "普通")));
    }

    private String createOrder(Map<String, String> p) throws JSONException {
        if (p == null) {
            return error(155001, "签名错误");
        }
        if (!p.get("uid").equals(sessions.get(p.get("token")))) {
            return error(142001, "登录已失效");
        }
        String order = "CO" + (orders.size() + 1) + System.currentTimeMillis();
        JSONObject data = new JSONObject()
                .put("order", order)
                .put("product_id", p.get("product_id"))
                .put("product_name", p.get("product_name"))
                .put("amount", Integer.parseInt(p.get("amount")))
                .put("notify_url", "http://127.0.0.1:" + PORT + "/notify")
                .put("extend", p.get("order"));
        orders.put(order, data);
        return ok(data);
    }

    /** the params of a sorted-and-signed content, or null when the sign is wrong */
    static Map<String, String> signed(String content) {
        if (content == null) {
            return null;
        }
        int at = content.lastIndexOf("&sign=");
        if (at < 0 || !md5(content.substring(0, at) + CHANNEL_SIGN_KEY).equals(content.substring(at + 6))) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : content.substring(0, at).split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    /** decrypts a log message: Base64 of RSA/ECB/PKCS1Padding blocks, each the key's size */
    static String readLogMessage(String message) {
        try {
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(LOG_PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getDecoder().decode(message);
            int block = key.getModulus().bitLength() / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
                out.write(part, 0, part.length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "unreadable: " + e;
        }
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "ok").put("data", data).toString();
    }

    private static String error(int status, String msg) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
