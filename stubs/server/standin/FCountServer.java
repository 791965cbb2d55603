// Stand-in for FCount's servers, over the stand-in's https port (FCount requires https): the project
// config (POST /fcount/sdk/project_config, header X-Auth-Token = the app key) and the event hub it
// names (POST /fcount/events, a gzip'd JSON list of events with the X-Auth-User/X-Auth-Token it gave).
// It answers 200 and counts the batches (an error for a wrong auth, or while failing is set).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public final class FCountServer {
    static final String AUTH_USER = "gzcq_fcount";
    static final String AUTH_TOKEN = "gzcq_fcount_token";
    /** event batches received */
    public static final AtomicInteger batches = new AtomicInteger();
    /** set by a test: the event hub refuses every batch */
    public static volatile boolean failing;

    static String handle(HttpExchange exchange, String path) throws JSONException, StandInServer.HubError {
        if (path.equals("/fcount/sdk/project_config")) {
            if (exchange.getRequestHeaders().getFirst("X-Auth-Token") == null) {
                return new JSONObject().put("status", "unauthorized").toString();
            }
            return new JSONObject().put("status", "ok").put("data", new JSONObject()
                    .put("proxima_url", "https://127.0.0.1:" + StandInServer.HTTPS_PORT + "/fcount/events")
                    .put("proxima_auth_user", AUTH_USER)
                    .put("proxima_auth_token", AUTH_TOKEN)
                    .put("project_name", "gzcq")
                    .put("project_secret", "gzcq_secret")).toString();
        }
        if (path.equals("/fcount/events") && failing) {
            throw new StandInServer.HubError(503, "unavailable");
        }
        if (path.equals("/fcount/events") && AUTH_USER.equals(exchange.getRequestHeaders().getFirst("X-Auth-User"))
                && AUTH_TOKEN.equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
            batches.incrementAndGet();
            return "{}";
        }
        throw new StandInServer.HubError(401, "unauthorized");
    }
}
