package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.GameEventServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Game events: the game's role report → MuMuApi.uploadGameEvent → GameEvents → an encrypted cache file →
 * the WorkService upload its alarm starts → the event server; OK removes the file, a failure keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    private static final String UPLOAD = "upload_game_event";

    @Test
    public void theRoleReportIsCachedAndUploadedKeptUntilTheServerTakesIt() throws Exception {
        BackgroundStart start = new BackgroundStart().login();
        MainActivity.nativeAndroid.callFromGame("ReqUploadRole", "{\"type\":\"start\",\"role_id\":\"r1\","
                + "\"role_name\":\"光明\",\"level\":\"12\",\"server_id\":\"s1\",\"server_name\":\"一区\"}");
        Await.until("the upload alarm", () -> start.alarm(UPLOAD) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = start.alarm(UPLOAD);
        File cache = new File(shadowOf(alarm.operation).getSavedIntent().getStringExtra("param_extra"));
        Await.until("the event cached", () -> cache.list() != null && cache.list().length > 0);
        Thread.sleep(5500); // the upload takes files older than 5 s
        List<String> cached = Arrays.asList(cache.list());

        GameEventServer.failing = true;
        int tries = start.server.requestsTo("/mumu_events").size();
        start.fire(alarm);
        Await.until("the refused upload", () -> start.server.requestsTo("/mumu_events").size() > tries && pendingCleared());
        assertTrue("refused events stay cached", Arrays.asList(cache.list()).containsAll(cached));

        GameEventServer.failing = false;
        MainActivity.nativeAndroid.callFromGame("ReqUploadRole", "{\"type\":\"upgrade\",\"role_id\":\"r1\","
                + "\"role_name\":\"光明\",\"level\":\"13\",\"server_id\":\"s1\",\"server_name\":\"一区\"}");
        Await.until("the next upload alarm", () -> start.alarm(UPLOAD) != null);
        Thread.sleep(5500);
        start.fire(start.alarm(UPLOAD));
        Await.until("the sent events removed", () -> Collections.disjoint(Arrays.asList(cache.list()), cached)
                && GameEventServer.types().contains("role_upgrade"));
        assertTrue(GameEventServer.types().contains("role_login_success"));
        String roleLogin = null;
        synchronized (GameEventServer.events) {
            for (org.json.JSONObject event : GameEventServer.events) {
                if ("role_login_success".equals(event.optString("type"))) {
                    roleLogin = event.optString("role_name") + " " + event.optString("project") + " " + event.optString("app_id");
                }
            }
        }
        assertNotNull(roleLogin);
        assertEquals("光明 mumusdk gzcq_mumu", roleLogin);
    }

    /** the upload task clears the pending flag when done: a new event then sets a new alarm */
    private static boolean pendingCleared() {
        try {
            java.lang.reflect.Field pending = WorkServiceHandler.class.getDeclaredField("pending");
            pending.setAccessible(true);
            return !pending.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
