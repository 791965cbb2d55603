// Stand-in for the MuMu user API server (the SDK's MUMU_API_URL_BASE, under /mumuapi/api/v1/ of the
// stand-in server). It checks each call's X-Client-Sign (HMAC-SHA256 over method, path and query, the
// signed headers and the body, with the key the SDK signs with), keeps the accounts and the tokens it
// issued, and hands each path to the route registered for it. The routes live in the *Routes files
// beside this one, one file per part of the API.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MuMuServer {
    /** the key the SDK signs its calls with (hex SignUtil) */
    static final String CLIENT_SIGN_KEY = "mumu_sdk_client_sign_key";
    /** the headers that take part in the signature, in the SDK's sorted order */
    static final String[] SIGNED_HEADERS = {"Player-Channel", "Player-Engine", "Player-UUID", "X-Client-Nonce", "X-Client-Ts"};

    public interface Route {
        /** the answer: a JSON object with code and msg (0 = success) beside the fields the SDK reads */
        JSONObject answer(Call call) throws JSONException;
    }

    /** one call as the server got it */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final JSONObject json;
        public final HttpExchange exchange;

        Call(HttpExchange exchange, String path, String query, String body) throws JSONException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            parse(query, params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && !body.isEmpty()) {
                json = new JSONObject(body);
            } else {
                json = new JSONObject();
                parse(body, params);
            }
        }

        /** a parameter from the query, the form or the JSON body; "" when absent */
        public String param(String name) {
            String value = params.get(name);
            return value != null ? value : json.optString(name, "");
        }

        /** the account of the call's user_token, or null */
        public Account user(MuMuServer server) {
            String uid = server.tokens.get(param("user_token"));
            return uid == null ? null : server.accounts.get(uid);
        }
    }

    /** one MuMu account */
    public static final class Account {
        public final String uid;
        public String mobile = "";
        public String password = "";
        public String payPassword = "";
        public String nickname;
        public boolean wechat;
        public int coins;

        Account(String uid) {
            this.uid = uid;
            this.nickname = "木木" + uid;
        }
    }

    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** accounts by uid */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** user tokens issued → uid */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    MuMuServer() {
        LoginRoutes.register(this);
        AccountRoutes.register(this);
        PayRoutes.register(this);
        WalletRoutes.register(this);
        UserCenterRoutes.register(this);
        ServiceRoutes.register(this);
        CoinPayRoutes.register(this);
        MessageRoutes.register(this);
        RegisterRoutes.register(this);
        BackgroundRoutes.register(this);
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized Account newAccount() {
        Account account = new Account(String.valueOf(20000001 + accounts.size()));
        accounts.put(account.uid, account);
        return account;
    }

    public Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    /** a new user token for the account */
    public String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.uid);
        return token;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    public static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** path is what follows /mumuapi */
    String handle(HttpExchange exchange, String path, String query, String body) throws JSONException {
        String pathQs = path + (query == null ? "" : "?" + query);
        StringBuilder headers = new StringBuilder();
        for (String name : SIGNED_HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                headers.append(headers.length() > 0 ? "&" : "").append(name).append('=').append(value);
            }
        }
        String method = exchange.getRequestMethod();
        String content = method + "\n" + pathQs + "\n" + headers + "\n" + ("POST".equals(method) ? body : "");
        String sign = exchange.getRequestHeaders().getFirst("X-Client-Sign");
        if (sign == null || !sign.equals(StandInServer.hmacSha256Hex(
                CLIENT_SIGN_KEY.getBytes(StandardCharsets.UTF_8), content.getBytes(StandardCharsets.UTF_8)))) {
            return error(1001, "签名错误").toString();
        }
        Route route = routes.get(path.substring("/api/v1/".length()));
        if (route == null) {
            return error(1001, "no such api " + path).toString();
        }
        return route.answer(new Call(exchange, path, query, body)).toString();
    }

    static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
