/*
 * Runs a host service's background work, delivered as intents to the WorkService component.
 * onStartCommand dispatches on the action: uploading cached game events on a worker thread,
 * attaching an upgrade listener that mirrors download progress in a notification, installing or
 * re-downloading the upgrade, or passing an anti-addiction report to ScreenTimeManager. Static
 * helpers build these intents and either start the service or set an ELAPSED_REALTIME_WAKEUP
 * alarm. A static pending flag and the stored AsyncTask keep game-event uploads from overlapping.
 */
package com.obbedex.services.external.hex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.obbedex.services.analysis.EventCache;
import com.obbedex.services.core.MuMuApiImpl;

public class WorkServiceHandler extends ServiceDelegate {
    /**
     * Volatile because a worker thread clears it while callers read it; it stays true from
     * requestGameEventUpload until an upload task finishes, so repeated requests set only one
     * alarm.
     */
    private static volatile boolean pending = false;
    /**
     * Alarm delay for game-event uploads in milliseconds, 600000 (ten minutes) until replaced.
     */
    private static long uploadDelay = 600000;
    private AsyncTask<String, Boolean, Boolean> uploadTask;
    private UpgradeApi.UpgradeListener upgradeCallback;
    private UpgradeInfo upgradeInfo;

    public WorkServiceHandler(Service service) {
        super(service);
    }

