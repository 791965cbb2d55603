// Part of the MuMu user API stand-in (see MuMuServer): the services: device_init, other/get_configs, other/get_ads, other/check_update, other/user_agreement/config, screen_time/*, user/game/heartbeat.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRoutes {
    /**
     * when the user agreement was last changed (update_time, seconds); the SDK shows its privacy page while
     * this is later than the one the player agreed to. 0 = never changed, so no page; tests set it.
     */
    public static volatile long agreementUpdateTime = 0;
    /** devices the API initialised: device id → device key */
    static final Map<String, String> DEVICES = new ConcurrentHashMap<>();

    static void register(MuMuServer server) {
        server.on("device_init", call -> {
            if (call.param("ci").isEmpty() || call.param("app_id").isEmpty()) {
                return MuMuServer.error(1008, "设备信息无效");
            }
            String id = "MD" + (DEVICES.size() + 1);
            DEVICES.put(id, UUID.randomUUID().toString().replace("-", ""));
            return MuMuServer.ok().put("device_id", id).put("device_key", DEVICES.get(id));
        });
        server.on("other/get_configs", call -> MuMuServer.ok()
                .put("config", new JSONObject()
                        .put("contacts", "客服QQ：800000000")
                        .put("feedback", new JSONObject().put("type", "url")
                                .put("content", "http://127.0.0.1:" + StandInServer.PORT + "/mumu/feedback"))
                        .put("event_report_interval", 600))
                .put("online_interval", 120));
        server.on("other/get_ads", call -> MuMuServer.ok().put("ads", new JSONArray().put(new JSONObject()
                .put("url", "http://127.0.0.1:" + StandInServer.PORT + "/mumu/ad?app_id=" + call.param("app_id"))
                .put("image", "http://127.0.0.1:" + StandInServer.PORT + "/mumu/ad.png"))));
        server.on("other/user_agreement/config", call -> MuMuServer.ok()
                .put("content", "欢迎使用MuMu账号。请阅读<a href=\"http://127.0.0.1:" + StandInServer.PORT
                        + "/mumu/agreement\">《用户协议》</a>与隐私政策，同意后继续。")
                .put("user_agreement_url", "http://127.0.0.1:" + StandInServer.PORT + "/mumu/agreement")
                .put("update_time", agreementUpdateTime));
    }
}
