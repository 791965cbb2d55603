package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvevia.sdk.pay.PayManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.PayChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;

/**
 * Job 1: the game's ReqPay → the channel server's order → the hub's signed order → MuMuApi.pay → the MuMu
 * checkout; its outcome reaches the channel SDK's listener (3 paid, 4 failed, 5 cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void theGamesPayOpensTheCheckoutAndClosingItCancels() throws Exception {
        MainActivity game = PayFlow.loggedIn("13800000601");
        List<Integer> codes = PayFlow.listen();
        Activity checkout = PayFlow.checkout(game, "G601", 600);

        // the channel order carries the game's order; the hub order is made from the channel's
        List<String> channelOrders = server.requestsTo("/mumu/v2/game/create_order");
        String channelOrder = channelOrders.get(channelOrders.size() - 1);
        assertTrue(channelOrder, channelOrder.contains("order=G601") && channelOrder.contains("amount=600"));
        JSONObject hubOrder = server.orders.get(checkout.getIntent().getStringExtra("app_order_id"));
        assertEquals(600, hubOrder.getInt("actual_price"));
        assertTrue(server.orders.containsKey(hubOrder.getString("game_order_id")));

        assertEquals("账号ID：" + PayFlow.account(server).uid, PayFlow.text(checkout, "mumu_sdk_pay_user_id"));
        assertEquals("元宝", PayFlow.text(checkout, "mumu_sdk_pay_item_name"));
        assertEquals("￥6.0", PayFlow.text(checkout, "mumu_sdk_pay_price"));
        assertEquals("￥6.0", PayFlow.text(checkout, "mumu_sdk_total_price"));
        assertTrue(PayFlow.shown(checkout, "mumu_sdk_pay_methods_container"));

        int retentions = server.requestsTo("/mumuapi/api/v1/order/payment/retention").size();
        PayFlow.close(checkout);
        Await.until("the cancel reaches the channel SDK", () -> codes.contains(5));
        assertEquals(retentions + 1, server.requestsTo("/mumuapi/api/v1/order/payment/retention").size());
        assertTrue(!PayManager.getInstance().paying);
    }

    @Test
    public void aPaidCheckoutReachesTheChannelAsPaid() {
        MainActivity game = PayFlow.loggedIn("13800000606");
        List<Integer> codes = PayFlow.listen();
        Activity checkout = PayFlow.checkout(game, "G606", 600);
        LoginFlow.view(checkout, "mumu_sdk_input_button").performClick(); // Alipay, the default method
        Await.until("the Alipay pay is started", () -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        // the test's own call: the pay comes back paid (the Alipay stand-in itself answers unpaid)
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("pay_result_code", 1).putExtra("pay_result_channel", PayChannel.ALIAPPPAY));
        Await.until("the pay reaches the channel SDK", () -> codes.contains(3));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void aSecondPayWhileOneIsOpenIsRefused() {
        MainActivity game = PayFlow.loggedIn("13800000602");
        Activity checkout = PayFlow.checkout(game, "G602", 600);
        int orders = server.requestsTo("/mumu/v2/game/create_order").size();

        PayFlow.requestPay("G603", 600);
        Await.until("the pay request is handled", () -> true);
        assertEquals("正在支付中请稍后", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.requestsTo("/mumu/v2/game/create_order").size());
        PayFlow.close(checkout);
    }

    @Test
    public void anOrderTheChannelServerRefusesReportsFailure() {
        PayFlow.loggedIn("13800000604");
        List<Integer> codes = PayFlow.listen();
        server.sessions.clear(); // the channel login has expired on the server: create_order answers 142001
        PayFlow.requestPay("G604", 600);
        Await.until("the failure reaches the channel SDK", () -> codes.contains(4));
        assertEquals(0, server.requestsTo("/yofun/api/v1/game/create_order").size());
        assertTrue(!PayManager.getInstance().paying);
    }

    @Test
    public void theMuMuResultCodesReachTheChannelListenerAsPaidFailedOrCancelled() {
        MainActivity game = PayFlow.loggedIn("13800000605");
        List<Integer> codes = PayFlow.listen();
        // MuMu's pay codes → the channel listener's: 0 paid → 3, 3 failed → 4, 1 cancelled → 5, 2 still paying → 5
        int[][] cases = {{0, 3}, {3, 4}, {1, 5}, {2, 5}};
        for (int[] c : cases) {
            codes.clear();
            PayFlow.requestPay("G" + (6050 + c[0]), 600);
            PayFlow.awaitCheckoutIntent(game);
            MuMuApiImpl.getInstance().getHandler().onPay(c[0]);
            Await.until("the result of " + c[0] + " reaches the channel SDK", () -> !codes.isEmpty());
            assertEquals(Collections.singleton(c[1]), new HashSet<>(codes));
        }
    }
}
