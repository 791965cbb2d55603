// Part of the MuMu user API stand-in (see MuMuServer): the coin wallet: wallet/*, exchange_code/*.
// The coin balance is the account's coins; a recharge order is made unpaid and stays so unless a test
// calls setPaid. The coin records and bills start empty and are filled from the recharges, coin orders and
// matrix orders the stand-in takes for the user; tests may add more.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WalletRoutes {
    /** coins per yuan */
    public static final int RATE = 10;
    public static final int CUSTOM_CHOICE_ID = 100;
    /** {choice_id, price (yuan), coin} */
    static final int[][] CHOICES = {{1, 6, 60}, {2, 30, 300}, {3, 98, 980}};

    /** by uid, newest first: wallet/coin/order/history {occurred_time, orderid, coin, status, order_type, product_name, pay_method} */
    public static final Map<String, List<JSONObject>> coinRecords = new ConcurrentHashMap<>();
    /** by uid, newest first: wallet/order/history {orderid, product_name, status, occurred_time, order_price, pay_method} */
    public static final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
    /** recharge orders by order id: {uid, coin, price, paid} */
    public static final Map<String, JSONObject> rechargeOrders = new ConcurrentHashMap<>();
    /** exchange codes not yet used → the coupon each gives */
    public static final Map<String, JSONObject> exchangeCodes = new ConcurrentHashMap<>();
    private static final AtomicInteger orderSeq = new AtomicInteger();

    static {
        try {
            exchangeCodes.put("GZCQ2026", MessageRoutes.coupon("9001", "兑换券", 1000, 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(MuMuServer server) {
        server.on("wallet/configs", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            JSONObject coin = new JSONObject().put("enabled", true).put("unread_count", 0).put("seleted", true);
            JSONObject coupon = new JSONObject().put("enabled", true)
                    .put("unread_count", MessageRoutes.couponsOf(user.uid).size()).put("seleted", false);
            return MuMuServer.ok().put("data", new JSONObject().put("coin", coin).put("coupon", coupon));
        });
        server.on("wallet/coin/choices", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            JSONArray choices = new JSONArray();
            for (int[] choice : CHOICES) {
                choices.put(new JSONObject().put("choice_id", choice[0]).put("price", choice[1]).put("coin", choice[2]));
            }
            return MuMuServer.ok().put("data", new JSONObject().put("coin_balance", user.coins)
                    .put("custom_choice_id", CUSTOM_CHOICE_ID).put("exchange_rate", RATE)
                    .put("recharge_tips", "1元=" + RATE + "木币").put("choices", choices));
        });
        server.on("wallet/coin/recharge/order/create", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            double price = parseDouble(call.param("order_price"));
            int coin = (int) parseDouble(call.param("coin"));
            int choiceId = (int) parseDouble(call.param("choice_id"));
            boolean valid = choiceId == CUSTOM_CHOICE_ID && price >= 1 && price == Math.floor(price) && coin == price * RATE;
            for (int[] choice : CHOICES) {
                valid |= choice[0] == choiceId && choice[1] == price && choice[2] == coin;
            }
            if (!valid) {
                return MuMuServer.error(1001, "充值金额不正确");
            }
            String orderId = "R" + System.currentTimeMillis() + orderSeq.incrementAndGet();
            rechargeOrders.put(orderId, new JSONObject().put("uid", user.uid).put("coin", coin).put("price", price).put("paid", false));
            recordsOf(coinRecords, user.uid).add(0, coinRecord(orderId, coin, 0, 0, coin + "木币"));
            return MuMuServer.ok().put("data", new JSONObject().put("orderid", orderId).put("productid", choiceId)
                    .put("product_name", coin + "木币").put("product_price", price).put("product_count", 1)
                    .put("notify_url", "http://127.0.0.1:" + StandInServer.PORT + "/mumuapi/notify/coin_recharge"));
        });
        server.on("wallet/coin/order/history", call -> page(server, call, coinRecords));
        server.on("wallet/order/history", call -> page(server, call, orders));
        server.on("exchange_code/exchange", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            JSONObject coupon = exchangeCodes.remove(call.param("exchange_code").trim());
            if (coupon == null) {
                return MuMuServer.error(1001, "兑换码无效或已使用");
            }
            List<JSONObject> coupons = MessageRoutes.couponsOf(user.uid);
            synchronized (coupons) {
                coupons.add(0, coupon);
            }
            return MuMuServer.ok().put("info", coupon);
        });
    }

    /** a test's own call: the recharge order is paid, its coins go to the account */
    public static void setPaid(MuMuServer server, String orderId) throws JSONException {
        JSONObject order = rechargeOrders.get(orderId);
        if (order == null || order.getBoolean("paid")) {
            return;
        }
        order.put("paid", true);
        server.accounts.get(order.getString("uid")).coins += order.getInt("coin");
        paid(coinRecords, order.getString("uid"), orderId);
    }

    static JSONObject page(MuMuServer server, MuMuServer.Call call, Map<String, List<JSONObject>> records) throws JSONException {
        MuMuServer.Account user = call.user(server);
        if (user == null) {
            return MuMuServer.error(4001, "登录已失效");
        }
        if (MessageRoutes.failing(call) != null) {
            return MuMuServer.error(MessageRoutes.failing.remove(MessageRoutes.failing(call)), "服务繁忙，请稍后再试");
        }
        int current = (int) parseDouble(call.param("current_page"));
        int size = Math.max(1, (int) parseDouble(call.param("page_size")));
        List<JSONObject> all = recordsOf(records, user.uid);
        JSONArray data = new JSONArray();
        synchronized (all) {
            for (int i = current * size; i < all.size() && i < (current + 1) * size; i++) {
                data.put(all.get(i));
            }
        }
        return MuMuServer.ok().put("data", data);
    }

    /** the user's coin records or bills, newest first; empty until the stand-in takes an order or a recharge */
    public static List<JSONObject> recordsOf(Map<String, List<JSONObject>> records, String uid) {
        return records.computeIfAbsent(uid, id -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** a game order the stand-in took for the user: a bill, paid or not yet */
    static void bill(String uid, String orderId, String productName, double orderPrice, String payMethod, boolean paid) throws JSONException {
        recordsOf(orders, uid).add(0, order(orderId, productName, orderPrice).put("pay_method", payMethod).put("status", paid ? 1 : 0));
    }

    /** the user's record of this order is paid */
    static void paid(Map<String, List<JSONObject>> records, String uid, String orderId) throws JSONException {
        for (JSONObject record : recordsOf(records, uid)) {
            if (orderId.equals(record.getString("orderid"))) {
                record.put("status", 1);
            }
        }
    }

    public static JSONObject coinRecord(String orderId, int coin, int status, int orderType, String productName) throws JSONException {
        return new JSONObject().put("occurred_time", now()).put("orderid", orderId).put("coin", coin).put("status", status)
                .put("order_type", orderType).put("product_name", productName).put("pay_method", "alipay");
    }

    public static JSONObject order(String orderId, String productName, double orderPrice) throws JSONException {
        return new JSONObject().put("orderid", orderId).put("product_name", productName).put("status", 1)
                .put("occurred_time", now()).put("order_price", orderPrice).put("pay_method", "支付宝");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
