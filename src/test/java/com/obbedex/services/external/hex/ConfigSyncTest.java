package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbedex.services.core.MuMuApiImpl;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Config sync: the hub's client features (game/config) and other/get_configs after login, kept and read by their users. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    @Test
    public void hubFeaturesAndServiceConfigAreKeptAndRead() throws Exception {
        BackgroundStart start = new BackgroundStart();
        assertEquals("0", MuMuApiImpl.getInstance().clientFeature().get("disable_login_close"));
        assertEquals(7, MuMuApiImpl.getInstance().clientFeature().size());
        assertFalse(ClientFeatureFlags.isLoginCloseDisabled());

        start.login();
        Await.until("the service config", () -> ServiceConfigHelper.getServiceUrl().startsWith("http://127.0.0.1"));
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/mumu/feedback", ServiceConfigHelper.getServiceUrl());
        assertEquals("客服QQ：800000000", ServiceConfigHelper.getServiceToken());
        assertEquals(600000L, SdkPrefs.getEventReportTime(UserSessionManager.getAppId()));
    }
}
