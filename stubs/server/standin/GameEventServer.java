// Stand-in for the MuMu SDK's game-event server (EventCache's upload, the manifest's MUMU_EVENT_URL,
// at /mumu_events on the stand-in server): each POST is one event as JSON; it keeps the events and
// answers OK, or, while failing is set, an error body (the SDK then keeps the event for the next upload).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameEventServer {
    /** the events received */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** while true, every upload is refused */
    public static volatile boolean failing = false;

    static String handle(String body) throws JSONException {
        if (failing) {
            return "ERROR";
        }
        events.add(new JSONObject(body));
        return "OK";
    }

    /** the types of the events received */
    public static List<String> types() {
        List<String> types = new ArrayList<>();
        synchronized (events) {
            for (JSONObject event : events) {
                types.add(event.optString("type"));
            }
        }
        return types;
    }
}
