package com.obbedex.services.external.hex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.privevia.mumu.MuPlugin;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.MuMuServer;
import standin.StandInServer;
import standin.UserCenterRoutes;

/**
 * The start of the tests of the user's pages (messages, gifts, wallet, feedback): the game screen, which
 * inits the MuMu SDK, then a logged-in user, made by filling the SDK's login store the way a successful
 * login does (LoginHelper.saveLoginInfo with the login answer of the stand-in's account), then the
 * page opened as the SDK opens it (LaunchActivity with its launch type and action).
 */
public final class UserPagesStart {
    public final StandInServer server;
    public final MuMuServer.Account account;
    public final Activity game;

    public UserPagesStart() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("MuMu init", () -> MuPlugin.isInit);
        account = server.mumu.newAccount();
        account.mobile = "138" + account.uid;
        JSONObject answer = UserCenterRoutes.loginAnswer(server.mumu, account);
        LoginResponse login = JsonUtils2.fromJson(answer.toString(), LoginResponse.class);
        LoginHelper.saveLoginInfo(game, account.mobile, login);
    }

    /** LaunchActivity as LaunchManager starts it: launch type 6 messages, 3 with an action (wallet, gift, feedback …) */
    public Activity open(int launchType, String launchAction) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(game, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", launchType);
        if (launchAction != null) {
            intent.putExtra("launch_action", launchAction);
        }
        return Robolectric.buildActivity(com.obbedex.services.activity.LaunchActivity.class, intent).setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
