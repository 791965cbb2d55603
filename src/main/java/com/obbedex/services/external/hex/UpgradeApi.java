/*
 * Asks the server whether a newer version is needed, downloads the APK into the app's files
 * directory and launches the system installer on it. MANAGER is the single UpgradeManager.
 * checkUpgrade waits for a device id, then calls AccountApi and passes a needed update to the
 * handler. prepareUpgrade starts or resumes a download through DownloadManager, and the download
 * callbacks fan out to the registered UpgradeListeners. UpgradeCache keeps the url, received
 * bytes, file modified time and md5 in SharedPreferences, so a later prepareUpgrade can skip a
 * finished download or resume a partial one.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ApiResponseCallback;

import java.io.File;
import java.util.HashSet;

public class UpgradeApi {

    /**
     * Lives for the whole process, so its listeners and its download state are shared by all
     * callers.
     */
    public static final UpgradeManager MANAGER = new UpgradeManagerImpl();

    public interface UpgradeManager {

        void pauseDownload();

        void prepareUpgrade(UpgradeInfo upgradeInfo, boolean reset);

        void addListener(UpgradeListener upgradeListener);

        void resumeDownload();

        void removeListener(UpgradeListener upgradeListener);

        void checkUpgrade(Activity activity, UpgradeHandler upgradeHandler);

        void installApk(Context context);
    }

    public interface UpgradeHandler {

        void onHandle(StatusResponse statusResponse);
    }

    /**
     * The no-argument constructor makes a holder that load fills in; the four-argument one builds
     * a snapshot for save.
     */
    private static class UpgradeCache {

        private long lastModified;
        private long progress;
        private String url;
        private String md5;

        private UpgradeCache() {
        }

        private void load() {
            SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE);
            this.url = sp.getString("url", "");
            this.progress = sp.getLong("progress", 0);
            // The key "last" holds the APK's lastModified, so a file changed by anything other
            // than the downloader no longer matches the cache.
            this.lastModified = sp.getLong("last", 0);
            this.md5 = sp.getString("md5", "");

        }

        private boolean matches(String url, long progress, long lastModified, String md5) {
            // A full match needs a non-empty stored url and md5 and an equal progress and modified
            // time. Partial downloads are saved with an empty md5, so they never match here.
            return !TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.md5) && this.url.equals(url) && this.md5.equals(md5) && this.progress == progress && this.lastModified == lastModified;
        }

        private void save() {
            SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences("netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("url", this.url);
            editor.putLong("progress", this.progress);
            editor.putLong("last", this.lastModified);
            editor.putString("md5", this.md5);
            editor.apply();
        }

        private UpgradeCache(String url, long progress, long lastModified, String md5) {
            this.url = url;
            this.progress = progress;
            this.lastModified = lastModified;
            this.md5 = md5;
        }
    }

    public interface UpgradeListener {

        void onDownloadFinished();

        void onCancel();

        void onError2(int code, String message);

        void onProgress(long received, long total);

        void onDownloadPaused();

        void onUpgradeReady(UpgradeInfo upgradeInfo);
    }

    private static class UpgradeManagerImpl implements UpgradeManager, DownloadManager.DownloadListener {

        /**
         * A HashSet, so a listener added twice is registered once and is removed by a single call;
         * the order in which listeners are notified is not defined.
         */
        private HashSet<UpgradeListener> listeners;
        /**
         * Set by prepareUpgrade. The cache saves in the download callbacks need it, and
         * verifyDownload returns false while it is null.
         */
        private UpgradeInfo currentInfo;
        private UpgradeCache cache;
        private DownloadManager.DownloadTask upgradeDownloader;

        private UpgradeManagerImpl() {
            this.listeners = new HashSet<>(2);
            this.cache = new UpgradeCache();
        }

        private String getStringRes(int id) {
            return MuMuApiImpl.getApplication().getString(id);
        }

        private File getApkFile() {
            // The same directory and name that prepareUpgrade passes in its DownloadRequest, so
            // the cache checks and installApk see the file the downloader wrote.
            return new File(getUpgradeDir(), "mumu_sdk_upgrade.apk");
        }

        private String getUpgradeDir() {
            return MuMuApiImpl.getApplication().getFilesDir().getPath() + File.separator + "mumusdk_upgrade";
        }

        @Override
        public void pauseDownload() {
            if (this.upgradeDownloader != null) {
                this.upgradeDownloader.pause();
            }

            // Listeners are told the download is paused even when no download task exists.
            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadPaused();
            }

        }

        @Override
        public void onDownloadError(int error, long lastReceivedSize) {
            // Saves the received bytes with an empty md5, so the next prepareUpgrade can resume
            // from lastReceivedSize but will never treat the file as complete.
            if (this.currentInfo != null) {
                (new UpgradeCache(this.currentInfo.getUrl(), lastReceivedSize, this.getApkFile().lastModified(), "")).save();
            }

            int resId;
            // Codes 1 to 6 map to string resources. Any other code throws before listeners are
            // told, although the cache has already been saved.
            switch (error) {
                case 1:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_user_cancel");
                    break;
                case 2:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_net_error");
                    break;
                case 3:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_no_space");
                    break;
                case 4:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_check_error");
                    break;
                case 5:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_unknow_error");
                    break;
                case 6:
                    resId = ResourceHelper.getResId("string", "mumu_sdk_upgrade_connection_timeout");
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }

            // If the resource name is missing, getResId returns 0 and getString throws
            // Resources.NotFoundException.
            String msg = this.getStringRes(resId);

            for (UpgradeListener listener : this.listeners) {
                listener.onError2(error, msg);
            }

        }

        @Override
        public void onDownloadStopped(long lastReceivedSize) {
            // A stop saves the same resumable cache entry as an error and is reported to listeners
            // as a pause.
            if (this.currentInfo != null) {
                (new UpgradeCache(this.currentInfo.getUrl(), lastReceivedSize, this.getApkFile().lastModified(), "")).save();
            }

            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadPaused();
            }

        }

        @Override
        public void onDownloadProgress(long received, long total) {
            for (UpgradeListener listener : this.listeners) {
                listener.onProgress(received, total);
            }

        }

        @Override
        public void checkUpgrade(Activity activity, UpgradeHandler handler) {
            LoginHelper.ensureDeviceId(activity, new LoginHelper.ReadyCallback() {
                @Override
                public void onReady(String deviceId) {
                    // The finishing check runs both before the request and again in its success
                    // callback, so the handler is never called for a closing activity.
                    if (activity.isFinishing()) {
                        return;
                    }

                    AccountApi.getInstance().verifyCode(DeviceInfo3.getVersionCode(),
                            activity.getPackageName(),
                            SignatureUtil.getLocalSignMd5(),
                            new ApiResponseCallback<StatusResponse>(activity) {
                                @Override
                                public void onSuccess(StatusResponse envelope) {
                                    Logger2.logValues(new Object[]{"UpgradeEnvelope onSuccess [envelope: " + envelope + "]"});
                                    if (activity.isFinishing()) {
                                        return;
                                    }

                                    // When no update is needed, a leftover APK is deleted, and the
                                    // toast shows only if the delete succeeded.
                                    if (envelope != null && envelope.isNeedUpdate()) {
                                        handler.onHandle(envelope);
                                    } else {
                                        File file = getApkFile();
                                        if (file.exists() && file.delete()) {
                                            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_upgrade_clear_tips"));
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errCode, String msg) {
                                    // Errors from the request are only logged, and the handler is
                                    // not called.
                                    Logger2.logMessage("getUpgradeInfo onError [errCode: " + errCode + " msg: " + msg + "]");
                                }
                            });
                }

                @Override
                public void onFail(int errCod, String msg) {
                    Logger2.logMessage("upgrade check failed,skip:" + errCod + ":" + msg);
                }
            });
        }

        @Override
        public void installApk(Context context) {
            File apk = getApkFile();
            if (!apk.exists()) {
                return;
            }

            int version = Build.VERSION.SDK_INT;
            Logger2.logValues(new Object[]{"current version : " + version});


            if (version < 24) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apk.getPath()), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Uri uri;

                try {
                    String packageName = context.getPackageName();
                    Logger2.logValues(new Object[]{"current packageName : " + packageName});

                    // The authority is the package name plus a fixed suffix. getUriForFile throws
                    // IllegalArgumentException when no matching provider path covers the file.
                    uri = FileProviderBase.getUriForFile(context, packageName + ".mumusdk.upgrade.fileprovider", apk);
                } catch (IllegalArgumentException e) {
                    StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(policy);
                    uri = Uri.fromFile(apk);
                }

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Grants the installer read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

        }

        @Override
        public void prepareUpgrade(UpgradeInfo info, boolean reset) {
            this.currentInfo = info;
            File file = this.getApkFile();
            this.cache.load();
            // The download task is created once and reused across calls.
            if (this.upgradeDownloader == null) {
                this.upgradeDownloader = DownloadManager.createTask();
            }

            // Suppose the cache holds url U, progress 5000000, the file's current mtime and md5 M,
            // and info has url U, size 5000000 and md5 M. Listeners then get onUpgradeReady and
            // then onDownloadFinished, with no download. Setting reset skips this check.
            if (!reset && this.cache.matches(info.getUrl(), info.getSize(), file.lastModified(), info.getMd5())) {
                for (UpgradeListener listener : this.listeners) {
                    listener.onUpgradeReady(info);
                }

                for (UpgradeListener listener : this.listeners) {
                    listener.onDownloadFinished();
                }
            } else {
                long startPos = 0;

                // Resumes from the cached progress only when the url matches and the file still
                // has the cached mtime; otherwise startPos stays 0 and the download restarts.
                // cache.url is never null here, because load defaults it to an empty string.
                if (!reset && this.cache.url.equals(info.getUrl()) && file.exists() && file.isFile() && this.cache.lastModified == file.lastModified()) {
                    startPos = this.cache.progress;
                }

                // prepare comes before start, and this manager is the listener that receives
                // progress, stop, error, finish and verify callbacks.
                this.upgradeDownloader.prepare(new DownloadManager.DownloadRequest(info.getUrl(), this.getUpgradeDir(), "mumu_sdk_upgrade.apk", info.getSize(), startPos));
                this.upgradeDownloader.start(this);

                for (UpgradeListener listener : this.listeners) {
                    listener.onUpgradeReady(info);
                }
            }

        }

        @Override
        public void addListener(UpgradeListener listener) {
            this.listeners.add(listener);
        }

        @Override
        public void onDownloadFinished(File file) {
            // A finished file is recorded with its length and the expected md5, so a later
            // prepareUpgrade whose size equals that length matches and skips the download.
            if (this.currentInfo != null) {
                (new UpgradeCache(this.currentInfo.getUrl(), file.length(), file.lastModified(), this.currentInfo.getMd5())).save();
            }

            for (UpgradeListener listener : this.listeners) {
                listener.onDownloadFinished();
            }

        }

        @Override
        public void resumeDownload() {
            if (this.upgradeDownloader != null) {
                this.upgradeDownloader.resume();
            }

            // Listeners receive onCancel when the download resumes, even if no task exists.
            for (UpgradeListener listener : this.listeners) {
                listener.onCancel();
            }

        }

        @Override
        public void removeListener(UpgradeListener listener) {
            this.listeners.remove(listener);
        }

        @Override
        public boolean verifyDownload(File downloadedFile) {
            // Listener hook for checking the downloaded file against the md5 of the current info;
            // it returns false when prepareUpgrade has not run.
            return this.currentInfo != null && Md5Utils.verifyMd5(downloadedFile, this.currentInfo.getMd5());
        }
    }
}
