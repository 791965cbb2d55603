package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/** The game's role report (ReqUploadRole): the hub's game event into MuMu's event store, the role log to the log store. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {
    private StandInServer server;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        MuMuInitTest.awaitInit();
    }

    /** the events MuMu keeps for its event upload */
    private static int mumuEvents() {
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mumu/game").list();
        return files == null ? 0 : files.length;
    }

    private List<String> roleLogs(String roleId) {
        List<String> logs = server.requestsTo("/logstores/role-info/track");
        logs.removeIf(log -> !log.contains("role_id=" + roleId + "&"));
        return logs;
    }

    private static void report(String type, String roleId) {
        MainActivity.nativeAndroid.callFromGame("ReqUploadRole", "{\"type\":\"" + type + "\",\"role_id\":\"" + roleId
                + "\",\"role_name\":\"阿青\",\"level\":\"12\",\"server_id\":\"2\",\"server_name\":\"二区\",\"vip\":\"1\","
                + "\"power\":\"3000\",\"balancenum\":\"50\",\"profession\":\"法师\",\"partyname\":\"青云\"}");
    }

    @Test
    public void startCreateAndUpgradeReachMuMuAndTheLogStore() {
        int before = mumuEvents();
        report("start", "R1");
        report("create", "R1");
        report("upgrade", "R1");
        // each report: the game event and its sdk_game_data copy
        Await.until("six MuMu events", () -> mumuEvents() == before + 6);
        Await.until("three role logs", () -> roleLogs("R1").size() == 3);
        for (String type : new String[]{"start", "create", "upgrade"}) {
            assertTrue(type, roleLogs("R1").stream().anyMatch(log -> log.contains("&type=" + type + "&")));
        }
    }

    @Test
    public void anotherReportReachesOnlyTheLogStore() throws Exception {
        int before = mumuEvents();
        report("exit", "R2");
        Await.until("the role log", () -> roleLogs("R2").size() == 1);
        Thread.sleep(300);
        assertEquals(before, mumuEvents());
    }
}
