package com.obbedex.services.external.hex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.calvevia.sdk.SdkFunction;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.FloatingBallManager;
import com.privevia.mumu.MuPlugin;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.MuMuServer;
import standin.StandInServer;
import standin.UserCenterRoutes;

/**
 * The start of the user-centre tests: the game screen (which inits the SDKs), a MuMu account the SDK keeps
 * the login of (its login store filled the way a successful login fills it: LoginHelper.saveLoginInfo with
 * the server's login answer), then the game's ReqLogin, which takes the SDK's kept-login path
 * (login/to_game, no screen) and gives the game ResLogin; the floating ball then shows over the game.
 */
final class LoggedInGame {
    final StandInServer server;
    final MuMuServer.Account account;
    final MainActivity game;

    LoggedInGame(String mobile, String password) throws Exception {
        server = StandInServer.start();
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        SdkPrefs.saveLastPrivacyDialogTime(Long.MAX_VALUE);
        // a new process: no channel init, no login under way, no ball shown
        MuPlugin.isInit = false;
        SdkFunction.releaseLoginLock();
        java.lang.reflect.Field lastLogin = SdkFunction.class.getDeclaredField("lastTime");
        lastLogin.setAccessible(true);
        lastLogin.set(null, 0L);
        java.lang.reflect.Field ball = FloatingBallManager.class.getDeclaredField("floatingWindow");
        ball.setAccessible(true);
        ball.set(FloatingBallManager.getInstance(), null);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("the SDKs initialise", () -> MuPlugin.isInit);
        account = newAccount(mobile, password);
        keepLogin(account);
        MainActivity.nativeAndroid.callFromGame("ReqLogin", "");
        awaitSent("ResLogin:");
    }

    MuMuServer.Account newAccount(String mobile, String password) {
        MuMuServer.Account account = server.mumu.newAccount();
        account.mobile = mobile;
        account.password = password;
        return account;
    }

    /** what a successful login leaves in the SDK's login store */
    void keepLogin(MuMuServer.Account account) throws Exception {
        String answer = UserCenterRoutes.loginAnswer(server.mumu, account).toString();
        LoginHelper.saveLoginInfo(game, account.mobile, JsonUtils2.fromJson(answer, LoginResponse.class));
    }

    /** LaunchActivity as LaunchManager starts it (3 with an action: the user centre's pages; 5: settings) */
    Activity open(int launchType, String launchAction) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(game, LaunchActivity.class.getName()));
        intent.putExtra("launch_type", launchType);
        intent.putExtra("launch_action", launchAction);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    static <T extends View> T view(View parent, String id) {
        T view = parent.findViewById(ResourceHelper.getResId("id", id));
        assertNotNull(id, view);
        return view;
    }

    static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    static String lastSent() {
        List<String> sent = MainActivity.nativeAndroid.sent;
        synchronized (sent) {
            return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
        }
    }

    static void awaitSent(String prefix) {
        Await.until("the game gets " + prefix, () -> lastSent().startsWith(prefix));
    }
}
