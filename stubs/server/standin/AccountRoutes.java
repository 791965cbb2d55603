// Part of the MuMu user API stand-in (see MuMuServer): the account pages: the identity checks that give a
// ticket (user/password/check, user/mobile/verify with the code user/mobile/code sent, the WeChat verify QR), phone bind and change, login
// password change (by the old one, by SMS code, by ticket) and first set, and WeChat bind (QR) and unbind.
// SMS codes are those sent to the account's or the new phone (RegisterRoutes.codes). The WeChat app is
// absent: a QR ticket waits (1302) until a test's own call scans it (scanQr).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {
    /** identity tickets issued → uid */
    public static final Map<String, String> tickets = new ConcurrentHashMap<>();
    /** WeChat QR tickets (bind or verify) → uid of the account that asked; "scanned:" + uid once scanned */
    public static final Map<String, String> qrTickets = new ConcurrentHashMap<>();
    /** the last WeChat QR ticket issued */
    public static volatile String lastQrTicket;

    static void register(final MuMuServer server) {
        server.on("user/password/check", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (account.password.isEmpty() || !account.password.equals(call.param("password"))) {
                return MuMuServer.error(1001, "密码错误");
            }
            return MuMuServer.ok().put("ticket", ticket(account));
        });
        server.on("user/mobile/code", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (account.mobile.isEmpty()) {
                return MuMuServer.error(1001, "账号未绑定手机");
            }
            String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            RegisterRoutes.codes.put(account.mobile, code);
            return MuMuServer.ok();
        });
        server.on("user/mobile/verify", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!code(account.mobile, call.param("code"))) {
                return MuMuServer.error(1001, "验证码错误");
            }
            return MuMuServer.ok().put("ticket", ticket(account));
        });
        server.on("user/mobile_bind", call -> mobile(server, call, false));
        server.on("user/mobile_change", call -> mobile(server, call, true));
        server.on("user/password/change_by_mobile_code", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!code(account.mobile, call.param("code"))) {
                return MuMuServer.error(1001, "验证码错误");
            }
            return password(account, call.param("new_password"));
        });
        server.on("user/password/change_by_old", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (account.password.isEmpty() || !account.password.equals(call.param("old_password"))) {
                return MuMuServer.error(1001, "原密码错误");
            }
            return password(account, call.param("new_password"));
        });
        server.on("user/password/change_by_ticket", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!account.uid.equals(tickets.get(call.param("ticket")))) {
                return MuMuServer.error(1001, "验证已失效，请重新验证");
            }
            JSONObject answer = password(account, call.param("new_password"));
            if (answer.getInt("code") == 0) {
                tickets.remove(call.param("ticket"));
            }
            return answer;
        });
        server.on("user/password/set", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!account.password.isEmpty()) {
                return MuMuServer.error(1001, "已设置过密码");
            }
            return password(account, call.param("password"));
        });
        server.on("user/weixin/bind/qrcode/gen", call -> qrCode(server, call));
        server.on("user/weixin/qrcode/gen", call -> qrCode(server, call));
        server.on("user/weixin/bind/result/get", call -> {
            MuMuServer.Account account = call.user(server);
            JSONObject wait = scanned(account, call.param("ticket"));
            if (wait != null) {
                return wait;
            }
            account.wechat = true;
            return MuMuServer.ok();
        });
        server.on("user/weixin/verify/ticket/get", call -> {
            MuMuServer.Account account = call.user(server);
            JSONObject wait = scanned(account, call.param("ticket"));
            return wait != null ? wait : MuMuServer.ok().put("ticket", ticket(account));
        });
        server.on("user/weixin/unbind", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!account.wechat) {
                return MuMuServer.error(1001, "未绑定微信");
            }
            account.wechat = false;
            return MuMuServer.ok();
        });
    }

    /** a test's own call: the account's WeChat user scans the QR ticket */
    public static void scanQr(String ticket) {
        qrTickets.computeIfPresent(ticket, (t, uid) -> uid.startsWith("scanned:") ? uid : "scanned:" + uid);
    }

    /** a new identity ticket; it also serves the pay password change (user/pay_password/change) */
    private static String ticket(MuMuServer.Account account) {
        String ticket = "IT" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, account.uid);
        CoinPayRoutes.payPasswordTickets.put(ticket, account.uid);
        return ticket;
    }

    private static boolean code(String mobile, String code) {
        return !mobile.isEmpty() && !code.isEmpty() && code.equals(RegisterRoutes.codes.remove(mobile));
    }

    private static JSONObject password(MuMuServer.Account account, String password) throws JSONException {
        if (password.length() < 6 || password.length() > 32) {
            return MuMuServer.error(1001, "密码需为6-32位");
        }
        account.password = password;
        return MuMuServer.ok();
    }

    private static JSONObject mobile(MuMuServer server, MuMuServer.Call call, boolean change) throws JSONException {
        MuMuServer.Account account = call.user(server);
        if (account == null) {
            return MuMuServer.error(4001, "登录已失效，请重新登录");
        }
        if (!account.uid.equals(tickets.get(call.param("ticket")))) {
            return MuMuServer.error(1001, "验证已失效，请重新验证");
        }
        if (change == account.mobile.isEmpty()) {
            return MuMuServer.error(1001, change ? "账号未绑定手机" : "账号已绑定手机");
        }
        String mobile = call.param("mobile");
        if (server.byMobile(mobile) != null) {
            return MuMuServer.error(1001, "该手机号已绑定其他账号");
        }
        if (!code(mobile, call.param("code"))) {
            return MuMuServer.error(1001, "验证码错误");
        }
        tickets.remove(call.param("ticket"));
        account.mobile = mobile;
        return MuMuServer.ok();
    }

    private static JSONObject qrCode(MuMuServer server, MuMuServer.Call call) throws JSONException {
        MuMuServer.Account account = call.user(server);
        if (account == null) {
            return MuMuServer.error(4001, "登录已失效，请重新登录");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        qrTickets.put(ticket, account.uid);
        lastQrTicket = ticket;
        // the QR image is served for the tickets LoginRoutes keeps; a bind / verify ticket never logs in
        LoginRoutes.qrTickets.put(ticket, String.valueOf(LoginRoutes.QR_WAITING));
        return MuMuServer.ok().put("data", new JSONObject().put("ticket", ticket)
                .put("url", "http://127.0.0.1:" + StandInServer.PORT + "/weixin/qrcode/" + ticket));
    }

    /** null once the account's WeChat user scanned the ticket, else the answer to give (waiting, expired) */
    private static JSONObject scanned(MuMuServer.Account account, String ticket) throws JSONException {
        if (account == null) {
            return MuMuServer.error(4001, "登录已失效，请重新登录");
        }
        String state = qrTickets.get(ticket);
        if (state == null) {
            return MuMuServer.error(LoginRoutes.QR_EXPIRED, "二维码已过期，请刷新");
        }
        if (!state.equals("scanned:" + account.uid)) {
            return MuMuServer.error(LoginRoutes.QR_WAITING, "等待扫码");
        }
        qrTickets.remove(ticket);
        return null;
    }
}
