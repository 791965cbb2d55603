// Part of the MuMu user API stand-in (see MuMuServer): the services the SDK runs by itself: the game
// heartbeat (user/game/heartbeat, answering the ttl of the next beat), anti-addiction (screen_time/update:
// the minutes left today for the users under it; screen_time/consume: the notice that stops a pay),
// and the upgrade check (other/check_update, with a small package served at /mumu_upgrade/ and its MD5).
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class BackgroundRoutes {
    /** seconds to the next heartbeat, as the server answers it */
    public static volatile int ttl = 300;
    /** heartbeats received: "uid session_id" */
    public static final List<String> heartbeats = Collections.synchronizedList(new ArrayList<>());
    /** uids under anti-addiction → minutes of play allowed today (before what they reported) */
    public static final Map<String, Integer> minors = new ConcurrentHashMap<>();
    /** uid → milliseconds of play reported today */
    public static final Map<String, Long> played = new ConcurrentHashMap<>();
    /** the largest single pay (in cents) a user under anti-addiction may make */
    public static final int MINOR_PAY_LIMIT = 5000;
    /** whether check_update offers the package */
    public static volatile boolean updateOffered = false;
    /** the MD5 check_update gives for the package (the real one unless set otherwise) */
    public static volatile String updateMd5;
    /** while true, the package download fails (HTTP 400) */
    public static volatile boolean downloadBroken = false;
    /** when set, the package download waits for it before answering */
    public static volatile CountDownLatch downloadGate;
    /** the package: a small file served at /mumu_upgrade/gzcq_1.1.apk */
    public static final String PACKAGE = buildPackage();

    private static String buildPackage() {
        StringBuilder sb = new StringBuilder("GZCQ-UPGRADE-1.1\n");
        for (int i = 0; sb.length() < 20000; i++) {
            sb.append("line ").append(i).append('\n');
        }
        return sb.toString();
    }

    static void register(final MuMuServer server) {
        server.on("user/game/heartbeat", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            heartbeats.add(user.uid + " " + call.param("session_id"));
            return MuMuServer.ok().put("data", new JSONObject().put("ttl", ttl));
        });
        server.on("screen_time/update", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            if (!minors.containsKey(user.uid)) {
                return MuMuServer.error(4010, "无需防沉迷");
            }
            long total = played.merge(user.uid, parseLong(call.param("screen_time")), Long::sum);
            int remain = (int) (minors.get(user.uid) - total / 60000);
            String notice = remain <= 0 ? "根据防沉迷规定，您今日的游戏时间已用完，请注意休息。"
                    : remain <= 15 ? "您今日的游戏时间还剩" + remain + "分钟，请合理安排。" : "";
            return MuMuServer.ok().put("data", new JSONObject().put("remain_time", remain).put("notice", notice));
        });
        server.on("screen_time/consume", call -> {
            MuMuServer.Account user = call.user(server);
            if (user == null) {
                return MuMuServer.error(4001, "登录已失效，请重新登录");
            }
            String notice = minors.containsKey(user.uid) && parseLong(call.param("order_price")) > MINOR_PAY_LIMIT
                    ? "根据防沉迷规定，未成年用户单笔充值不得超过50元。" : "";
            return MuMuServer.ok().put("data", new JSONObject().put("notice", notice));
        });
        server.on("other/check_update", call -> {
            if (!updateOffered) {
                return MuMuServer.ok().put("need_update", false);
            }
            return MuMuServer.ok().put("need_update", true).put("upgrade_info", new JSONObject()
                    .put("url", "http://127.0.0.1:" + StandInServer.PORT + "/mumu_upgrade/gzcq_1.1.apk")
                    .put("size", PACKAGE.length())
                    .put("md5", updateMd5 != null ? updateMd5 : StandInServer.md5(PACKAGE))
                    .put("version", "1.1")
                    .put("tips", "发现新版本 1.1"));
        });
    }

    /** the package download (path under /mumu_upgrade/); another name, or while broken, answers an error */
    static String download(String path) throws StandInServer.HubError {
        CountDownLatch gate = downloadGate;
        if (gate != null) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (downloadBroken || !path.equals("/mumu_upgrade/gzcq_1.1.apk")) {
            throw new StandInServer.HubError(404, "no such file");
        }
        return PACKAGE;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
