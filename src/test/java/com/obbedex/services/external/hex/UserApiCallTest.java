package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.MuMuServer;
import standin.StandInServer;

/** A UserApi call goes out signed, with its query, form or JSON body, and its answer fills the DTO. */
@RunWith(RobolectricTestRunner.class)
public class UserApiCallTest {
    private MuMuServer mumu;

    @Before
    public void startGame() throws Exception {
        mumu = StandInServer.start().mumu;
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until("MuMu init", () -> com.obbedex.services.core.MuMuApiImpl.getApplication() != null);
    }

    /** answers path once with the given answer, keeping the call; the route it had is put back */
    private <T> T call(String path, String answer, AtomicReference<MuMuServer.Call> got, Runnable send,
                       AtomicReference<T> result) {
        MuMuServer.Route before = mumu.routes.get(path);
        mumu.on(path, c -> {
            got.set(c);
            return new JSONObject(answer);
        });
        try {
            send.run();
            Await.until(path, () -> result.get() != null);
        } finally {
            if (before == null) {
                mumu.routes.remove(path);
            } else {
                mumu.on(path, before);
            }
        }
        return result.get();
    }

    private static <T> ResultCallback2<T> into(AtomicReference<T> result) {
        return new ResultCallback2<T>() {
            @Override
            public void onException(Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onFinish(T response) {
                result.set(response);
            }
        };
    }

    @Test
    public void queryCallFillsNestedObjects() {
        AtomicReference<MuMuServer.Call> got = new AtomicReference<>();
        AtomicReference<ConfigResponse2> result = new AtomicReference<>();
        ConfigResponse2 config = call("other/get_configs", "{\"code\":0,\"msg\":\"ok\",\"online_interval\":120,"
                        + "\"config\":{\"contacts\":\"客服QQ\",\"event_report_interval\":600,"
                        + "\"feedback\":{\"content\":\"问题反馈\",\"type\":\"web\"}}}",
                got, () -> HttpApi.getInstance().fetchConfig(into(result)), result);

        assertEquals("GET", got.get().method);
        assertEquals(UserSessionManager.getAppId(), got.get().params.get("app_id"));
        assertEquals(0, config.getCode());
        assertEquals(120, config.onlineInterval);
        assertEquals(600, config.config.eventReportInterval);
        assertEquals("问题反馈", config.config.feedback.content);
    }

    @Test
    public void formAndJsonBodiesGoOutAndListsAreFilled() throws Exception {
        AtomicReference<MuMuServer.Call> got = new AtomicReference<>();
        AtomicReference<BaseResponse> form = new AtomicReference<>();
        BaseResponse refused = call("login/password/change_by_mobile_code", "{\"code\":1101,\"msg\":\"验证码错误\"}", got,
                () -> HttpApi.getInstance().submitRegistration("13800000000", "1234", "新密码1", into(form)), form);
        assertEquals("新密码1", got.get().params.get("new_password"));
        assertEquals("13800000000", got.get().params.get("mobile"));
        assertEquals(1101, refused.getCode());
        assertEquals("验证码错误", refused.getMsg());

        AtomicReference<GiftCardResponse> json = new AtomicReference<>();
        GiftCardResponse usage = call("gift_card/cal_usage", "{\"code\":0,\"total_rebate\":300,\"gift_card_usages\":"
                        + "[{\"card_no\":\"G1\",\"rebate\":100},{\"card_no\":\"G2\",\"rebate\":200}]}", got,
                () -> AccountApi.getInstance().uploadBatch("O1", 0, 600, 1, new JSONArray().put("G1").put("G2"), into(json)),
                json);
        assertEquals("O1", got.get().json.getString("app_orderid"));
        assertEquals(2, got.get().json.getJSONArray("gift_card_list").length());
        assertEquals(300, usage.getTotalRebateInt());
        assertEquals(2, usage.getGiftCardDataList().size());
        assertEquals("G2", usage.getGiftCardDataList().get(1).getCardId());
        assertNotNull(got.get().exchange.getRequestHeaders().getFirst("X-Client-Sign"));
    }
}
