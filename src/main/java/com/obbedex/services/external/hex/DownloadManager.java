package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 断点续传下载（升级包用）。回调在主线程。
 * 错误码：1 取消，2 网络错误，3 空间不足，4 校验失败，5 未知错误，6 连接超时
 */
public class DownloadManager {

    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_NO_SPACE = 3;
    public static final int ERROR_CHECK = 4;
    public static final int ERROR_UNKNOWN = 5;
    public static final int ERROR_TIMEOUT = 6;

    public interface DownloadListener {

        void onDownloadError(int error, long lastReceivedSize);

        void onDownloadStopped(long lastReceivedSize);

        void onDownloadProgress(long received, long total);

        void onDownloadFinished(File file);

        boolean verifyDownload(File downloadedFile);
    }

    public static class DownloadRequest {
        private final String url;
        private final String dir;
        private final String name;
        private final long size;
        private final long start;

        public DownloadRequest(String url, String dir, String name, long size, long start) {
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.size = size;
            this.start = start;
        }
    }

    public static DownloadTask createTask() {
        return new DownloadTask();
    }

    public static class DownloadTask {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private DownloadRequest request;
        private DownloadListener listener;
        private volatile long received;
        // 每次 prepare/start/resume 加一，旧的下载线程发现后自行结束且不再回调
        private volatile int generation;
        private volatile boolean paused;

        private DownloadTask() {
        }

        public synchronized void prepare(DownloadRequest request) {
            this.generation++;
            this.request = request;
            this.received = request.start;
            this.paused = false;
        }

        public synchronized void start(DownloadListener listener) {
            this.listener = listener;
            launch();
        }

        public void pause() {
            this.paused = true;
        }

        public synchronized void resume() {
            if (this.request == null || this.listener == null) {
                return;
            }
            launch();
        }

        private void launch() {
            this.paused = false;
            final int gen = ++this.generation;
            final DownloadRequest req = this.request;
            final DownloadListener l = this.listener;
            final long from = this.received;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(gen, req, l, from);
                }
            }, "mumu_sdk_download").start();
        }

        private boolean isCurrent(int gen) {
            return gen == this.generation;
        }

        private void download(final int gen, DownloadRequest req, final DownloadListener l, long from) {
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            long done = from;
            try {
                File dir = new File(req.dir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File file = new File(dir, req.name);
                if (!file.exists() || file.length() < done) {
                    done = 0;
                }
                if (req.size > 0 && dir.getUsableSpace() < req.size - done) {
                    finishWithError(gen, l, ERROR_NO_SPACE, done);
                    return;
                }
                long total = req.size;
                if (req.size <= 0 || done < req.size) {
                    conn = (HttpURLConnection) new URL(req.url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    if (done > 0) {
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        done = 0;
                    } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                        finishWithError(gen, l, ERROR_NETWORK, done);
                        return;
                    }
                    if (total <= 0) {
                        total = done + conn.getContentLength();
                    }
                    synchronized (this) {
                        // a resume may have started a newer thread meanwhile: leave the file to it
                        if (!isCurrent(gen)) {
                            return;
                        }
                        out = new RandomAccessFile(file, "rw");
                        out.setLength(done);
                    }
                    out.seek(done);
                    in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    long lastNotify = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!isCurrent(gen)) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        this.received = done;
                        long now = System.currentTimeMillis();
                        if (now - lastNotify >= 200) {
                            lastNotify = now;
                            postProgress(gen, l, done, total);
                        }
                        if (this.paused) {
                            final long stoppedAt = done;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCurrent(gen)) {
                                        l.onDownloadStopped(stoppedAt);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    postProgress(gen, l, done, total);
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
                if (!l.verifyDownload(file)) {
                    file.delete();
                    finishWithError(gen, l, ERROR_CHECK, 0);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(gen)) {
                            l.onDownloadFinished(file);
                        }
                    }
                });
            } catch (SocketTimeoutException e) {
                Logger2.logException(e);
                finishWithError(gen, l, ERROR_TIMEOUT, done);
            } catch (IOException e) {
                Logger2.logException(e);
                finishWithError(gen, l, ERROR_NETWORK, done);
            } catch (Exception e) {
                Logger2.logException(e);
                finishWithError(gen, l, ERROR_UNKNOWN, done);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void postProgress(final int gen, final DownloadListener l, final long done, final long total) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(gen)) {
                        l.onDownloadProgress(done, total);
                    }
                }
            });
        }

        private void finishWithError(final int gen, final DownloadListener l, final int error, final long done) {
            if (!isCurrent(gen)) {
                return;
            }
            this.received = done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(gen)) {
                        l.onDownloadError(error, done);
                    }
                }
            });
        }
    }
}
