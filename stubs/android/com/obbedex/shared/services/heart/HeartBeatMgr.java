// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's heartbeat; sends nothing.
package com.obbedex.shared.services.heart;

public class HeartBeatMgr {
    private static final HeartBeatMgr INSTANCE = new HeartBeatMgr();

    public static HeartBeatMgr getInstance() {
        return INSTANCE;
    }

    public void process() {
    }
}
