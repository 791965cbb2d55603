package com.yh.gzcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.hex.UserSessionManager;
import com.privevia.mumu.MuPlugin;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.RegisterRoutes;
import standin.ServiceRoutes;
import standin.StandInServer;

/**
 * The start: starts the stand-in servers, then launches the app as a phone does (the Application from
 * the manifest, the launcher activity, and on through each screen), printing what each screen shows and
 * each message the app sends the game. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void print(String screen, View root) {
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("[screen] " + screen + (shown.isEmpty() ? "" : ": " + String.join(" | ", shown)));
    }

    static Dialog printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        return dialog;
    }

    /** launches what the activity started, as the system would, until the given screen */
    static Activity follow(Activity from, Class<? extends Activity> until) {
        Intent next;
        while (!until.isInstance(from) && (next = shadowOf(from).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            from = Robolectric.buildActivity(forName(next.getComponent().getClassName()), next).setup().get();
            print(from.getClass().getSimpleName(), from.getWindow().getDecorView());
        }
        return from;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> forName(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void printSent(EgretNativeAndroid egret, int from) {
        synchronized (egret.sent) {
            for (String message : egret.sent.subList(from, egret.sent.size())) {
                System.out.println("[to game] " + message);
            }
        }
    }

    /** waits for the next activity the screen starts and launches it as the system would */
    static Activity next(Activity from, String what) {
        Await.until(what, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(forName(intent.getComponent().getClassName()), intent).setup().get();
        Await.until(what + " shows", () -> true);
        print(activity.getClass().getSimpleName() + " (" + what + ")", activity.getWindow().getDecorView());
        return activity;
    }

    static void tap(Activity screen, String id, String label) {
        LoginFlow.view(screen.getWindow().getDecorView(), id).performClick();
        System.out.println("[tap] " + label);
    }

    private static StandInServer server;

    /** the servers are up before Robolectric creates the Application, whose start-up sends the activation report */
    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        ServiceRoutes.agreementUpdateTime = 1700000000L; // the MuMu agreement is new to this phone
        System.out.println("[app] " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        Await.until("the activation report", () -> !server.requestsTo("/logstores/activation/track").isEmpty());
        System.out.println("[server] activation report: " + server.requestsTo("/logstores/activation/track").get(0));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(XieYiActivity.class, launch).setup().get();
        print("XieYiActivity", first.getWindow().getDecorView());
        printDialog().findViewById(com.calvevia.sdk.R.id.fx_btn_realname_ok).performClick();
        System.out.println("[tap] 同意");

        Activity game = follow(first, MainActivity.class);
        EgretNativeAndroid egret = MainActivity.nativeAndroid;
        System.out.println("[game] " + egret.gameUrl);
        System.out.println("[game] interfaces " + egret.interfaces.keySet());
        Await.until("the channel and MuMu SDKs initialise", () -> MuPlugin.isInit);
        System.out.println("[sdk] MuMu initialised, device " + UserSessionManager.getInstance().getCredentialId());

        Activity privacy = next(game, "MuMu privacy page");
        tap(privacy, "mumu_sdk_confirm", "同意");

        egret.callFromGame("ReqSafeArea", "");
        egret.callFromGame("Req_ShowCGVideo", "videoState");

        // login with a phone number and the code the stand-in sends
        egret.callFromGame("ReqLogin", "");
        Activity login = next(game, "login");
        LoginFlow.agree(login);
        LoginFlow.field(login, 1).setText("13800000000");
        tap(login, "mumu_sdk_input_sms_btn", "获取验证码 13800000000");
        Await.until("the code is sent", () -> RegisterRoutes.codes.containsKey("13800000000"));
        LoginFlow.field(login, 2).setText(RegisterRoutes.codes.get("13800000000"));
        System.out.println("[type] " + RegisterRoutes.codes.get("13800000000"));
        LoginFlow.tapLogin(login);
        System.out.println("[tap] 登录");
        LoginFlow.awaitSent("ResLogin:");

        // pay: the checkout opens, then the player closes it
        PayFlow.requestPay("G1", 600);
        Activity checkout = Robolectric.buildActivity(LaunchActivity.class, PayFlow.awaitCheckoutIntent(game)).setup().get();
        Await.until("the checkout shows", () -> PayFlow.shown(checkout, "mumu_sdk_goods_info_container"));
        print("LaunchActivity (checkout)", checkout.getWindow().getDecorView());
        PayFlow.close(checkout);
        System.out.println("[tap] 返回: pay cancelled");

        // back key: the MuMu exit dialog, cancelled
        game.onBackPressed();
        Activity exit = next(game, "exit dialog");
        tap(exit, "mumu_sdk_exit_cancel", "取消");

        printSent(egret, 0);
        System.out.println("[done] " + game.getClass().getSimpleName() + " is showing the game, logged in as "
                + server.mumu.byMobile("13800000000").uid);
    }
}
