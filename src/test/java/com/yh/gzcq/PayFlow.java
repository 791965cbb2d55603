package com.yh.gzcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.calvevia.sdk.wrapper.ChannelListenerContainer;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.hex.UserSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MuMuServer;
import standin.StandInServer;

/** The steps the pay tests share: a logged-in game asks to pay, the MuMu checkout opens. */
final class PayFlow {
    private PayFlow() {
    }

    /**
     * the game screen with a MuMu user logged in: by the SMS login screen with this mobile, or, when the SDK
     * keeps a login from before, by that login (no screen)
     */
    static MainActivity loggedIn(String mobile) {
        MainActivity game = LoginFlow.startGame();
        int sent = MainActivity.nativeAndroid.sent.size();
        MainActivity.nativeAndroid.callFromGame("ReqLogin", "");
        Await.until("the login screen or the kept login", () -> shadowOf(game).peekNextStartedActivity() != null
                || MainActivity.nativeAndroid.sent.size() > sent && LoginFlow.lastSent().startsWith("ResLogin:"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent != null) {
            LoginFlow.smsLogin(Robolectric.buildActivity(LaunchActivity.class, intent).setup().get(), mobile);
        }
        return game;
    }

    /** the MuMu account logged in */
    static MuMuServer.Account account(StandInServer server) {
        return server.mumu.accounts.get(String.valueOf(UserSessionManager.getInstance().getUid()));
    }

    /**
     * the pay codes the channel SDK's listeners get from now on (3 paid, 4 failed, 5 cancelled); login codes are
     * left out: each game screen of this process registers again, so a login may still be reported late
     */
    static List<Integer> listen() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        ChannelListenerContainer.getInstance().addListener(new ContextWrapper(RuntimeEnvironment.getApplication()), (code, msg, ext) -> {
            if (code >= 3 && code <= 5) {
                codes.add(code);
            }
        });
        return codes;
    }

    /** the game's pay request for an order of amount fen */
    static void requestPay(String order, int amount) {
        MainActivity.nativeAndroid.callFromGame("ReqPay", "{\"order\":\"" + order + "\",\"amount\":\"" + amount
                + "\",\"server_id\":\"1\",\"server_name\":\"一服\",\"role_id\":\"r1\",\"role_name\":\"勇士\","
                + "\"product_id\":\"p" + amount + "\",\"product_name\":\"元宝\",\"level\":\"10\"}");
    }

    /** the game's pay request; returns the MuMu checkout it opens, once it shows the pay methods */
    static Activity checkout(Activity game, String order, int amount) {
        requestPay(order, amount);
        Intent intent = awaitCheckoutIntent(game);
        Activity checkout = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        Await.until("the checkout shows", () -> shown(checkout, "mumu_sdk_goods_info_container"));
        return checkout;
    }

    /** the intent of the MuMu checkout (LaunchActivity, launch type 2) the game started */
    static Intent awaitCheckoutIntent(Activity game) {
        Intent[] found = new Intent[1];
        Await.until("the checkout is started", () -> {
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getIntExtra("launch_type", 0) == 2) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean shown(Activity screen, String id) {
        View view = screen.findViewById(com.obbedex.services.external.hex.ResourceHelper.getResId("id", id));
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static String text(Activity screen, String id) {
        return ((android.widget.TextView) LoginFlow.view(screen, id)).getText().toString();
    }

    /** closes the checkout by its back button (no retention offer): the pay is cancelled */
    static void close(Activity checkout) {
        LoginFlow.view(checkout, "mumu_sdk_title_back_btn").performClick();
        Await.until("the checkout closes", checkout::isFinishing);
    }
}
