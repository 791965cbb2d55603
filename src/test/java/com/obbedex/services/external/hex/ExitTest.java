package com.obbedex.services.external.hex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exit: the ball, the heartbeat, the analytics, the page stack and the cloud phone torn down; isExited() true. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitTearsDownWhatLoginStarted() throws Exception {
        BackgroundStart start = new BackgroundStart().login();
        MuMuApi.getInstance().exit();
        assertTrue(MuMuApiImpl.getInstance().isExited());
        assertNull("no heartbeat", start.alarm("android.mumu.conn.HEART_BEAT_UPLOAD"));
        assertNull(AppContextHolder.getInstance().activity);
        assertNull(MuMuApiImpl.getInstance().getHandler().getLogin());
    }
}
