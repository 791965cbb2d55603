// Part of the MuMu user API stand-in (see MuMuServer): the user centre: user/info (the account's ID, phone,
// bindings, VIP and the pages of the user centre's grid, with the unread messages and the gifts to use) and
// user/notifications (the floating ball's bubbles: the user's gifts to use and unread messages, unless a test
// sets them).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserCenterRoutes {
    /** the ball's bubbles by uid, set by a test; an account with none set gets them from its gifts and messages */
    public static final Map<String, JSONArray> bubbles = new ConcurrentHashMap<>();
    /** the user centre's pages: action, title (action_type 1 = a native page) */
    static final String[][] PAGES = {{"my_message", "消息"}, {"gift", "礼包"}, {"wallet", "钱包"},
            {"coupon", "优惠券"}, {"feedback", "客服"}, {"change_mobile", "手机"}};

    static void register(final MuMuServer server) {
        server.on("user/info", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            int unread = unreadMessages(account.uid);
            JSONArray items = new JSONArray();
            for (String[] page : PAGES) {
                items.put(new JSONObject().put("action", page[0]).put("display_name", page[1]).put("action_type", 1)
                        .put("icon", "").put("label", "").put("url", "")
                        .put("count", "gift".equals(page[0]) ? giftsToUse(account.uid) : 0)
                        .put("unread_count", "my_message".equals(page[0]) ? unread : 0));
            }
            return MuMuServer.ok().put("user_id", Integer.parseInt(account.uid)).put("nickname", account.nickname)
                    .put("mobile", account.mobile).put("is_bind_mobile", !account.mobile.isEmpty())
                    .put("is_bind_weixin", account.wechat).put("is_set_psw", !account.password.isEmpty())
                    .put("is_set_pay_psw", !account.payPassword.isEmpty()).put("msg_unread_count", unread)
                    .put("check_screen_time", BackgroundRoutes.minors.containsKey(account.uid))
                    .put("vip_info", new JSONObject().put("level", 1).put("name", "VIP1").put("expired_at", "2099-12-31")
                            .put("url", RegisterRoutes.webUrlMap().getString("vip") + "?uid=" + account.uid)
                            .put("current_exp", 120).put("exp_promotion", 500).put("promotion_progress", 24)
                            .put("next_level_distance", "380"))
                    .put("items", items);
        });
        server.on("user/notifications", call -> {
            MuMuServer.Account account = call.user(server);
            if (account == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            JSONArray items = bubbles.get(account.uid);
            int unread = unreadMessages(account.uid);
            if (items == null) {
                items = new JSONArray();
                if (giftsToUse(account.uid) > 0) {
                    items.put(new JSONObject().put("bubble_type", 2).put("text", "新礼包可领取")
                            .put("url", RegisterRoutes.webUrlMap().getString("gift")));
                }
                if (unread > 0) {
                    items.put(new JSONObject().put("bubble_type", 7).put("text", "你有" + unread + "条未读消息")
                            .put("url", RegisterRoutes.webUrlMap().getString("entry")));
                }
            }
            return MuMuServer.ok().put("show_reddot", items.length() > 0 || unread > 0 ? 2 : 1).put("popup_url", "").put("bubbles_info", items);
        });
    }

    /** the user's messages not yet read (redot 2) */
    static int unreadMessages(String uid) throws JSONException {
        int unread = 0;
        List<JSONObject> messages = MessageRoutes.messagesOf(uid);
        synchronized (messages) {
            for (JSONObject message : messages) {
                unread += message.getInt("redot") == 2 ? 1 : 0;
            }
        }
        return unread;
    }

    /** the user's gifts not yet expired */
    static int giftsToUse(String uid) throws JSONException {
        int usable = 0;
        for (JSONObject gift : MessageRoutes.giftsOf(uid)) {
            usable += gift.getLong("expired_time") > System.currentTimeMillis() / 1000L ? 1 : 0;
        }
        return usable;
    }

    /** the login answer the server gives the account (as login/by_psw does), for a test to keep as the SDK does */
    public static JSONObject loginAnswer(MuMuServer server, MuMuServer.Account account) throws JSONException {
        return RegisterRoutes.login(server, account);
    }
}
