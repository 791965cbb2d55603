package com.obbedex.services.external.hex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.yh.gzcq.Await;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.CoinPayRoutes;
import standin.MuMuServer;
import standin.StandInServer;

/**
 * What the pay page tests start from: the stand-ins, the SDK initialised as the hub does,
 * a MuMu account logged in (the login store filled as a successful login fills it), and a game pay
 * opened the way MuMuApi.pay opens it (LaunchActivity with the checkout's PayContext).
 */
final class PaySetup {
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Integer> payResults = new ArrayList<>();
    MuMuServer.Account account;
    com.obbedex.services.data.bean.LoginInfo login;
    LaunchActivity page;
    ActivityController<LaunchActivity> controller;
    BaseActivityApi api;

    PaySetup() throws Exception {
        StandInServer.start();
        final boolean[] ready = {false};
        MuMuApiImpl.getInstance().init(game, "gzcq_mumu", "gzcq_mumu_key", false, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onPrivacyResult(boolean agree) {
            }
        });
        Await.until("the SDK init", () -> ready[0]);
    }

    /** a MuMu account with these coins and pay password, logged in */
    PaySetup login(int coins, String payPassword) {
        MuMuServer server = CoinPayRoutes.server();
        account = server.newAccount();
        account.coins = coins;
        account.payPassword = payPassword;
        LoginResponse data = new LoginResponse();
        data.uid = Integer.parseInt(account.uid);
        data.userToken = server.issueToken(account);
        data.gameUid = "G" + account.uid;
        data.gameToken = "GT" + account.uid;
        data.matrixToken = "MT" + account.uid;
        data.nickName = account.nickname;
        data.bindMobile = true;
        data.setPsw = true;
        login = LoginHelper.saveLoginInfo(game, "13800000000", data);
        return this;
    }

    /** the game's pay of 6 yuan, as MuMuApi.pay opens it; the checkout's page and its PayContext */
    PaySetup pay() {
        MuMuApiImpl.getInstance().pay(game, "APP" + System.nanoTime(), "1001", "60元宝", "6.00",
                "http://127.0.0.1:" + StandInServer.PORT + "/yofun/notify", "custom", "s1", "r1", new MuMuPayCallback() {
                    @Override
                    public void onFinished(int code) {
                        payResults.add(code);
                    }
                });
        Intent next = shadowOf(game).getNextStartedActivity();
        // the pay page without the checkout screen (GoodsInfoFragment, another job's): the same LaunchActivity,
        // given the order's PayContext as LaunchManager.handleLogin gives it
        Intent bare = new Intent(next).putExtra("launch_type", 3).putExtra("launch_action", "pay");
        controller = Robolectric.buildActivity(LaunchActivity.class, bare).setup();
        page = controller.get();
        api = NavigatorManager.getInstance().findPageByActivity(page);
        api.setPayOrder(new PayContext(next));
        assertTrue("the checkout holds the order", api.getPayOrder().isOrderValid());
        return this;
    }

    /** opens a pay page the way the checkout does (GoodsInfoFragment.doPay → entry) */
    void open(android.app.Fragment fragment) {
        api.pushFragment(fragment, page);
        page.getFragmentManager().executePendingTransactions();
    }

    android.app.Fragment shown() {
        return page.getFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }
}
