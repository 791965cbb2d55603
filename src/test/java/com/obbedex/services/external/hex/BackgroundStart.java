package com.obbedex.services.external.hex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.obbedex.services.activity.WorkService;
import com.privevia.mumu.MuPlugin;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.MuMuServer;
import standin.StandInServer;
import standin.UserCenterRoutes;

/**
 * What the tests of the SDK's own services start from: the game screen (which inits the SDK
 * through the hub), a MuMu account whose last login the SDK keeps (its login store filled as a login
 * fills it), then the game's login (ReqLogin), which the SDK answers silently with that login. Also
 * plays the system's part: firing the alarms the SDK sets and starting the WorkService they name.
 */
final class BackgroundStart {
    final StandInServer server;
    final ActivityController<MainActivity> gameController;
    final MainActivity game;
    MuMuServer.Account account;

    BackgroundStart() throws Exception {
        server = StandInServer.start();
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        Await.until("MuMu init", () -> MuPlugin.isInit && AppContextHolder.getInstance().activity == game);
    }

    /** the account the next login() logs in */
    MuMuServer.Account account() {
        if (account == null) {
            account = server.mumu.newAccount();
            account.mobile = "139" + account.uid;
        }
        return account;
    }

    /** a MuMu account whose login the SDK keeps, then the game's login */
    BackgroundStart login() throws Exception {
        account();
        JSONObject answer = UserCenterRoutes.loginAnswer(server.mumu, account);
        LoginHelper.saveLoginInfo(game, account.mobile, JsonUtils2.fromJson(answer.toString(), LoginResponse.class));
        Thread.sleep(1100); // the channel SDK takes one login a second
        MainActivity.nativeAndroid.callFromGame("ReqLogin", "");
        Await.until("the game's login", () -> hasSent("ResLogin"));
        return this;
    }

    boolean hasSent(String prefix) {
        synchronized (MainActivity.nativeAndroid.sent) {
            for (String message : MainActivity.nativeAndroid.sent) {
                if (message.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the next activity the app started (from any screen) of this class, skipping others; null if none */
    Intent started(String className) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /** the alarm the SDK set for this action (service or broadcast), or null */
    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** fires an alarm as the system does: its service started (WorkService) or its broadcast sent */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarms().fireAlarm(alarm);
        if (shadowOf(alarm.operation).isServiceIntent()) {
            startService(shadowOf(alarm.operation).getSavedIntent());
        }
    }

    /** WorkService started with this intent, as the system starts it */
    static Service startService(Intent intent) {
        return Robolectric.buildService(WorkService.class, intent).create().startCommand(0, 1).get();
    }
}
