package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.calvevia.sdk.SdkFunction;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.UserSessionManager;
import com.privevia.mumu.MuPlugin;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.RegisterRoutes;

/** The steps the login jobs share: the game asks to log in, the login screen opens, a person fills it in. */
final class LoginFlow {
    private LoginFlow() {
    }

    /** the game screen, with the channel and MuMu SDKs initialised */
    static MainActivity startGame() {
        // the person agreed to the MuMu privacy page before (it shows again only when the agreement changes)
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        SdkPrefs.saveLastPrivacyDialogTime(Long.MAX_VALUE);
        // a new process: no channel init yet, no login under way
        MuPlugin.isInit = false;
        SdkFunction.releaseLoginLock();
        setStatic(SdkFunction.class, "lastTime", 0L);
        // the MuMu session is read again from what the app keeps on the device
        setStatic(UserSessionManager.class, "instance", null);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("the SDKs initialise", () -> MuPlugin.isInit);
        return game;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the game's ReqLogin; returns the login screen it opens */
    static Activity requestLogin(Activity game) {
        MainActivity.nativeAndroid.callFromGame("ReqLogin", "");
        Await.until("the login screen is started", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    static <T extends View> T view(View parent, String id) {
        T view = parent.findViewById(ResourceHelper.getResId("id", id));
        assertNotNull(id, view);
        return view;
    }

    /** a view of the page the login screen shows now */
    static <T extends View> T view(Activity screen, String id) {
        return view(screen.getFragmentManager().findFragmentByTag("mumu_sdk_fragment").getView(), id);
    }

    /** the input of one of the login screen's two fields (1: account / phone, 2: code / password) */
    static EditText field(Activity screen, int which) {
        return view(view(screen, "mumu_sdk_edittext_layout_" + which), "mumu_sdk_input_edittext");
    }

    static void agree(Activity screen) {
        CheckBox box = view(screen, "mumu_sdk_protocol_check_box");
        box.setChecked(true);
    }

    static void tapLogin(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the button takes one tap in 400 ms
        view(screen, "mumu_sdk_input_button").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** on the SMS login screen: asks for a code, enters the one the stand-in sent, logs in; waits for ResLogin */
    static void smsLogin(Activity screen, String mobile) {
        agree(screen);
        field(screen, 1).setText(mobile);
        view(screen, "mumu_sdk_input_sms_btn").performClick();
        Await.until("the code is sent", () -> RegisterRoutes.codes.containsKey(mobile));
        field(screen, 2).setText(RegisterRoutes.codes.get(mobile));
        tapLogin(screen);
        awaitSent("ResLogin:");
    }

    static String errorTip(Activity screen) {
        return ((TextView) view(screen, "mumu_sdk_error_tip")).getText().toString();
    }

    /** the last message the app sent the game */
    static String lastSent() {
        List<String> sent = MainActivity.nativeAndroid.sent;
        synchronized (sent) {
            return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
        }
    }

    static void awaitSent(String prefix) {
        Await.until("the game gets " + prefix, () -> lastSent().startsWith(prefix));
    }

    /** a second and a bit passes (the channel SDK's login debounce reads the wall clock) */
    static void aSecondLater() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** lets what the app still has under way on other threads finish (about half a second) */
    static void settle() {
        long end = System.nanoTime() + 500_000_000L;
        Await.until("the app settles", () -> System.nanoTime() > end);
    }
}
