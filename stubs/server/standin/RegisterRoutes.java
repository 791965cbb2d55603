// Part of the MuMu user API stand-in (see MuMuServer): registration and its phone binding
// (register/quick/with_psw, register/mobile_bind, register/mobile_bind/skip), the shared-account login
// (login/by_pa_token) and the SMS codes sent to a mobile number (mibao/mobile/code, mibao/mobile/verify;
// the SDK asks for its login codes here too). It also plays the server's second verify: a path put in
// verifyNext answers once with code 3001 and a verify page URL; what the page hands back is verified.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RegisterRoutes {
    /** SMS codes sent, mobile → code (the SDK's login codes too) */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** shared-account (platform) tokens issued → uid */
    public static final Map<String, String> paTokens = new ConcurrentHashMap<>();
    /** registration tickets → uid of the new account, until its phone is bound or skipped */
    public static final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** paths that answer the next call with 3001 (second verify) */
    public static final Set<String> verifyNext = ConcurrentHashMap.newKeySet();
    /** verify tickets → the answer the verify page hands back once passed */
    public static final Map<String, JSONObject> verified = new ConcurrentHashMap<>();

    private static final Random RANDOM = new Random();

    static void register(final MuMuServer server) {
        server.on("mibao/mobile/code", call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return MuMuServer.error(1001, "手机号格式不正确");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            codes.put(mobile, code);
            System.out.println("[sms] " + mobile + " " + code);
            return MuMuServer.ok();
        });
        server.on("mibao/mobile/verify", call -> {
            if (!checkCode(call.param("mobile"), call.param("code"))) {
                return MuMuServer.error(1001, "验证码错误");
            }
            return MuMuServer.ok().put("ticket", newTicket());
        });
        server.on("register/quick/with_psw", call -> {
            String password = call.param("password");
            if (password.length() < 6 || password.length() > 32) {
                return MuMuServer.error(1001, "密码需为6-32位");
            }
            // HttpApi.signUp: md5(app id + timestamp + app key)
            if (!StandInServer.md5(call.param("app_id") + call.param("timestamp") + MatrixServer.APP_KEY).equals(call.param("sign"))) {
                return MuMuServer.error(1001, "签名错误");
            }
            MuMuServer.Account account = server.newAccount();
            account.password = password;
            String ticket = newTicket();
            tickets.put(ticket, account.uid);
            return verifying(call, MuMuServer.ok().put("ticket", ticket).put("user_id", Integer.parseInt(account.uid))
                    .put("uid", "obf" + account.uid).put("is_register", true).put("web_url_map", webUrlMap()));
        });
        server.on("register/mobile_bind", call -> {
            String uid = tickets.get(call.param("ticket"));
            if (uid == null) {
                return MuMuServer.error(1001, "注册已失效，请重新注册");
            }
            String mobile = call.param("mobile");
            if (!checkCode(mobile, call.param("code"))) {
                return MuMuServer.error(1001, "验证码错误");
            }
            if (server.byMobile(mobile) != null) {
                return MuMuServer.error(1001, "该手机号已绑定其他账号");
            }
            MuMuServer.Account account = server.accounts.get(uid);
            account.mobile = mobile;
            tickets.remove(call.param("ticket"));
            return verifying(call, login(server, account).put("is_register", true));
        });
        server.on("register/mobile_bind/skip", call -> {
            String uid = tickets.remove(call.param("ticket"));
            if (uid == null) {
                return MuMuServer.error(1001, "注册已失效，请重新注册");
            }
            return verifying(call, login(server, server.accounts.get(uid)).put("is_register", true));
        });
        server.on("login/by_pa_token", call -> {
            String uid = paTokens.get(call.param("pa_token"));
            if (uid == null || !server.accounts.containsKey(uid)) {
                return MuMuServer.error(4012, "登录已失效，请重新登录");
            }
            return verifying(call, login(server, server.accounts.get(uid)));
        });
    }

    /** a platform token for the account, as a shared login keeps it */
    public static String issuePaToken(MuMuServer.Account account) {
        String paToken = "pa" + UUID.randomUUID().toString().replace("-", "");
        paTokens.put(paToken, account.uid);
        return paToken;
    }

    /** the login answer (LoginResponse) for the account, with a new user token */
    static JSONObject login(MuMuServer server, MuMuServer.Account account) throws JSONException {
        return MuMuServer.ok()
                .put("uid", "obf" + account.uid)
                .put("user_id", Integer.parseInt(account.uid))
                .put("nickname", account.nickname)
                .put("user_token", server.issueToken(account))
                .put("pa_token", issuePaToken(account))
                .put("game_user_id", "g" + account.uid)
                .put("game_user_token", "gt" + UUID.randomUUID().toString().replace("-", ""))
                .put("matrix_token", "mt" + account.uid)
                .put("is_bind_mobile", !account.mobile.isEmpty())
                .put("is_set_psw", !account.password.isEmpty())
                .put("is_bind_weixin", account.wechat)
                .put("web_url_map", webUrlMap());
    }

    static JSONObject webUrlMap() throws JSONException {
        String base = "http://127.0.0.1:" + StandInServer.PORT + "/web/";
        return new JSONObject().put("entry", base).put("wallet", base + "#/sdk/wallet")
                .put("coupon", base + "#/sdk/coupon").put("gift", base + "#/sdk/gift").put("vip", base + "#/sdk/vip");
    }

    /** once for a path in verifyNext: 3001 with the verify page, keeping the answer the page gives back */
    static JSONObject verifying(MuMuServer.Call call, JSONObject answer) throws JSONException {
        String path = call.path.substring("/api/v1/".length());
        if (!verifyNext.remove(path)) {
            return answer;
        }
        String ticket = newTicket();
        verified.put(ticket, answer);
        return MuMuServer.error(3001, "需要二次验证")
                .put("url", "http://127.0.0.1:" + StandInServer.PORT + "/web/verify").put("ticket", ticket)
                .put("cancelable", true);
    }

    private static boolean checkCode(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    private static String newTicket() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
