// Part of the MuMu user API stand-in (see MuMuServer): the checkout: get_pay_methods, coupons/order_choice,
// coupons/order_choice_list, gift_card/order_choice_list, gift_card/cal_usage, order/payment/close and
// order/payment/retention. The user's coupons are those of user/coupons (MessageRoutes.couponsOf); gift cards
// are kept here by uid (none unless a test gives some). No retention offer is made unless a test sets one.
// No money moves here: the pay itself goes to the matrix, Alipay or coin stand-ins, which answer unpaid.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayRoutes {
    /** gift cards by uid: {card_no, gift_card_name, face_value_minor, balance_minor, valid_start_time, valid_end_time, valid_end_time_ts} */
    public static final Map<String, List<JSONObject>> giftCards = new ConcurrentHashMap<>();
    /** order/payment/close calls: their parameters (app_orderid, user_coupon_id, gift_card_list ...) */
    public static final List<JSONObject> closedOrders = new ArrayList<>();
    /** what order/payment/retention answers besides code and msg (retention_type, title, coupon_info, order_info ...); null: no offer */
    public static volatile JSONObject retentionOffer;

    /** a gift card with balance fen */
    public static JSONObject giftCard(String cardNo, String name, int balance) throws JSONException {
        long end = System.currentTimeMillis() / 1000L + 30 * 86400L;
        return new JSONObject().put("card_no", cardNo).put("gift_card_name", name).put("face_value_minor", balance)
                .put("balance_minor", balance).put("valid_start_time", "2026-01-01").put("valid_end_time", "2026-12-31")
                .put("valid_end_time_ts", end);
    }

    public static List<JSONObject> giftCardsOf(String uid) {
        return giftCards.computeIfAbsent(uid, id -> new ArrayList<>());
    }

    /** the user's gift card of this number, or null */
    static JSONObject giftCardOf(String uid, String cardNo) throws JSONException {
        for (JSONObject card : giftCardsOf(uid)) {
            if (card.getString("card_no").equals(cardNo)) {
                return card;
            }
        }
        return null;
    }

    static void register(final MuMuServer server) {
        server.on("get_pay_methods", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            JSONArray items = new JSONArray()
                    .put(method("payment_alipay_app", "支付宝"))
                    .put(method("payment_alipay_qrcode", "支付宝扫码"))
                    .put(method("payment_weixin_qrcode", "微信扫码"))
                    .put(method("payment_weixin_h5", "微信支付"))
                    .put(method("payment_sdk_coin", "金币"));
            return MuMuServer.ok().put("items", items).put("coin_balance", user.coins)
                    .put("default_method_key", "payment_alipay_app").put("has_recharge_activity", false);
        });
        server.on("coupons/order_choice", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            int price = parseInt(call.param("order_price"));
            JSONObject best = null;
            int usable = 0;
            for (JSONObject coupon : MessageRoutes.couponsOf(user.uid)) {
                if (coupon.getInt("minimum_charges") <= price) {
                    usable++;
                    if (best == null || coupon.getInt("par_value") > best.getInt("par_value")) {
                        best = coupon;
                    }
                }
            }
            JSONObject answer = MuMuServer.ok().put("usable_coupon_cnt", usable);
            if (best != null) {
                int rebate = Math.min(best.getInt("par_value"), price - 1);
                answer.put("order_info", new JSONObject().put("coupon_name", best.getString("issue_name"))
                        .put("user_coupon_id", best.getString("user_coupon_id")).put("coupon_par", best.getInt("par_value"))
                        .put("coupon_rebate", rebate).put("order_price", price).put("should_pay", price - rebate));
            }
            return answer;
        });
        server.on("coupons/order_choice_list", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            int price = parseInt(call.param("order_price"));
            JSONArray coupons = new JSONArray();
            JSONArray reasons = new JSONArray();
            for (JSONObject coupon : MessageRoutes.couponsOf(user.uid)) {
                coupons.put(coupon);
                if (coupon.getInt("minimum_charges") > price) {
                    reasons.put(new JSONObject().put("user_coupon_id", coupon.getString("user_coupon_id"))
                            .put("reason", "未达到使用门槛"));
                }
            }
            return MuMuServer.ok().put("coupons", coupons).put("unusable_reasons", reasons);
        });
        server.on("gift_card/order_choice_list", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            // the cards are chosen for the order in list order until it is covered
            List<JSONObject> cards = giftCardsOf(user.uid);
            return usage(cards, parseInt(call.param("order_price")))
                    .put("usable_gift_card_list", new JSONArray(cards)).put("has_unusable_gift_cards", false);
        });
        server.on("gift_card/cal_usage", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            List<JSONObject> chosen = new ArrayList<>();
            JSONArray list = call.json.optJSONArray("gift_card_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject card = giftCardOf(user.uid, list.getJSONObject(i).optString("card_no"));
                if (card != null) {
                    chosen.add(card);
                }
            }
            return usage(chosen, parseInt(call.param("order_price")));
        });
        server.on("order/payment/close", call -> {
            if (call.user(server) == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            JSONObject closed = new JSONObject(call.json.toString());
            for (Map.Entry<String, String> p : call.params.entrySet()) {
                closed.put(p.getKey(), p.getValue());
            }
            synchronized (closedOrders) {
                closedOrders.add(closed);
            }
            return MuMuServer.ok();
        });
        server.on("order/payment/retention", call -> {
            if (call.user(server) == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            JSONObject offer = retentionOffer;
            JSONObject answer = MuMuServer.ok().put("retention_type", 0);
            if (offer != null) {
                for (java.util.Iterator<String> keys = offer.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, offer.get(key));
                }
            }
            return answer;
        });
    }

    private static JSONObject method(String key, String name) throws JSONException {
        return new JSONObject().put("key", key).put("name", name).put("label", "").put("enabled", true);
    }

    /** the rebate of each card (its balance, up to what is left of the order) and the total */
    private static JSONObject usage(List<JSONObject> cards, int price) throws JSONException {
        JSONArray usages = new JSONArray();
        int total = 0;
        for (JSONObject card : cards) {
            int rebate = Math.min(card.getInt("balance_minor"), price - total);
            if (rebate <= 0) {
                break;
            }
            usages.put(new JSONObject().put("card_no", card.getString("card_no")).put("rebate", rebate));
            total += rebate;
        }
        return MuMuServer.ok().put("gift_card_usages", usages).put("total_rebate", total);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
