// Stand-in for the matrix pay server the MuMu SDK's pay channels call (hex BasePayment, over https;
// its host is the manifest's MATRIX_PAY_HOST, handed to SdkFacade.startWithInfo in an InitConfig).
// POST /sdk/apps/{appId}/users/{userId}/matrix_orders creates an order and answers the pay data the
// channel needs (order_info: the Alipay order string, the QR text or the WeChat H5 page);
// GET /sdk/apps/{appId}/orders/{orderId} answers its status. Both check X-Client-Sign (HMAC-SHA256 with
// the app key over method, path and body) and the login token. Orders stay unpaid (status 1) unless a
// test's own call sets one paid (setPaid) or failed/cancelled (setStatus); a gift-card order is paid at once
// when the user's cards it lists cover it (their balances are taken), else refused.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MatrixServer {
    /** the MuMu app key the SDK signs with (the hub's game/config channel_app_key) */
    static final String APP_KEY = "gzcq_mumu_key";

    /** matrix orders by matrix order id: the request's fields, plus matrix_orderid, user_id, status */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private MatrixServer() {
    }

    /** what only a test's own call does: the order is paid */
    public static void setPaid(String orderId) throws JSONException {
        setStatus(orderId, 4);
    }

    /** a test's own call: 1 unpaid, 2 timed out, 3 failed, 4 paid */
    public static void setStatus(String orderId, int status) throws JSONException {
        orders.get(orderId).put("status", status);
        if (status == 4) {
            WalletRoutes.paid(WalletRoutes.orders, orders.get(orderId).getString("user_id").substring(1), orderId);
        }
    }

    /** the last order created, or null */
    public static JSONObject lastOrder() {
        JSONObject last = null;
        for (JSONObject order : orders.values()) {
            if (last == null || order.optLong("seq") > last.optLong("seq")) {
                last = order;
            }
        }
        return last;
    }

    /** path starts with /sdk/apps/ */
    static String handle(HttpExchange exchange, String path, String body) throws JSONException {
        String method = exchange.getRequestMethod();
        String sign = exchange.getRequestHeaders().getFirst("X-Client-Sign");
        String expected = StandInServer.hmacSha256Hex(APP_KEY.getBytes(StandardCharsets.UTF_8),
                (method + path + ("POST".equals(method) ? body : "")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(sign)) {
            return error(1001, "签名错误");
        }
        String[] parts = path.split("/");
        // "", sdk, apps, {appId}, users, {userId}, matrix_orders  |  "", sdk, apps, {appId}, orders, {orderId}
        if ("POST".equals(method) && parts.length == 7 && "users".equals(parts[4]) && "matrix_orders".equals(parts[6])) {
            String token = exchange.getRequestHeaders().getFirst("X-Login-Token");
            if (token == null || token.isEmpty() || parts[5].isEmpty()) {
                return error(4001, "登录已失效");
            }
            return create(parts[3], parts[5], new JSONObject(body));
        }
        if ("GET".equals(method) && parts.length == 6 && "orders".equals(parts[4])) {
            String token = exchange.getRequestHeaders().getFirst("LoginToken");
            if (token == null || token.isEmpty()) {
                return error(4001, "登录已失效");
            }
            JSONObject order = orders.get(parts[5]);
            JSONArray list = new JSONArray();
            if (order != null) {
                list.put(new JSONObject()
                        .put("orderid", order.getString("matrix_orderid"))
                        .put("app_orderid", order.getString("app_orderid"))
                        .put("status", order.getInt("status"))
                        .put("create_time", order.getInt("create_time"))
                        .put("order_price", order.getDouble("order_price"))
                        .put("order_currency", order.optString("order_currency", "CNY")));
            }
            return new JSONObject().put("code", 1000).put("msg", "ok").put("orders", list).toString();
        }
        return error(404, "no such path " + path);
    }

    private static String create(String appId, String userId, JSONObject order) throws JSONException {
        String uid = userId.substring(1); // the matrix user is "g" + the MuMu uid
        String payMethod = order.optString("pay_method");
        String payMode = order.optString("pay_mode");
        if (order.optString("app_orderid").isEmpty() || order.optDouble("order_price", 0) <= 0) {
            return error(1001, "订单参数错误");
        }
        String orderId = "MX" + (orders.size() + 1) + System.currentTimeMillis();
        String orderInfo;
        if ("gift_card".equals(payMethod)) {
            String refused = takeGiftCards(uid, order);
            if (refused != null) {
                return error(1001, refused);
            }
            orderInfo = "";
        } else if ("alipay".equals(payMethod) && "app".equals(payMode)) {
            orderInfo = "app_id=" + appId + "&out_trade_no=" + orderId + "&total_amount=" + order.getDouble("order_price")
                    + "&subject=" + order.optString("product_name") + "&sign=standin";
        } else if ("alipay".equals(payMethod) && "superqr_new".equals(payMode)) {
            orderInfo = "https://qr.alipay.example/" + orderId + "?picSize=3";
        } else if ("weixinpay".equals(payMethod) && "qrcode".equals(payMode)) {
            orderInfo = "weixin://wxpay/bizpayurl?pr=" + orderId;
        } else if ("weixinpay".equals(payMethod) && "h5".equals(payMode)) {
            orderInfo = "https://wx.tenpay.example/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + orderId;
        } else {
            return error(1001, "不支持的支付方式");
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        order.put("matrix_orderid", orderId)
                .put("user_id", userId)
                .put("status", "gift_card".equals(payMethod) ? 4 : 1)
                .put("create_time", now)
                .put("seq", System.nanoTime());
        orders.put(orderId, order);
        WalletRoutes.bill(uid, orderId, order.optString("product_name"), order.getDouble("order_price"),
                payMethod, "gift_card".equals(payMethod));
        return new JSONObject()
                .put("code", 1000)
                .put("msg", "ok")
                .put("matrix_orderid", orderId)
                .put("order_info", orderInfo)
                .put("create_time", now)
                .put("expired_time", now + 900)
                .put("order_price", order.getDouble("order_price"))
                .put("order_currency", order.optString("order_currency", "CNY"))
                .toString();
    }

    /**
     * pays the order from the gift cards it lists: each must be the user's and their balances must cover
     * order_price (yuan); the amounts are then taken off the balances in list order. Null when paid, else why not.
     */
    private static String takeGiftCards(String uid, JSONObject order) throws JSONException {
        JSONArray listed = order.getJSONArray("gift_cards");
        List<JSONObject> cards = new ArrayList<>();
        long balance = 0;
        for (int i = 0; i < listed.length(); i++) {
            JSONObject card = PayRoutes.giftCardOf(uid, listed.getJSONObject(i).optString("card_no"));
            if (card == null) {
                return "礼品卡不可用";
            }
            cards.add(card);
            balance += card.getInt("balance_minor");
        }
        long left = Math.round(order.getDouble("order_price") * 100);
        if (balance < left) {
            return "礼品卡余额不足";
        }
        for (JSONObject card : cards) {
            int take = (int) Math.min(card.getInt("balance_minor"), left);
            card.put("balance_minor", card.getInt("balance_minor") - take);
            left -= take;
        }
        return null;
    }

    private static String error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }
}
