package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obbedex.services.external.MuMuApi;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.BackgroundRoutes;

/** The heartbeat: started by the login, beaten by its alarm, re-armed after the server's ttl, stopped by logout. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private static final String BEAT = "android.mumu.conn.HEART_BEAT_UPLOAD";

    @Test
    public void loginStartsTheBeatWhichRearmsAfterTheTtlUntilLogout() throws Exception {
        BackgroundStart start = new BackgroundStart().login();
        ShadowAlarmManager.ScheduledAlarm first = start.alarm(BEAT);
        assertNotNull("the first beat is set at login", first);
        int before = BackgroundRoutes.heartbeats.size();
        BackgroundRoutes.ttl = 90;
        long fired = System.currentTimeMillis();
        start.fire(first);
        Await.until("the heartbeat", () -> BackgroundRoutes.heartbeats.size() > before);
        assertEquals(start.account.uid + " " + AppContextHolder.getInstance().sessionId,
                BackgroundRoutes.heartbeats.get(before));
        Await.until("the next beat", () -> start.alarm(BEAT) != null);
        long next = start.alarm(BEAT).getTriggerAtMs() - fired;
        assertEquals(90_000, next, 5_000);

        MuMuApi.getInstance().logout(start.game);
        assertNull("logout stops the beat", start.alarm(BEAT));
    }
}
