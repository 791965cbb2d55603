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
    private static volatile boolean pending = false;
    private static long uploadDelay = 600000;
    private AsyncTask<String, Boolean, Boolean> uploadTask;
    private UpgradeApi.UpgradeListener upgradeCallback;
    private UpgradeInfo upgradeInfo;

    public WorkServiceHandler(Service service) {
        super(service);
    }

    public static void startReportTimer() {
        if (uploadDelay == 600000) {
            try {
                setReportInterval(SdkPrefs.getEventReportTime(UserSessionManager.getAppId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setReportInterval(long j) {
        if (j > 0) {
            uploadDelay = j;
        }
    }

    private void initApplication(Service service) {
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
        context.startService(intent);
    }

    public static void scheduleAntiAddictionReport(Context context, long j, boolean z) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.WorkService"));
        intent.setAction("action_anti_addiction_report");
        intent.putExtra("param_extra", j);
        PendingIntent service = PendingIntent.getService(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (z) {
            ScreenTimeManager.controller.uploadOnlineTime(j);
            return;
        }
        long randomLong = CommonUtils.randomLong(300000L);
        if (alarmManager != null) {
            alarmManager.set(2, SystemClock.elapsedRealtime() + randomLong, service);
        }
    }

    public static void requestGameEventUpload(Context context, String str) {
        if (pending) {
            Logger2.debug(new Object[]{"pending,skip work service launch request"});
            return;
        }
        pending = true;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.WorkService"));
        intent.setAction("upload_game_event");
        intent.putExtra("param_extra", str);
        PendingIntent service = PendingIntent.getService(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(2, SystemClock.elapsedRealtime() + uploadDelay, service);
        }
    }

    private void reportAntiAddiction(Intent intent) {
        ScreenTimeManager.controller.uploadOnlineTime(intent.getLongExtra("param_extra", 0L));
    }

    private void startUpgrade(Service service) {
        if (service != null) {
            if (this.upgradeCallback == null) {
                this.upgradeCallback = new UpgradeApi.UpgradeListener() {
                    private Notification.Builder builder;
                    private NotificationManager notificationManager;

                    private void updateNotification() {
                        NotificationManager notificationManager2 = this.notificationManager;
                        if (notificationManager2 != null) {
                            notificationManager2.notify(100, Build.VERSION.SDK_INT < 16 ? this.builder.getNotification() : this.builder.build());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDownloadFinished() {
                        UpgradeApi.MANAGER.installApk(service);
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(service, "com.obbedex.services.activity.WorkService"));
                        intent.setAction("action_upgrade_install");
                        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, Build.VERSION.SDK_INT >= 31 ? 301989888 : 268435456);
                        if (this.builder != null) {
                            this.builder.setOngoing(false);
                            this.builder.setContentIntent(pendingIntent);
                            this.builder.setProgress(100, 100, false);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onError2(int i, String str) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(service, "com.obbedex.services.activity.WorkService"));
                        intent.setAction("action_upgrade_download");
                        PendingIntent pendingIntent = PendingIntent.getService(service, 10, intent, Build.VERSION.SDK_INT >= 31 ? 301989888 : 268435456);
                        if (this.builder != null) {
                            this.builder.setOngoing(false);
                            this.builder.setContentIntent(pendingIntent);
                            this.builder.setContentText(str);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onProgress(long j, long j2) {
                        if (this.builder != null) {
                            this.builder.setProgress(100, (int) ((j * 100) / j2), false);
                        }
                        updateNotification();
                    }

                    @Override
                    public void onDownloadPaused() {
                    }

                    @Override
                    public void onUpgradeReady(UpgradeInfo upgradeInfo) {
                        if (upgradeInfo != null) {
                            WorkServiceHandler.this.upgradeInfo = upgradeInfo;
                            this.notificationManager = (NotificationManager) service.getSystemService("notification");
                            if (Build.VERSION.SDK_INT >= 26) {
                                if (this.notificationManager != null) {
                                    this.notificationManager.createNotificationChannel(new NotificationChannel("upgrade", "Upgrade", NotificationManager.IMPORTANCE_LOW));
                                }
                                this.builder = new Notification.Builder(service.getApplicationContext(), "upgrade");
                            } else {
                                this.builder = new Notification.Builder(service.getApplicationContext());
                            }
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
            AsyncTask<String, Boolean, Boolean> asyncTask = this.uploadTask;
            if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                String stringExtra = intent.getStringExtra("param_extra");
                this.uploadTask = new AsyncTask<String, Boolean, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... strArr) {
                        if (strArr.length > 0) {
                            EventCache.upload(strArr[0]);
                        }
                        WorkServiceHandler.pending = false;
                        return Boolean.valueOf(true);
                    }
                };
                this.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{stringExtra});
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
            UpgradeApi.MANAGER.removeListener(this.upgradeCallback);
            this.upgradeCallback = null;
        }
        AsyncTask<String, Boolean, Boolean> asyncTask = this.uploadTask;
        if (asyncTask != null) {
            asyncTask.cancel(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2, Service service) {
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
                UpgradeInfo upgradeInfo2 = this.upgradeInfo;
                if (upgradeInfo2 != null) {
                    UpgradeApi.MANAGER.prepareUpgrade(upgradeInfo2, false);
                }
            } else if ("action_anti_addiction_report".equals(action)) {
                reportAntiAddiction(intent);
            }
        }
        return 1;
    }
}
