/*
 * Sends heartbeats through the shared HeartBeatMgr singleton when the shared library is enabled
 * and that singleton was obtained. Otherwise it sends them through the AppContextHolder passed in.
 */
package com.obbedex.services.bridge;

import android.util.Log;

import com.obbedex.services.external.hex.AppContextHolder;
import com.obbedex.shared.services.heart.HeartBeatMgr;

public class HeartBeatMgrApiProxy implements MuMuSharedProxy {

    private static final String TAG = "HeartBeatMgrApiProxy";

    protected final AppContextHolder mHeartBeatMgr;
    protected final HeartBeatMgr mSharedHeartBeatMgr;

    public HeartBeatMgrApiProxy(AppContextHolder heartBeatMgr) {
        this.mHeartBeatMgr = heartBeatMgr;
        HeartBeatMgr heartBeatMgr2 = null;
        try {
            // Looked up once; if getInstance throws, the field stays null and process() always
            // uses the holder.
            heartBeatMgr2 =
                    HeartBeatMgr.getInstance();
            Log.w(TAG, "HeartBeatMgrApiProxy: get shared HeartBeatMgr == " + heartBeatMgr2);
        } catch (Throwable e) {
            Log.w(TAG, "HeartBeatMgrApiProxy: get shared HeartBeatMgr == null");
        }
        this.mSharedHeartBeatMgr = heartBeatMgr2;
    }

    @Override
    public boolean enableSharedLibrary() {
        return MuMuSharedClient.isEnableSharedLibrary() && null != mSharedHeartBeatMgr;
    }

    public void process() {
        if (enableSharedLibrary()) {
            try {
                // Any Throwable from the shared process() is printed and the holder's
                // sendHeartBeat() runs instead, so a heartbeat is attempted on each call.
                mSharedHeartBeatMgr.process();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mHeartBeatMgr.sendHeartBeat();
    }

}
