package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BackgroundRoutes;

/**
 * Anti-addiction for a user the server keeps under it: online time sent (screen_time/update) as the
 * 2-minute timer counts it; under 15 minutes left → the reminder; none left → the warning page and a
 * logout with code 202; before a pay, screen_time/consume may stop it with its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private static final String UPDATE = "/mumuapi/api/v1/screen_time/update";

    @Test
    public void remindsUnder15MinutesThenWarnsAndLogsOutWhenTimeIsUp() throws Exception {
        BackgroundStart start = new BackgroundStart();
        BackgroundRoutes.minors.put(start.account().uid, 11);
        int updates = start.server.requestsTo(UPDATE).size();
        start.login();
        Await.until("the first screen_time/update", () -> start.server.requestsTo(UPDATE).size() > updates);
        start.gameController.pause().resume(); // the player leaves the game and comes back
        Await.until("the reminder", () -> reminder(start.game) != null);
        assertEquals("您今日的游戏时间还剩11分钟，请合理安排。", reminder(start.game));

        BackgroundRoutes.minors.put(start.account.uid, 2);
        int before = start.server.requestsTo(UPDATE).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the online timer's round
        Await.until("the online time sent", () -> start.server.requestsTo(UPDATE).size() > before);
        Intent warning = waitFor(start, MultiLaunchActivity.class.getName());
        assertEquals(4, warning.getIntExtra("type", -1));
        Activity page = Robolectric.buildActivity(MultiLaunchActivity.class, warning).setup().get();
        TextView content = page.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_content"));
        assertTrue(content.getText().toString().contains("游戏时间已用完"));
        page.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_btn")).performClick();
        Await.until("the logout", () -> !UserSessionManager.getInstance().getPriorLogin().isLogin());
        Await.until("the heartbeat stopped", () -> AppContextHolder.getInstance().gameUserId == null);
    }

    @Test
    public void aPayOverTheMinorsLimitIsStoppedWithTheServersNotice() throws Exception {
        BackgroundStart start = new BackgroundStart();
        BackgroundRoutes.minors.put(start.account().uid, 60);
        start.login();
        Await.until("anti-addiction on", () -> start.server.requestsTo(UPDATE).size() > 0);
        List<String> results = new ArrayList<>();
        ScreenTimeManager.controller.checkConsumeLimit("68", 1, (allowed, notice) -> results.add(allowed + " " + notice));
        ScreenTimeManager.controller.checkConsumeLimit("6", 1, (allowed, notice) -> results.add(allowed + " " + notice));
        Await.until("both answers", () -> results.size() == 2);
        assertTrue(results.contains("false 根据防沉迷规定，未成年用户单笔充值不得超过50元。"));
        assertTrue(results.contains("true "));
    }

    private static String reminder(Activity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof DefendWarningToast) {
                return ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_toast_text"))).getText().toString();
            }
        }
        return null;
    }

    private static Intent waitFor(BackgroundStart start, String className) {
        Intent[] found = {null};
        Await.until(className, () -> (found[0] = start.started(className)) != null);
        return found[0];
    }
}
