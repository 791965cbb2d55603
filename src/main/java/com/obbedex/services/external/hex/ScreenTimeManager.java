/*
 * Tracks a logged-in user's play time for a child-defend check and reacts to the server's
 * remaining-time verdict. While the watched activity is resumed, a two-minute main-thread timer
 * adds elapsed time to a counter stored per app key and uid. enforceTimeLimit then decides whether
 * to report it through WorkServiceHandler. A successful upload subtracts what was sent, keeps the
 * remaining minutes, and either ends the session with a dialog or shows a one-time toast. Calls go
 * init, onLogin, then setChildDefendEnabled(true); until all three have run, isNotReady blocks
 * timing and reporting.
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
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ApiResponseCallback;

import java.util.Calendar;
import java.util.Date;

public class ScreenTimeManager {
    /**
     * A single shared controller; WorkServiceHandler calls uploadOnlineTime on it when a report is
     * due.
     */
    public static final ScreenTimeController controller = new ScreenTimeControllerImpl();

    public interface ConsumeLimitCallback {
        void onResult(boolean allowed, String notice);
    }

    public interface ScreenTimeController {
        void checkConsumeLimit(String price, int payType, ConsumeLimitCallback consumeLimitCallback);

        void init(String appKey, Activity activity);

        void onDestroy();

        void onLogin(MuMuLoginInfo muMuLoginInfo);

        void reset();

        void setChildDefendEnabled(boolean enabled);

        void showNotice(Activity activity, String notice, boolean cancelable);

        void uploadOnlineTime(long uploadedMillis);
    }

    private static class ScreenTimeControllerImpl implements ScreenTimeController {
        private String appKey;
        private Activity currentActivity;
        private boolean enabled;
        /**
         * Counts how many evening reminder windows have already triggered a report;
         * enforceTimeLimit increments it and reset clears it.
         */
        private int consumeCount = 0;
        private boolean noticeShown = false;
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
        private DelayedRunner onlineTimer;
        private long onlineStartMillis;
        /**
         * Minutes left according to the last successful upload; Long.MAX_VALUE until the server
         * has answered.
         */
        private long remainMinutes = Long.MAX_VALUE;
        private ScreenTimeResponse screenTimeResponse;
        private boolean resumed = false;
        private String uid;
        /**
         * Set before a report is requested and cleared by either upload callback or by reset, so
         * scheduleReport ignores further calls while one is outstanding.
         */
        private boolean uploading = false;
        private String userToken;

        /**
         * A main-looper Handler holding at most one pending task; idle is false from schedule
         * until that task starts or cancel runs.
         */
        private static class DelayedRunner extends Handler {
            private boolean idle;
            private Runnable pendingTask;

            private DelayedRunner() {
                super(Looper.getMainLooper());
                this.idle = true;
            }

            public void cancel() {
                if (!this.idle) {
                    super.removeCallbacks(this.pendingTask);
                }
                this.idle = true;
            }

            public void schedule(final Runnable task, long delayMillis) {
                this.idle = false;
                Runnable previousTask = this.pendingTask;
                if (previousTask != null) {
                    super.removeCallbacks(previousTask);
                }
                // The wrapper calls cancel before the task, marking the runner idle so the task
                // can schedule its successor, because startOnlineTimer refuses to start while the
                // runner is not idle.
                this.pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        DelayedRunner.this.cancel();
                        task.run();
                    }
                };
                super.postDelayed(this.pendingTask, delayMillis);
            }
        }

        private void addOnlineTime(long millis) {
            if (!isNotReady()) {
                SdkPrefs.saveOnlineTime(this.appKey, this.uid, SdkPrefs.getOnlineTime(this.appKey, this.uid) + millis);
            }
        }

        // Reminders at 21:45, 21:50 and 21:55, each at most once
        private boolean isReminderTime(int hour, int minute) {
            // For example, at 21:47 with consumeCount 0 the first clause holds; after the
            // increment, 21:49 gives false, and 21:52 passes the second clause because
            // consumeCount 1 is below 2. Any hour other than 21 returns false.
            return hour == 21 && ((minute >= 45 && this.consumeCount < 1) || ((minute >= 50 && this.consumeCount < 2) || (minute >= 55 && this.consumeCount < 3)));
        }

        private boolean isNotReady() {
            // Every timing, reporting and uploading path returns early while this is true; reset
            // makes it true by clearing the token, the uid and enabled.
            return this.currentActivity == null || this.currentActivity.isFinishing() || TextUtils.isEmpty(this.userToken) || TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.uid) || !this.enabled;
        }

        private void startOnlineTimer() {
            // Requiring an idle runner keeps a single timer chain alive, even though
            // onActivityResumed, setChildDefendEnabled and the tick itself all call here.
            if (!isNotReady() && this.onlineTimer != null && this.onlineTimer.idle) {
                Logger2.info("record online time start......");
                this.onlineStartMillis = SystemClock.elapsedRealtime();
                this.onlineTimer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (ScreenTimeControllerImpl.this.onlineStartMillis <= 0) {
                            ScreenTimeControllerImpl.this.onlineStartMillis = SystemClock.elapsedRealtime();
                        }
                        // elapsedRealtime keeps counting during deep sleep while the Handler delay
                        // does not, so elapsed can exceed two minutes; time is stored only once at
                        // least 120000 ms have passed.
                        long elapsedMillis = SystemClock.elapsedRealtime() - ScreenTimeControllerImpl.this.onlineStartMillis;
                        if (elapsedMillis >= 120000) {
                            Logger2.info("record online time end ");
                            ScreenTimeControllerImpl.this.addOnlineTime(elapsedMillis);
                            ScreenTimeControllerImpl.this.enforceTimeLimit();
                        }
                        ScreenTimeControllerImpl.this.onlineStartMillis = SystemClock.elapsedRealtime();
                        // The chain reschedules itself through startOnlineTimer, which also resets
                        // the start mark, so it stops at the first tick after isNotReady becomes
                        // true.
                        ScreenTimeControllerImpl.this.startOnlineTimer();
                    }
                }, 120000);
            }
        }

        private void scheduleReport(boolean immediate) {
            // The flag is set before the hand-off, so a second call, for example from the next
            // tick or from onActivityPaused, is ignored until an upload callback or reset clears
            // it.
            if (!isNotReady() && !this.uploading) {
                this.uploading = true;
                WorkServiceHandler.scheduleAntiAddictionReport(this.currentActivity, SdkPrefs.getOnlineTime(this.appKey, this.uid), immediate);
            }
        }

        /**
         * Runs after each recorded tick, and the order matters: evening reminders are checked
         * first, then any hour after 21, then the stored total against 10 and 30 minutes, and last
         * the remaining allowance.
         */
        private void enforceTimeLimit() {
            if (!isNotReady()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (isReminderTime(hour, calendar.get(Calendar.MINUTE))) {
                    scheduleReport(true);
                    this.consumeCount++;
                } else if (hour > 21) {
                    scheduleReport(true);
                } else {
                    long onlineTime = SdkPrefs.getOnlineTime(this.appKey, this.uid);
                    if (onlineTime >= 600000) {
                        // For example, 700000 ms stored is past 10 minutes but under 30, so the
                        // report takes the alarm path; 1800000 ms or more reports at once.
                        scheduleReport(onlineTime >= 1800000);
                        return;
                    }
                    // For example, remainMinutes 12 gives 720000 ms; with 300000 ms stored, 720000
                    // - 300000 = 420000 is under 600000, so the report is immediate.
                    long remainMillis = 60 * this.remainMinutes * 1000;
                    if (remainMillis - onlineTime < 600000 || remainMillis < 600000) {
                        scheduleReport(true);
                    }
                }
            }
        }

        private void handleScreenTimeResponse() {
            // The response is consumed once: it is dropped whether or not its stamped token
            // matches the current one.
            if (this.screenTimeResponse != null) {
                if (this.userToken != null && this.userToken.equals(this.screenTimeResponse.getUserToken())) {
                    if (this.screenTimeResponse.getScreenTimeInfo().getRemainTime() <= 0) {
                        SdkPrefs.saveOnlineTime(this.appKey, this.uid, 0);
                        // reset leaves currentActivity and appKey untouched, so the notice below
                        // still has an activity to show on.
                        reset();
                        LegacySdkApi.release();
                        showNotice(this.currentActivity, this.screenTimeResponse.getScreenTimeInfo().getNotice(), true);
                    } else if (this.screenTimeResponse.getScreenTimeInfo().getRemainTime() <= 15 && !this.noticeShown) {
                        DefendWarningToast.show(this.currentActivity, this.screenTimeResponse.getScreenTimeInfo().getNotice(), 10000);
                        this.noticeShown = true;
                    }
                    this.screenTimeResponse = null;
                    return;
                }
                this.screenTimeResponse = null;
            }
        }

        @Override
        public void checkConsumeLimit(String price, int payType, final ConsumeLimitCallback consumeLimitCallback) {
            // With child defend off, a purchase is allowed with an empty notice; with it on, the
            // server decides, and a non-empty notice means the purchase is refused.
            if (this.enabled) {
                AccountApi.getInstance().submitPriceInCents(this.userToken, price, payType, new ApiResponseCallback<PriceResponse>(this.currentActivity) {
                    @Override
                    public void onSuccess(PriceResponse priceResponse) {
                        String notice = priceResponse.getData().getNotice();
                        consumeLimitCallback.onResult(TextUtils.isEmpty(notice), notice);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Logger2.logError("consume limit check error : " + errorMsg + " errCode : " + errorCode);
                        // Error code 0 is logged without a toast; every error still allows the
                        // purchase with a null notice.
                        if (errorCode != 0) {
                            Toaster.show(errorMsg);
                        }
                        consumeLimitCallback.onResult(true, null);
                    }
                });
            } else {
                consumeLimitCallback.onResult(true, "");
            }
        }

        @Override
        public void init(String appKey, Activity activity) {
            this.appKey = appKey;
            this.currentActivity = activity;
            this.onlineTimer = new DelayedRunner();
            // Unregistering the previous callbacks keeps a repeated init from registering twice;
            // each init also installs a fresh DelayedRunner.
            if (this.lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            }
            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // An activity counts as the watched one only if both its class name and its
                    // hashCode match currentActivity; destroying it resets this controller and
                    // destroys the AppContextHolder instance.
                    if (activity.getClass().getName().equals(ScreenTimeControllerImpl.this.currentActivity.getClass().getName()) && activity.hashCode() == ScreenTimeControllerImpl.this.currentActivity.hashCode()) {
                        ScreenTimeControllerImpl.this.reset();
                        AppContextHolder.getInstance().destroy(true);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // A missing or finishing watched activity is replaced by whichever activity
                    // pauses or resumes next.
                    if (ScreenTimeControllerImpl.this.currentActivity == null || ScreenTimeControllerImpl.this.currentActivity.isFinishing()) {
                        ScreenTimeControllerImpl.this.currentActivity = activity;
                    }
                    if (activity.getClass().getName().equals(ScreenTimeControllerImpl.this.currentActivity.getClass().getName()) && activity.hashCode() == ScreenTimeControllerImpl.this.currentActivity.hashCode()) {
                        ScreenTimeControllerImpl.this.resumed = false;
                        if (ScreenTimeControllerImpl.this.onlineTimer != null) {
                            // Leaving the foreground stops timing and requests an immediate report
                            // of the stored total.
                            ScreenTimeControllerImpl.this.onlineTimer.cancel();
                        }
                        ScreenTimeControllerImpl.this.scheduleReport(true);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (ScreenTimeControllerImpl.this.currentActivity == null || ScreenTimeControllerImpl.this.currentActivity.isFinishing()) {
                        ScreenTimeControllerImpl.this.currentActivity = activity;
                    }
                    if (activity.getClass().getName().equals(ScreenTimeControllerImpl.this.currentActivity.getClass().getName()) && activity.hashCode() == ScreenTimeControllerImpl.this.currentActivity.hashCode()) {
                        ScreenTimeControllerImpl.this.resumed = true;
                        // A response that arrived while paused is handled now, then the timer
                        // restarts if it is idle.
                        ScreenTimeControllerImpl.this.handleScreenTimeResponse();
                        if (ScreenTimeControllerImpl.this.onlineTimer != null && ScreenTimeControllerImpl.this.onlineTimer.idle) {
                            ScreenTimeControllerImpl.this.startOnlineTimer();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            };
            MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

        @Override
        public void onDestroy() {
            if (this.onlineTimer != null) {
                this.onlineTimer.cancel();
            }
            if (this.lifecycleCallbacks != null) {
                MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            }
            // Only the timer, the callbacks and the activity are released here; the user fields
            // are left for reset to clear.
            this.currentActivity = null;
        }

        @Override
        public void onLogin(MuMuLoginInfo muMuLoginInfo) {
            this.userToken = muMuLoginInfo.getUserToken();
            this.uid = muMuLoginInfo.getUid();
            // The start mark restarts at login; a stored response stamped with another token is
            // discarded, while a null token keeps it.
            this.onlineStartMillis = SystemClock.elapsedRealtime();
            if (!(this.userToken == null || this.screenTimeResponse == null || this.userToken.equals(this.screenTimeResponse.getUserToken()))) {
                this.screenTimeResponse = null;
            }
        }

        @Override
        public void reset() {
            // appKey, currentActivity and remainMinutes survive reset, so tracking resumes after
            // onLogin and setChildDefendEnabled(true).
            this.userToken = null;
            this.uid = null;
            this.enabled = false;
            this.consumeCount = 0;
            this.uploading = false;
            this.noticeShown = false;
            if (this.onlineTimer != null) {
                this.onlineTimer.cancel();
            }
        }

        @Override
        public void setChildDefendEnabled(boolean enabled) {
            Logger2.info("user child defend enable? " + enabled);
            this.enabled = enabled;
            // Both calls do nothing while isNotReady is true, so enabling before onLogin starts
            // nothing.
            scheduleReport(true);
            startOnlineTimer();
        }

        @Override
        public void showNotice(Activity activity, String notice, boolean cancelable) {
            DialogPresenter.openConfirmDialog(activity, notice, cancelable);
        }

        @Override
        public void uploadOnlineTime(final long uploadedMillis) {
            if (!isNotReady()) {
                AccountApi.getInstance().submitPlayTime(this.userToken, CommonUtils.buildTimestampedKey(this.uid, this.appKey), uploadedMillis, new ApiResponseCallback<ScreenTimeResponse>(this.currentActivity) {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ScreenTimeControllerImpl.this.uploading = false;
                        Logger2.logError("upload online time error : " + errorMsg + " " + errorCode);
                        // The server can switch child defend off here, which makes isNotReady true
                        // and halts later timing and reports.
                        if (errorCode == ApiResponseCallback.API_CHILD_DEFEND_DISABLE) {
                            ScreenTimeControllerImpl.this.enabled = false;
                        }
                    }

                    @Override
                    public void onSuccess(ScreenTimeResponse screenTimeResponse) {
                        long onlineTime = SdkPrefs.getOnlineTime(ScreenTimeControllerImpl.this.appKey, ScreenTimeControllerImpl.this.uid);
                        // The counter may have grown during the request, so the sent time is
                        // subtracted rather than zeroed; for example, 700000 stored and 600000
                        // uploaded leaves 100000, and a negative result is clamped to 0.
                        long remaining = onlineTime - uploadedMillis;
                        if (remaining < 0) {
                            remaining = 0;
                        }
                        SdkPrefs.saveOnlineTime(ScreenTimeControllerImpl.this.appKey, ScreenTimeControllerImpl.this.uid, remaining);
                        ScreenTimeControllerImpl.this.remainMinutes = screenTimeResponse.getScreenTimeInfo().getRemainTime();
                        LegacySdkApi.recordDuration(onlineTime, ScreenTimeControllerImpl.this.remainMinutes);
                        ScreenTimeControllerImpl.this.uploading = false;
                        ScreenTimeControllerImpl.this.screenTimeResponse = screenTimeResponse;
                        // Stamped with the token current at reply time, so
                        // handleScreenTimeResponse ignores it after a different login.
                        ScreenTimeControllerImpl.this.screenTimeResponse.setUserToken(ScreenTimeControllerImpl.this.userToken);
                        // While paused, handling waits for onActivityResumed.
                        if (ScreenTimeControllerImpl.this.resumed) {
                            ScreenTimeControllerImpl.this.handleScreenTimeResponse();
                        }
                    }
                });
            }
        }
    }
}
