package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import standin.ServiceRoutes;
import standin.StandInServer;

/** The game screen's MuMu init: hub init → MuMuApi.init → device id, settings, the privacy page → the plug-in's onInit(0). */
@RunWith(RobolectricTestRunner.class)
public class MuMuInitTest {
    private static final long AGREEMENT_UPDATED = 1700000000L;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        ServiceRoutes.agreementUpdateTime = AGREEMENT_UPDATED;
    }

    @After
    public void agreementUnchanged() {
        ServiceRoutes.agreementUpdateTime = 0;
    }

    static void awaitInit() {
        Await.until("the plug-in told onInit 0", () -> ShadowLog.getLogsForTag("sdkiiiii").stream()
                .anyMatch(log -> "code:0,msg:".equals(log.msg)));
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** whether the activity is closing once its close animation has run */
    static boolean closed(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.isFinishing();
    }

    /** the MuMu privacy page the init opened over the game */
    private static LaunchActivity privacyPage(MainActivity game) {
        Await.until("the privacy page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("launch_type", -1));
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void initGetsADeviceIdAndShowsThePrivacyPageOnce() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitInit();
        assertEquals("gzcq_mumu", UserSessionManager.getAppId());
        assertTrue(UserSessionManager.getInstance().getCredentialId().startsWith("MD"));
        assertTrue(server.requestsTo("/mumuapi/api/v1/device_init").get(0).contains("app_id=gzcq_mumu"));

        LaunchActivity page = privacyPage(game);
        StartApp.print("privacy", page.getWindow().getDecorView());
        page.findViewById(id(page, "mumu_sdk_confirm")).performClick();
        assertTrue(closed(page));
        assertEquals(AGREEMENT_UPDATED, SdkPrefs.getLastPrivacyDialogTime());

        // agreed: the next start asks the server again but shows no page
        int asked = server.requestsTo("/mumuapi/api/v1/other/user_agreement/config").size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("the agreement asked again", () -> server.requestsTo("/mumuapi/api/v1/other/user_agreement/config").size() > asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void refusingThePrivacyPageClosesTheGame() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        LaunchActivity page = privacyPage(game);
        page.findViewById(id(page, "mumu_sdk_cancel")).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();

        // back from the refusal dialog: the page stays
        confirm.findViewById(id(page, "mumu_sdk_dialog_close")).performClick();
        assertFalse(closed(page));

        page.findViewById(id(page, "mumu_sdk_cancel")).performClick();
        android.app.Dialog refuse = ShadowDialog.getLatestDialog();
        // the hub quits the game: through the game's exit listener when it gave one (System.exit), else finish + killProcess
        try {
            NoExit.expect(() -> refuse.findViewById(id(page, "mumu_sdk_dialog_confirm")).performClick());
        } catch (AssertionError noSystemExit) {
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
        assertTrue(game.isFinishing());
        assertEquals(0, SdkPrefs.getLastPrivacyDialogTime());
    }
}
