package com.netease.gpdd.fcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.StandInServer;

/** An event logged once FCount is started is kept in its database with the device fields. */
@RunWith(RobolectricTestRunner.class)
public class FCountStoreTest {

    private static String params(String event) {
        Context app = RuntimeEnvironment.getApplication();
        if (!app.getDatabasePath("com.netease.gpdd.fcount").exists()) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("com.netease.gpdd.fcount").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT params FROM events WHERE name = ?", new String[]{event})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void loggedEventIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the upload goes to this machine, where nothing speaks https: the events stay
        FCount fCount = new FCount(app, "AIYlSjUt", true, true, true, true, 0, null, "android", true,
                "https://127.0.0.1:" + StandInServer.PORT + "/fcount");
        fCount.setUid("u1");
        fCount.logEvent("pay_click", Collections.singletonMap("price", 6));
        fCount.setStarted(true);
        Await.until("event stored", () -> params("pay_click") != null);

        JSONObject event = new JSONObject(params("pay_click"));
        assertEquals(6, event.getInt("price"));
        assertEquals("u1", event.getString("uid"));
        assertEquals("com.yh.gzcq", event.getString("__package_name"));
        assertEquals("1.0", event.getString("__app_version"));
        assertTrue(event.has("session_id"));
    }
}
