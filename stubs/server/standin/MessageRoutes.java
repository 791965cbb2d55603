// Part of the MuMu user API stand-in (see MuMuServer): the user's messages, gifts, coupons and feedback:
// user/messages, user/gifts, user/coupons, other/feedback, other/feedback/link. Each account gets a few
// messages, gifts and coupons the first time it asks; tests may change them through the maps below.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageRoutes {
    /** messages a user/messages call hands out at most */
    public static final int MESSAGE_PAGE = 5;
    public static final String FEEDBACK_LINK = "https://service.portal.example/feedback";

    /** by uid, oldest first: {id, created_time (s), msg_type (1 system), redot (2 unread), title} */
    public static final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    /** by uid: {name, content, instructions, sn, begin_use_time, expired_time} */
    public static final Map<String, List<JSONObject>> gifts = new ConcurrentHashMap<>();
    /** by uid: {user_coupon_id, issue_name, par_value, minimum_charges, ...}, answered as UNUSED */
    public static final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<>();
    /** by uid: {content, mobile} as received */
    public static final Map<String, List<JSONObject>> feedback = new ConcurrentHashMap<>();
    /** a test's one-time failure: path → the error code its next call answers */
    public static final Map<String, Integer> failing = new ConcurrentHashMap<>();

    static void register(MuMuServer server) {
        server.on("user/messages", call -> {
            MuMuServer.Account user = call.user(server);
            if (failing(call) != null) {
                return MuMuServer.error(failing.remove(failing(call)), "服务繁忙，请稍后再试");
            }
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            List<JSONObject> all = messagesOf(user.uid);
            int fromId = parseInt(call.param("from_id"));
            boolean newer = !"2".equals(call.param("fetch_type"));
            JSONArray items = new JSONArray();
            int matching = 0;
            synchronized (all) {
                // newest first: newer ones above from_id (from the top), or older ones below it
                for (int i = all.size() - 1; i >= 0; i--) {
                    int id = all.get(i).getInt("id");
                    if (newer ? id > fromId : id < fromId) {
                        matching++;
                        if (items.length() < MESSAGE_PAGE) {
                            items.put(all.get(i));
                        }
                    }
                }
            }
            // the client replaces its list on the first call, or when more is newer than one call holds
            boolean flush = newer && (fromId == 0 || matching > MESSAGE_PAGE);
            return MuMuServer.ok().put("items", items).put("flush", flush ? 1 : 0);
        });
        server.on("user/gifts", call -> {
            MuMuServer.Account user = call.user(server);
            if (failing(call) != null) {
                return MuMuServer.error(failing.remove(failing(call)), "服务繁忙，请稍后再试");
            }
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            return MuMuServer.ok().put("gifts", new JSONArray(giftsOf(user.uid)));
        });
        server.on("user/coupons", call -> {
            MuMuServer.Account user = call.user(server);
            if (failing(call) != null) {
                return MuMuServer.error(failing.remove(failing(call)), "服务繁忙，请稍后再试");
            }
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            return MuMuServer.ok().put("coupons", new JSONObject().put("UNUSED", new JSONArray(couponsOf(user.uid))));
        });
        server.on("other/feedback", call -> {
            MuMuServer.Account user = call.user(server);
            if (failing(call) != null) {
                return MuMuServer.error(failing.remove(failing(call)), "服务繁忙，请稍后再试");
            }
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效");
            }
            String content = call.param("content").trim();
            String mobile = call.param("mobile");
            if (content.isEmpty()) {
                return MuMuServer.error(1001, "请填写反馈内容");
            }
            if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
                return MuMuServer.error(1001, "手机号格式不正确");
            }
            feedback.computeIfAbsent(user.uid, uid -> new ArrayList<>())
                    .add(new JSONObject().put("content", content).put("mobile", mobile));
            return MuMuServer.ok();
        });
        server.on("other/feedback/link", call -> MuMuServer.ok().put("url", FEEDBACK_LINK));
    }

    /** the call's path when a test made it fail, or null */
    static String failing(MuMuServer.Call call) {
        String path = call.path.substring("/api/v1/".length());
        return failing.containsKey(path) ? path : null;
    }

    public static List<JSONObject> messagesOf(String uid) {
        return messages.computeIfAbsent(uid, id -> {
            List<JSONObject> list = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000L;
            try {
                for (int i = 1; i <= 6; i++) {
                    list.add(message(i, now - (7 - i) * 3600L, i == 1 ? 1 : 2, i > 4, "消息" + i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        });
    }

    public static JSONObject message(int id, long createdTime, int msgType, boolean unread, String title) throws JSONException {
        return new JSONObject().put("id", id).put("created_time", createdTime).put("msg_type", msgType)
                .put("redot", unread ? 2 : 1).put("title", title);
    }

    public static List<JSONObject> giftsOf(String uid) {
        return gifts.computeIfAbsent(uid, id -> {
            List<JSONObject> list = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000L;
            try {
                list.add(gift("新手礼包", "金币×100", "在游戏设置中输入兑换码领取，每个角色限领一次", "GZCQ-NEW-" + id, now - 86400L, now + 30 * 86400L));
                list.add(gift("周末礼包", "钻石×10", "登录游戏后领取", "GZCQ-WEEK-" + id, now - 30 * 86400L, now - 86400L));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        });
    }

    public static JSONObject gift(String name, String content, String instructions, String sn, long beginUseTime, long expiredTime) throws JSONException {
        return new JSONObject().put("name", name).put("content", content).put("instructions", instructions)
                .put("sn", sn).put("begin_use_time", beginUseTime).put("expired_time", expiredTime);
    }

    public static List<JSONObject> couponsOf(String uid) {
        return coupons.computeIfAbsent(uid, id -> {
            List<JSONObject> list = new ArrayList<>();
            try {
                list.add(coupon(id + "01", "满30减5", 500, 3000));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        });
    }

    /** a coupon worth parValue fen, usable from minimumCharges fen, for 30 days */
    public static JSONObject coupon(String userCouponId, String name, int parValue, int minimumCharges) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        return new JSONObject().put("user_coupon_id", userCouponId).put("issue_name", name).put("par_value", parValue)
                .put("minimum_charges", minimumCharges).put("begin_use_time", now).put("expired_time", now + 30 * 86400L)
                .put("usable_game", "光之传奇").put("coupon_type_desc", "满减券");
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
