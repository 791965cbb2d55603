package com.yh.gzcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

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

    /** launches what the activity started, as the system would, until the chain stops */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(
                    forName(next.getComponent().getClassName()), next).setup().get();
            print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            from = activity;
            next = shadowOf(from).getNextStartedActivity();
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

    @Test
    public void start() throws Exception {
        StandInServer.start();
        System.out.println("[app] " + RuntimeEnvironment.getApplication().getClass().getName() + " created");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(XieYiActivity.class, launch).setup().get();
        print("XieYiActivity", first.getWindow().getDecorView());
        printDialog().findViewById(com.calvevia.sdk.R.id.fx_btn_realname_ok).performClick();
        System.out.println("[tap] 同意");

        Activity game = follow(first);
        EgretNativeAndroid egret = MainActivity.nativeAndroid;
        System.out.println("[game] " + egret.gameUrl);
        System.out.println("[game] interfaces " + egret.interfaces.keySet());

        int sent = egret.sent.size();
        egret.callFromGame("ReqSafeArea", "");
        egret.callFromGame("Req_ShowCGVideo", "videoState");
        Await.until("the game screen settles", () -> true);
        printSent(egret, 0);
        System.out.println("[done] " + game.getClass().getSimpleName() + " is showing the game");
    }
}
