package com.netease.yofun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.utils.JsonParser;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Y3: the game screen starts the hub: device_init, then the config, parsed and kept; the parser's field rules. */
@RunWith(RobolectricTestRunner.class)
public class HubInitTest {

    @Test
    public void deviceInitThenConfigParsedAndKept() throws Exception {
        StandInServer server = StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences config = app.getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until("hub config", () -> !config.getString("netease_yofun_s_app_id", "").isEmpty());

        assertEquals("gzcq_mumu", config.getString("netease_yofun_s_app_id", ""));
        assertEquals("gzcq_mumu_key", config.getString("netease_yofun_s_app_key", ""));
        assertFalse(config.getBoolean("netease_yofun_s_config_login", true));
        assertFalse(config.getBoolean("netease_yofun_s_config_pay", true));
        // the config was asked for with the device id device_init handed out (the server refuses others)
        SharedPreferences device = app.getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        assertEquals(server.devices.get(device.getString("netease_yofun_init_id", "")),
                device.getString("netease_yofun_init_key", ""));
    }

    /** a model with list fields of the kinds the parser fills */
    public static class Lists extends Response {
        @Expose @SerializedName("names") List<String> names;
        @Expose @SerializedName("counts") ArrayList<Integer> counts;
    }

    @Test
    public void responsesKeepTextNumbersNullsAndLists() {
        assertEquals("12345", JsonParser.<UserResponse>fromJson("{\"uid\":12345}", UserResponse.class).getUid());
        assertNull(JsonParser.<UserResponse>fromJson("{\"uid\":null}", UserResponse.class).getUid());
        Lists lists = JsonParser.fromJson("{\"names\":[\"a\",\"b\"],\"counts\":[3,4]}", Lists.class);
        assertEquals(List.of("a", "b"), lists.names);
        assertEquals(List.of(3, 4), lists.counts);
    }
}
