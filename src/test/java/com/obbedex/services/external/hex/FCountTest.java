package com.obbedex.services.external.hex;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.gpdd.fcount.db.DBHelper;
import com.netease.gpdd.fcount.repo.EventRepo;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.FCountServer;

/**
 * FCount, set up at init with the app's key: page views, the login and the SDK's events kept in its
 * database, uploaded in batches to the stand-in's project_config and event hub over https; a 200
 * answer deletes the rows sent, a refused batch keeps them. FCount reaches the stand-in through the manifest's FCOUNT_API_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class FCountTest {

    @Test
    public void eventsAreKeptThenSentInABatchAndDeleted() throws Exception {
        EventRepo.INSTANCE.setCOMPACT_TIME_MILLIS(4000);
        FCountServer.failing = true; // refused batches stay in the database
        BackgroundStart start = new BackgroundStart().login();
        start.gameController.pause().resume(); // a page shown again
        Map<String, String> kept = new HashMap<>();
        Await.until("page view, login and SDK events kept", () -> {
            kept.putAll(events());
            return kept.containsValue("FLERKEN_page_view") && kept.containsValue("FLERKEN_change_user")
                    && kept.containsValue("sdk_login_success");
        });
        int batches = FCountServer.batches.get();
        FCountServer.failing = false;
        start.gameController.pause().resume(); // a new page view signals the uploader
        Await.until("a batch sent", () -> FCountServer.batches.get() > batches);
        Await.until("the rows sent deleted", () -> {
            Map<String, String> now = events();
            for (String uuid : kept.keySet()) {
                if (now.containsKey(uuid)) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(start.server.requestsTo("/fcount/sdk/project_config").size() > 0);
    }

    /** uuid → event name of the rows in FCount's database (read through its own helper) */
    private static Map<String, String> events() {
        Map<String, String> rows = new HashMap<>();
        SQLiteDatabase db = DBHelper.Companion.getINSTANCE().getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select uuid, name from events", null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return rows;
    }
}