    public static void startReportTimer() {
        // The stored interval is read only while the delay is still the default, so a value set
        // earlier wins; lookup failures keep the default.
        if (uploadDelay == 600000) {
            try {
                setReportInterval(SdkPrefs.getEventReportTime(UserSessionManager.getAppId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setReportInterval(long intervalMillis) {
        // Zero or negative intervals are ignored, keeping the previous delay.
        if (intervalMillis > 0) {
            uploadDelay = intervalMillis;
        }
    }

    private void initApplication(Service service) {
        // Runs on create and again for every command, so the application and resources are
        // registered even after the service is restarted; failures are only printed.
        if (service != null) {
            try {
                MuMuApiImpl.setApplication(service.getApplication());
                ResourceHelper.init(service);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static void startUpgradeService(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.WorkService"));
        intent.setAction("action_upgrade");
        // The upgrade path starts the service directly rather than through an alarm.
        context.startService(intent);
    }

    public static void scheduleAntiAddictionReport(Context context, long onlineTime, boolean immediate) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.WorkService"));
        intent.setAction("action_anti_addiction_report");
        intent.putExtra("param_extra", onlineTime);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a newer online
        // time overwrites an earlier one that has not fired; Android 12 and later also require an
        // explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (immediate) {
            // Immediate reports bypass the service and the alarm and upload in this process at
            // once.
            ScreenTimeManager.controller.uploadOnlineTime(onlineTime);
            return;
        }
        // Deferred reports fire after a delay from CommonUtils.randomLong with 300000 as its
        // argument; ELAPSED_REALTIME_WAKEUP wakes the device and ignores wall-clock changes.
        long randomLong = CommonUtils.randomLong(300000L);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + randomLong, pendingIntent);
        }
    }

    public static void requestGameEventUpload(Context context, String cacheDir) {
        if (pending) {
            Logger2.debug(new Object[]{"pending,skip work service launch request"});
            return;
        }
        // Set before the alarm is requested and cleared only by the upload task, so the flag
        // covers the whole wait.
        pending = true;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.WorkService"));
        intent.setAction("upload_game_event");
        intent.putExtra("param_extra", cacheDir);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + uploadDelay, pendingIntent);
        }
    }

    private void reportAntiAddiction(Intent intent) {
        // A missing extra reads as 0 milliseconds.
        ScreenTimeManager.controller.uploadOnlineTime(intent.getLongExtra("param_extra", 0L));
    }

    private void startUpgrade(Service service) {
        if (service != null) {
            // The listener is built once per handler and added to UpgradeApi.MANAGER on each
            // action_upgrade; onDestroy removes it.
            if (this.upgradeCallback == null) {
                this.upgradeCallback = new UpgradeApi.UpgradeListener() {
                    private Notification.Builder builder;
                    private NotificationManager notificationManager;

                    private void updateNotification() {
                        NotificationManager manager = this.notificationManager;
                        if (manager != null) {
                            // Notification id 100 is reused so each update replaces the previous
                            // one; getNotification serves platforms before Jelly Bean, where build
                            // is absent.
                            manager.notify(100, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? this.builder.getNotification() : this.builder.build());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDownloadFinished() {
                        // After the install starts, the notification stops being ongoing, and
                        // tapping it sends action_upgrade_install to run the install again.
                        UpgradeApi.MANAGER.installApk(service);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(service, "com.obbedex.services.activity.WorkService"));
                        intent.setAction("action_upgrade_install");
                        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                        if (this.builder != null) {
                            this.builder.setOngoing(false);
                            this.builder.setContentIntent(pendingIntent);
                            this.builder.setProgress(100, 100, false);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onError2(int code, String message) {
                        // On failure, tapping the notification sends action_upgrade_download,
                        // which restarts the download from the saved upgradeInfo; request code 10
                        // with FLAG_CANCEL_CURRENT replaces the earlier tap intent.
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(service, "com.obbedex.services.activity.WorkService"));
                        intent.setAction("action_upgrade_download");
                        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
                        if (this.builder != null) {
                            this.builder.setOngoing(false);
                            this.builder.setContentIntent(pendingIntent);
                            this.builder.setContentText(message);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onProgress(long received, long total) {
                        if (this.builder != null) {
                            // Percent done: for example, 512 of 2048 bytes gives 51200 / 2048 =
                            // 25, and multiplying first keeps the integer division from truncating
                            // to 0.
                            this.builder.setProgress(100, (int) ((received * 100) / total), false);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onDownloadPaused() {
                    }

                    @Override
                    public void onUpgradeReady(UpgradeInfo upgradeInfo) {
                        if (upgradeInfo != null) {
                            // Saved on the handler so that a later action_upgrade_download can
                            // retry with it.
                            WorkServiceHandler.this.upgradeInfo = upgradeInfo;
                            this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Android 8 and later need a channel, so the low-importance upgrade
                            // channel is created before the builder that names it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (this.notificationManager != null) {
                                    this.notificationManager.createNotificationChannel(new NotificationChannel("upgrade", "Upgrade", NotificationManager.IMPORTANCE_LOW));
                                }
                                this.builder = new Notification.Builder(service.getApplicationContext(), "upgrade");
                            } else {
                                this.builder = new Notification.Builder(service.getApplicationContext());
                            }
                            // Starts as an ongoing notification at 0 percent, titled with the app
                            // label and the new version, with the tips as its text.
                            this.builder.setOngoing(true).setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()).toString() + "  " + upgradeInfo.getVersion()).setTicker(upgradeInfo.getTips()).setContentText(upgradeInfo.getTips()).setProgress(100, 0, false).setSmallIcon(ResourceHelper.getResId("drawable", "mumu_sdk_floatbt"));
                            this.builder.setLargeIcon(BitmapFactory.decodeResource(service.getResources(), ResourceHelper.getResId("drawable", "mumu_sdk_floatbt")));
                            updateNotification();
                        }
                    }
                };
            }
            UpgradeApi.MANAGER.addListener(this.upgradeCallback);
        }
    }

    protected void uploadGameEvent(Intent intent) {
        if (intent != null) {
            AsyncTask<String, Boolean, Boolean> previousTask = this.uploadTask;
            // A new upload starts only when none is running; a skipped request still relies on the
            // running task to clear pending.
            if (previousTask == null || previousTask.getStatus() != AsyncTask.Status.RUNNING) {
                String cacheDir = intent.getStringExtra("param_extra");
                this.uploadTask = new AsyncTask<String, Boolean, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... cacheDirs) {
                        // Only the first directory is uploaded.
                        if (cacheDirs.length > 0) {
                            EventCache.upload(cacheDirs[0]);
                        }
                        // pending is cleared even without a directory, letting the next
                        // requestGameEventUpload set a new alarm.
                        WorkServiceHandler.pending = false;
                        return Boolean.valueOf(true);
                    }
                };
                // THREAD_POOL_EXECUTOR lets this upload run alongside other AsyncTasks instead of
                // queueing behind them on the serial executor.
                this.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{cacheDir});
                return;
            }
            Logger2.debug(new Object[]{"uploading,skip this request"});
        }
    }

    @Override
    public void onCreate(Service service) {
        initApplication(service);
    }

    @Override
    public void onDestroy(Service service) {
        if (this.upgradeCallback != null) {
            // Clearing the listener lets a later startUpgrade build a new one; the upload task is
            // cancelled without interrupting its thread.
            UpgradeApi.MANAGER.removeListener(this.upgradeCallback);
            this.upgradeCallback = null;
        }
        AsyncTask<String, Boolean, Boolean> task = this.uploadTask;
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        // A sticky restart can deliver a null intent, which is ignored.
        if (intent != null) {
            initApplication(service);
            String action = intent.getAction();
            if ("upload_game_event".equals(action)) {
                uploadGameEvent(intent);
            } else if ("action_upgrade".equals(action)) {
                startUpgrade(service);
            } else if ("action_upgrade_install".equals(action)) {
                UpgradeApi.MANAGER.installApk(service);
            } else if ("action_upgrade_download".equals(action)) {
                // A retry works only if onUpgradeReady ran earlier on this handler instance.
                UpgradeInfo info = this.upgradeInfo;
                if (info != null) {
                    UpgradeApi.MANAGER.prepareUpgrade(info, false);
                }
            } else if ("action_anti_addiction_report".equals(action)) {
                reportAntiAddiction(intent);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
}
