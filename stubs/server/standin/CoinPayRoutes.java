// Part of the MuMu user API stand-in (see MuMuServer): pay with MuMu coins and the pay password:
// wallet/coin/pay/order/create, wallet/coin/mix/pay/order/create, wallet/coin/pay/order/status,
// user/pay_password/check, and user/pay_password/change (what the SDK calls to set the pay password,
// with the ticket of the identity check). Coin orders stay unpaid (status 1) unless a test marks one
// paid with setPaid; only then are the coins taken.
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoinPayRoutes {
    /** wrong pay passwords allowed before the pay password is locked */
    static final int PAY_PASSWORD_CHANCES = 5;

    /** coin orders by order id: uid, order_price, status (1 unpaid, 4 paid) */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** wrong pay passwords so far, by uid */
    static final Map<String, Integer> errors = new ConcurrentHashMap<>();
    /** tickets of the identity check (user/password/check, user/mobile/verify) allowed to set a pay password, by ticket → uid */
    public static final Map<String, String> payPasswordTickets = new ConcurrentHashMap<>();

    private static MuMuServer server;

    /** the MuMu user API stand-in the routes were registered with */
    public static MuMuServer server() {
        return server;
    }

    /** what only a test's own call does: the order is paid, the account's coins are taken */
    public static void setPaid(String orderId) throws JSONException {
        JSONObject order = orders.get(orderId);
        MuMuServer.Account account = server.accounts.get(order.getString("uid"));
        account.coins -= order.getInt("coins");
        order.put("status", 4);
        WalletRoutes.paid(WalletRoutes.coinRecords, account.uid, orderId);
        WalletRoutes.paid(WalletRoutes.orders, account.uid, orderId);
    }

    static void register(MuMuServer server) {
        CoinPayRoutes.server = server;
        server.on("user/pay_password/check", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            JSONObject wrong = checkPayPassword(account, call.param("password"));
            if (wrong != null) {
                return wrong;
            }
            String ticket = "PT" + System.nanoTime();
            payPasswordTickets.put(ticket, account.uid);
            return MuMuServer.ok().put("ticket", ticket);
        });
        server.on("user/pay_password/change", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            if (!account.uid.equals(payPasswordTickets.remove(call.param("ticket")))) {
                return MuMuServer.error(1001, "验证已失效，请重新验证");
            }
            if (!call.param("new_password").matches("\\d{6}")) {
                return MuMuServer.error(1001, "支付密码须为6位数字");
            }
            account.payPassword = call.param("new_password");
            errors.remove(account.uid);
            return MuMuServer.ok();
        });
        server.on("wallet/coin/pay/order/create", call -> createOrder(call, false));
        server.on("wallet/coin/mix/pay/order/create", call -> createOrder(call, true));
        server.on("wallet/coin/pay/order/status", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            JSONObject order = orders.get(call.param("orderid"));
            if (order == null || !account.uid.equals(order.getString("uid"))) {
                return MuMuServer.error(1001, "订单不存在");
            }
            return MuMuServer.ok().put("data", new JSONObject().put("status", order.getInt("status")));
        });
    }

    /** null when right; else the answer (2101 not set, 2102 wrong with the chances left) */
    private static JSONObject checkPayPassword(MuMuServer.Account account, String password) throws JSONException {
        if (account.payPassword.isEmpty()) {
            return MuMuServer.error(2101, "未设置支付密码");
        }
        int count = errors.getOrDefault(account.uid, 0);
        if (count < PAY_PASSWORD_CHANCES && account.payPassword.equals(password)) {
            errors.remove(account.uid);
            return null;
        }
        count = Math.min(count + 1, PAY_PASSWORD_CHANCES);
        errors.put(account.uid, count);
        return MuMuServer.error(2102, "支付密码错误").put("error_count", count).put("remain_chance", PAY_PASSWORD_CHANCES - count);
    }

    /** coins pay the whole order_price (fen), or, mixed, what recharge_price leaves */
    private static JSONObject createOrder(MuMuServer.Call call, boolean mixed) throws JSONException {
        MuMuServer.Account account = call.user(server);
        if (account == null) {
            return MuMuServer.error(4001, "登录已失效");
        }
        JSONObject wrong = checkPayPassword(account, call.param("pay_password"));
        if (wrong != null) {
            return wrong;
        }
        int price = Integer.parseInt(call.param("order_price"));
        int coins = mixed ? price - Integer.parseInt(call.param("recharge_price")) : price;
        if (coins < 0 || coins > account.coins) {
            return MuMuServer.error(1201, "木币余额不足");
        }
        String orderId = "MC" + (orders.size() + 1) + System.currentTimeMillis();
        orders.put(orderId, new JSONObject().put("uid", account.uid).put("order_price", price).put("coins", coins)
                .put("app_orderid", call.param("app_orderid")).put("status", 1));
        WalletRoutes.recordsOf(WalletRoutes.coinRecords, account.uid).add(0,
                WalletRoutes.coinRecord(orderId, coins, 0, 1, call.param("product_name")));
        WalletRoutes.bill(account.uid, orderId, call.param("product_name"), price / 100.0, "木币", false);
        JSONObject data = new JSONObject().put("orderid", orderId);
        if (mixed) {
            data.put("notify_url", call.param("notify_url"))
                    .put("product_name", call.param("product_name"))
                    .put("product_count", 1)
                    .put("product_price", (price - coins) / 100.0);
            return MuMuServer.ok().put("data", data);
        }
        return MuMuServer.ok().put("orderid", orderId).put("data", data);
    }
}
