// Part of the MuMu user API stand-in (see MuMuServer): login: login/by_mobile, login/by_psw, login/to_game,
// login/log_out, login/get_web_token, login/password/change_by_mobile_code and the WeChat QR login
// (login/with_weixin/get_qr_code, login/with_weixin; the QR image itself is served at /weixin/qrcode/<ticket>).
// The SMS codes the login screen asks for are sent and kept by RegisterRoutes (mibao/mobile/code). The WeChat
// app is absent: a QR ticket waits (1302) until a test's own call marks it scanned or expired.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class LoginRoutes {
    /** a QR ticket's state: waiting for the scan */
    public static final int QR_WAITING = 1302;
    /** a QR ticket's state: expired */
    public static final int QR_EXPIRED = 1301;
    /** a QR ticket's state: scanned by a WeChat user with no account yet (bind a phone first) */
    public static final int QR_BIND_PHONE = 3002;

    /** the server the routes were registered on (tests make accounts on it) */
    public static MuMuServer server;
    /** QR tickets issued → state (QR_WAITING, QR_EXPIRED, QR_BIND_PHONE) or the uid of the account that scanned it */
    public static final Map<String, String> qrTickets = new ConcurrentHashMap<>();
    /** the last QR ticket issued */
    public static volatile String lastQrTicket;

    static void register(final MuMuServer server) {
        LoginRoutes.server = server;
        server.on("login/by_mobile", call -> {
            String mobile = call.param("mobile");
            String code = call.param("code");
            if (code.isEmpty() || !code.equals(RegisterRoutes.codes.get(mobile))) {
                return MuMuServer.error(1001, "验证码错误或已过期");
            }
            RegisterRoutes.codes.remove(mobile);
            MuMuServer.Account account = server.byMobile(mobile);
            boolean created = account == null;
            if (created) {
                account = server.newAccount();
                account.mobile = mobile;
            }
            return RegisterRoutes.verifying(call, RegisterRoutes.login(server, account).put("is_register", created));
        });
        server.on("login/by_psw", call -> {
            String accountName = call.param("account");
            MuMuServer.Account account = server.byMobile(accountName);
            if (account == null) {
                account = server.accounts.get(accountName);
            }
            if (account == null || account.password.isEmpty() || !account.password.equals(call.param("password"))) {
                return MuMuServer.error(1001, "账号或密码错误");
            }
            return RegisterRoutes.verifying(call, RegisterRoutes.login(server, account));
        });
        server.on("login/to_game", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            JSONObject login = RegisterRoutes.login(server, account);
            // to_game keeps the user token the client already holds
            server.tokens.remove(login.getString("user_token"));
            return RegisterRoutes.verifying(call, login.put("user_token", call.param("user_token")));
        });
        server.on("login/log_out", call -> {
            server.tokens.remove(call.param("user_token"));
            return MuMuServer.ok();
        });
        server.on("login/get_web_token", call -> {
            if (call.user(server) == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            return MuMuServer.ok().put("cookies", new JSONArray().put(new JSONObject()
                    .put("domain", "127.0.0.1").put("value", "mumu_web_token=" + call.param("user_token") + "; path=/")));
        });
        server.on("login/password/change_by_mobile_code", call -> {
            MuMuServer.Account account = server.byMobile(call.param("mobile"));
            String code = call.param("code");
            if (account == null || code.isEmpty() || !code.equals(RegisterRoutes.codes.get(account.mobile))) {
                return MuMuServer.error(1001, "验证码错误或已过期");
            }
            String password = call.param("new_password");
            if (password.length() < 6 || password.length() > 32) {
                return MuMuServer.error(1001, "密码需为6-32位");
            }
            RegisterRoutes.codes.remove(account.mobile);
            account.password = password;
            return MuMuServer.ok();
        });
        server.on("login/with_weixin/get_qr_code", call -> {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            qrTickets.put(ticket, String.valueOf(QR_WAITING));
            lastQrTicket = ticket;
            return MuMuServer.ok().put("data", new JSONObject().put("ticket", ticket)
                    .put("url", "http://127.0.0.1:" + StandInServer.PORT + "/weixin/qrcode/" + ticket));
        });
        server.on("login/with_weixin", call -> {
            String ticket = call.param("ticket");
            String state = qrTickets.get(ticket);
            if (state == null || state.equals(String.valueOf(QR_EXPIRED))) {
                return MuMuServer.error(QR_EXPIRED, "二维码已过期，请刷新");
            }
            if (state.equals(String.valueOf(QR_WAITING))) {
                return MuMuServer.error(QR_WAITING, "等待扫码");
            }
            qrTickets.remove(ticket);
            if (state.equals(String.valueOf(QR_BIND_PHONE))) {
                // a new WeChat user: the account is made, its phone is bound with the registration ticket
                MuMuServer.Account account = server.newAccount();
                account.wechat = true;
                String bindTicket = UUID.randomUUID().toString().replace("-", "");
                RegisterRoutes.tickets.put(bindTicket, account.uid);
                return MuMuServer.error(QR_BIND_PHONE, "请绑定手机号").put("ticket", bindTicket)
                        .put("user_id", Integer.parseInt(account.uid)).put("uid", "obf" + account.uid)
                        .put("web_url_map", RegisterRoutes.webUrlMap());
            }
            return RegisterRoutes.verifying(call, RegisterRoutes.login(server, server.accounts.get(state)));
        });
    }

    /** a test's own call: the WeChat user of the account scans the ticket (null: a WeChat user with no account) */
    public static void scanQr(String ticket, MuMuServer.Account account) {
        if (account != null) {
            account.wechat = true;
        }
        qrTickets.put(ticket, account != null ? account.uid : String.valueOf(QR_BIND_PHONE));
    }

    /** a test's own call: the ticket expires */
    public static void expireQr(String ticket) {
        qrTickets.put(ticket, String.valueOf(QR_EXPIRED));
    }

    /** GET /weixin/qrcode/<ticket>: the QR image (PNG) of the ticket's WeChat scan link */
    static void qrImage(HttpExchange exchange, String path) throws IOException {
        String ticket = path.substring(path.lastIndexOf('/') + 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix matrix = new QRCodeWriter().encode("https://open.weixin.example/connect/confirm?uuid=" + ticket,
                    BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ImageIO.write(image, "png", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        byte[] bytes = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(qrTickets.containsKey(ticket) ? 200 : 404, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
