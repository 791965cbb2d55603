package com.calvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calvevia.GameFunction;
import com.calvevia.sdk.cancellation.CancellationActivity;
import com.calvevia.sdk.cancellation.WebLogoutBridge;
import com.calvevia.sdk.customer.CustomerActivity;
import com.calvevia.sdk.forum.ForumActivity;
import com.calvevia.sdk.util.CrashHandler;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The channel SDK's pages (cancellation, customer service, forum), its reports and its real-name answer. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkJobsTest {
    private static StandInServer server;
    private MainActivity game;

    /** up before Robolectric creates the Application, whose start-up sends the activation report */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends Activity> T open(Class<T> page) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String loaded(Activity page) {
        WebView web = page.findViewById(R.id.forum_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void cancellationPageLogsTheGameOut() throws Exception {
        Await.until("initSdk", () -> !CancellationActivity.url.startsWith("https://static"));
        SdkFunction.openCancellation(game, new JSONObject("{\"uid\":\"U1\",\"role_name\":\"阿青\",\"level\":\"30\","
                + "\"server_id\":\"2\",\"server_name\":\"二区\"}"));
        CancellationActivity page = open(CancellationActivity.class);
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/cancel?uid=U1&role_name=%E9%98%BF%E9%9D%92&level=30&server_id=2&server_name=%E4%BA%8C%E5%8C%BA"
                + "&game_id=1001&channel=mumu&extend=", loaded(page));

        new WebLogoutBridge(page).logoutSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(MainActivity.nativeAndroid.sent.contains("ResLoginOut:"));
    }

    @Test
    public void customerAndForumPagesOpenWithTheirQuery() {
        Await.until("initSdk", () -> !com.calvevia.sdk.customer.CustomerLinkHolder.getInstance().url.isEmpty());
        SdkFunction.startChatWeb(game, "U1", "阿青", "{\"vip\":1}");
        CustomerActivity customer = open(CustomerActivity.class);
        assertTrue(loaded(customer), loaded(customer).startsWith(
                "http://127.0.0.1:" + StandInServer.PORT + "/customer?game_appid=1001&visitor_id=U1&visitor_name=%E9%98%BF%E9%9D%92&extra="));
        customer.findViewById(R.id.juhe_iv_close).performClick();
        assertTrue(customer.isFinishing());

        SdkFunction.openForum(game);
        ForumActivity forum = open(ForumActivity.class);
        assertTrue(loaded(forum), loaded(forum).startsWith("http://127.0.0.1:" + StandInServer.PORT + "?"));
    }

    @Test
    public void reportsReachTheirLogStores() throws Exception {
        Await.until("activation report", () -> server.requestsTo("/logstores/activation/track").stream()
                .anyMatch(r -> r.contains("?APIVersion=0.6.0&") && r.contains("&game_appid=1001&") && r.contains("&sign=")));

        List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        IllegalStateException crash = new IllegalStateException("boom");
        try {
            CrashHandler.install(RuntimeEnvironment.getApplication());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(handedOn.contains(crash));
        String report = server.requestsTo("/logstores/exception/track").get(0);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));

        // the role goes RSA-encrypted in blocks; the log store reads it with its private half
        JSONObject role = new JSONObject("{\"uid\":\"U1\",\"role_id\":\"R1\",\"role_name\":\"阿青\",\"level\":\"30\","
                + "\"server_id\":\"2\",\"server_name\":\"二区\",\"partyname\":\"青云\",\"profession\":\"法师\"}");
        GameFunction.INSTANCE.channelRegister(role);
        Await.until("channel user report", () -> !server.logMessages.isEmpty());
        assertEquals(1, server.requestsTo("/logstores/channel-user/track").size());
        assertEquals(role.toString(), server.logMessages.get(0));

        int[] answer = {-1};
        SdkFunction.realNameVerify((code, msg) -> answer[0] = code);
        assertEquals(1, answer[0]);
    }
}
