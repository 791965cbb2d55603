/*
 * Process-wide holder for the current activity and game-user credentials that drives a repeating
 * heartbeat through AlarmManager. setActivity must run first so that an AlarmManager exists. start
 * then stores the user id, the token and a new session id, and schedules a broadcast two minutes
 * out. sendHeartBeat submits those credentials while running and reschedules the next broadcast
 * from the server's ttl. On error it reschedules after two minutes if the user is still logged in.
 * destroy ends the cycle by clearing the credentials, dropping the running flag and cancelling the
 * pending alarm.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ApiResponseCallback;

public class AppContextHolder {
    public String gameUserId;
    public String gameUserToken;
    public Activity activity;
    public String sessionId;
    private int retryCount=3;
    private boolean running =true;

    /**
     * Created lazily on first call through the holder-class idiom, so JVM class initialization
     * guarantees one instance without explicit locking.
     */
    public final static AppContextHolder getInstance() {
        return AppContextHolder.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AppContextHolder instance = new AppContextHolder();
    }
    /**
     * Builds the id from a fixed prefix and the current wall-clock milliseconds.
     */
    public static String generateSessionId(int length) {
        return "mumu-" + System.currentTimeMillis();
    }

    private AlarmManager alarmManager;
    private PendingIntent heartBeatIntent;


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent.
     * AlarmManager.set therefore replaces any earlier alarm instead of adding a second one, and
     * destroy can cancel it. Without an activity this does nothing, and without an AlarmManager
     * nothing is scheduled.
     */
    private void startHeartBeat(long delay){
        if(activity ==null){
            return ;
        }
        Intent service = new Intent();
        service.setComponent(new ComponentName(activity, "com.obbedex.services.heart.HeartBeatReceiver"));
        service.setAction("android.mumu.conn.HEART_BEAT_UPLOAD");

        // Android 12 (S) and later require an explicit mutability flag on every PendingIntent.
        int flag = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ?  PendingIntent.FLAG_UPDATE_CURRENT
                 | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        this.heartBeatIntent = PendingIntent.getBroadcast(activity, 0, service, flag);
        if(alarmManager!=null)
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, heartBeatIntent);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        alarmManager = (AlarmManager) activity
                .getSystemService("alarm");
    }


    public void start(String gameUserId,String gameUserToken){
        this.gameUserId = gameUserId;
        this.gameUserToken = gameUserToken;
        this.sessionId = generateSessionId(10);
        this.running = true;
        Logger2.debug("HeartBeatMgr start: gameUserId = "+ gameUserId +"  sessionId = "+this.sessionId);
        startHeartBeat(120000);
    }

    public void destroy(boolean cleanAll){
        Logger2.debug("HeartBeatMgr destory: ");
        if(cleanAll){
            this.activity = null;
        }
        this.running = false;
        this.gameUserId = null;
        this.gameUserToken = null;
        this.sessionId = null;
        // Cancels through the PendingIntent that startHeartBeat stored; if none was ever created,
        // no alarm exists to cancel.
        if(alarmManager!=null&&heartBeatIntent!=null){
            this.alarmManager.cancel(heartBeatIntent);
        }
    }

    public void sendHeartBeat(){
        Logger2.debug("HeartBeatMgr process: ");
        if(this.alarmManager!=null&&this.running&&!MuMuApiImpl.getInstance().isExited()) {
            HttpApi.getInstance().submitSecondaryAuth(
                    this.gameUserId, this.gameUserToken, this.sessionId,
                    new ApiResponseCallback<DataResponse>(activity) {
                        @Override
                        public void onSuccess(DataResponse apiResponse) {
                            // Running and exit state are checked again because destroy may have
                            // run while the request was in flight. ttl is in seconds, so ttl 60
                            // schedules the next beat 60000 ms ahead.
                            if(apiResponse!=null && apiResponse.data!=null && alarmManager!=null && running&&!MuMuApiImpl.getInstance().isExited()){
                                int ttl = apiResponse.data.ttl;
                                Logger2.debug("HeartBeatMgr onSuccess: ttl = "+ttl);
                                startHeartBeat(ttl*1000);
                                EventReporter.updateHeartbeatInterval(ttl*1000);
                            }

                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            Logger2.debug("HeartBeatMgr onError: ");
                            if (UserSessionManager.getInstance().isLoggedIn() && running&&!MuMuApiImpl.getInstance().isExited()) {
                                startHeartBeat(120000);
                            }
                        }
                    });
        }
    }
}
