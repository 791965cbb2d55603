/*
 * Measures how long the app stays in the foreground for a logged-in role and reports it in chunks
 * through AnalyticsEvents. Activity lifecycle callbacks track which activities are resumed: the
 * first resume starts a period and the last pause ends it with a report. While the app is in
 * front, a main-thread handler runs a job that reports the elapsed time and reschedules itself.
 * Reports only go out once updateIdentity has set a uid and role id. reset, or the destruction of
 * the starting activity's class, flushes the time and clears them.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashSet;

public class SessionTimer {
    private DelayedTaskHandler timeoutHandler;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private String activityName, cacheKey;
    private long lastResumeTime;
    private String uid, roleId, serverId, channelId, vipLevel, pageSource;
    /**
     * Holds the hash codes of resumed activities; an empty set means no activity is in front.
     */
    private HashSet<Integer> activeActivityIds;


    private boolean isIdentityMissing() {
        return TextUtils.isEmpty(uid) || TextUtils.isEmpty(roleId);
    }

    private void scheduleReport() {
        if (isIdentityMissing()) {
            return;
        }
        // The interval in seconds comes from SdkPrefs under cacheKey; zero or less falls back to
        // 600, so by default the job fires every 600000 ms.
        long seconds = SdkPrefs.getUploadOnlineTime(cacheKey);
        if (seconds <= 0) {
            seconds = 10 * 60; // 默认 10 分钟
        }
        if (timeoutHandler != null) {
            timeoutHandler.schedule(new Runnable() {
                @Override
                public void run() {
                    reportDuration();
                    // Rescheduling from inside the job works because the handler marks itself idle
                    // before it runs the task.
                    scheduleReport();
                }
            }, seconds * 1000);
        }
    }

    private void reportDuration() {
        if (isIdentityMissing()) {
            return;
        }
        long start = lastResumeTime;
        long finish = SystemClock.elapsedRealtime();
        // With no start time, the call only starts a period.
        if (start <= 0) {
            lastResumeTime = finish;
            return;
        }
        // Only periods longer than 60 seconds are sent. A start at 10000 ms and a finish at 100000
        // ms gives 90 s and is reported; a 50 s period is dropped, because the start is reset
        // either way.
        long dur = (finish - lastResumeTime) / 1000;
        if (dur > 60) {
            AnalyticsEvents.reportRoleOnlineTime(uid, roleId, serverId, channelId, vipLevel, pageSource, dur);
        }
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    public SessionTimer(Activity activity, String cacheKey) {

        this.cacheKey = cacheKey;
        activityName = activity.getClass().getName();

        if (lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (timeoutHandler != null) {
            timeoutHandler.cancelPending();
        }

        activeActivityIds = new HashSet<>();
        // The creating activity counts as already resumed, so its first onActivityResumed keeps
        // the start time set at the end of the constructor.
        activeActivityIds.add(activity.hashCode());
        timeoutHandler = new DelayedTaskHandler();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only a return from the background, when no activity was resumed, starts a new
                // period.
                if (activeActivityIds.isEmpty()) {
                    lastResumeTime = SystemClock.elapsedRealtime();
                }
                activeActivityIds.add(activity.hashCode());
                if (timeoutHandler != null && timeoutHandler.isIdle()) {
                    scheduleReport();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activeActivityIds.remove(activity.hashCode());
                // When the last resumed activity pauses, the repeating job stops and the time so
                // far is reported.
                if (activeActivityIds.isEmpty()) {
                    if (timeoutHandler != null) {
                        timeoutHandler.cancelPending();
                    }
                    reportDuration();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Matching is by class name, so destroying any instance of the starting activity's
                // class clears the identity.
                if (activity.getClass().getName().equals(activityName)) {
                    reset();
                }
            }
        };

        MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    public void release() {
        if (lifecycleCallbacks != null) {
            MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (timeoutHandler != null) {
            timeoutHandler.cancelPending();
        }
    }

    void updateIdentity(String uid, String rid, String serverId, String channelId, String vip, String pageSource) {
        if (timeoutHandler == null) {
            Logger2.log(new Object[]{"please do init first"});
            return;
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(rid)) {
            Logger2.warn("IllegalArgument: uid,roleId,skip this request");
            return;
        }
        // Time gathered under the previous uid or role is reported before the new identity
        // replaces it; if there was none, the period keeps running and counts for the new
        // identity.
        if (!uid.equals(this.uid) || !rid.equals(this.roleId)) {
            reportDuration();
        }
        this.uid = uid;
        this.roleId = rid;
        this.serverId = serverId;
        this.channelId = channelId;
        this.vipLevel = vip;
        this.pageSource = pageSource;

        if (this.timeoutHandler.isIdle()) {
            scheduleReport();
        }
    }

    void reset() {
        reportDuration();
        uid = null;
        roleId = null;
        serverId = null;
        channelId = null;
        vipLevel = null;
        pageSource = null;
        if (timeoutHandler != null) {
            timeoutHandler.cancelPending();
        }
    }

    private static class DelayedTaskHandler extends Handler {
        private boolean idle;
        private Runnable pendingTask;

        private DelayedTaskHandler() {
            super(Looper.getMainLooper());
            idle = true;
        }

        private boolean isIdle() {
            return idle;
        }

        /**
         * removeCallbacks runs only while a task is pending, but idle is set either way.
         */
        private void cancelPending() {
            if (!idle) {
                super.removeCallbacks(pendingTask);
            }
            idle = true;
        }

        private void schedule(final Runnable task, long msDelay) {
            idle = false;
            if (pendingTask != null) {
                super.removeCallbacks(pendingTask);
            }
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // Marking the handler idle before running the task lets the task schedule a
                    // follow-up, as scheduleReport does.
                    cancelPending();
                    task.run();
                }
            };
            super.postDelayed(pendingTask, msDelay);
        }
    }
}
