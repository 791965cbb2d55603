/*
 * Keeps prebuilt WebViewEx instances in a small static list so a page can open without
 * constructing a view, scheduling all of its work on the main looper. initDelayed posts a delayed
 * task that registers a CreateIdleHandler. When the queue goes idle, that handler creates a view
 * (after one more post on Android P and later) and calls preload. preload then registers a
 * PreloadIdleHandler that loads a URL, or an empty page, into the first pooled view. Handler
 * tokens 11, 12 and 13 tag the init, preload and create posts, so each new request cancels the
 * previous pending one. release tears everything down, and destroy also stops later initDelayed
 * calls.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obbedex.services.view.webview.WebViewEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewPool {

    /**
     * Bound to the main looper, so posted tasks, and the idle handlers they register through
     * Looper.myQueue(), run on the UI thread.
     */
    private static final Handler mainHandler;
    /**
     * Holds at most two views, as enforced by addToPool. Creation only starts when the list is
     * empty.
     */
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList<>();

    /**
     * The idle handlers currently registered. They are kept so a newer registration or release can
     * remove them first.
     */
    private static CreateIdleHandler createTask = null;
    private static PreloadIdleHandler preloadTask = null;

    private static boolean creating = false;
    /**
     * Time the last load actually started. preload ignores calls within 100,000 ms of it.
     */
    private static long lastPreloadTime = 0L;
    /**
     * Set only by destroy. Once true, initDelayed returns at once.
     */
    private static boolean destroyed = false;

    private static boolean allowPreload = false;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A one-shot idle handler: queueIdle returns false, so the queue drops it after one run. It
     * loads only into the first pooled view, and only if that view has no back history. A null or
     * empty URL loads an empty HTML document. The context is held weakly; if it has been
     * collected, isMemoryAvailable(null) is false and nothing loads.
     */
    public static class PreloadIdleHandler implements MessageQueue.IdleHandler {

        private final WeakReference<Context> contextRef;
        private final String url;

        public PreloadIdleHandler(Context context, String url) {
            contextRef = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                if (WebViewPool.isMemoryAvailable(context)) {
                    if (!WebViewPool.webViewPool.isEmpty()) {
                        WebViewEx webView = WebViewPool.webViewPool.get(0);
                        if (webView != null) {
                            if (!webView.canGoBack()) {
                                Logger2.log("WebViewHandler", "invoke preload WebViewEx " + url + " " + context);
                                if (!TextUtils.isEmpty(url)) {
                                    webView.loadUrl(url);
                                } else {
                                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                }
                                // Updated only when a load really starts, so skipped runs do not
                                // start the 100,000 ms throttle.
                                WebViewPool.lastPreloadTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A one-shot idle handler that creates the first pooled view through createIfIdle.
     */
    public static class CreateIdleHandler implements MessageQueue.IdleHandler {

        private final WeakReference<Context> contextRef;

        public CreateIdleHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Creates only when the pool is empty, creating is false and memory allows.
         * obtainWebView(context, false) also adds the new view to the pool. A URL-less preload
         * follows unless the context is the Application.
         */
        public static void createIfIdle(Context context) {
            if (context == null) {
                return;
            }
            try {
                if (WebViewPool.webViewPool.isEmpty()) {
                    if (!WebViewPool.creating) {
                        if (WebViewPool.isMemoryAvailable(context)) {
                            Logger2.log("WebViewHandler", "invoke create WebViewEx");
                            WebViewEx webViewEx = WebViewPool.obtainWebView(context, false);
                            if (webViewEx != null && !(context instanceof Application)) {
                                WebViewPool.preload(context, null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                // On Android P and later, creation is deferred by a zero-delay post tagged 13,
                // after cancelling any earlier post with that tag. Below P it runs directly. The
                // literal 13 boxes to a cached Integer, so this removal matches the token used by
                // postDelayed.
                mainHandler.removeCallbacksAndMessages(13);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createIfIdle(context);
                        }
                    }, 13, 0);
                } else {
                    createIfIdle(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns early if a view is already pooled, after destroy, or below Android P. Otherwise it
     * cancels pending init (11) and create (13) posts and any registered create handler. After
     * delayMillis it registers a fresh CreateIdleHandler, rechecking the pool and memory at that
     * moment.
     */
    public static void initDelayed(Context context, long delayMillis) {
        Logger2.log("WebViewHandler", "init " + context + " " + webViewPool.size());
        if (!webViewPool.isEmpty()) {
            return;
        }
        if (destroyed) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(11);
        mainHandler.removeCallbacksAndMessages(13);
        if (createTask != null) {
            // Looper.myQueue() is the calling thread's queue. This removal only reaches a handler
            // registered from the main thread when initDelayed is itself called there.
            Looper.myQueue().removeIdleHandler(createTask);
            createTask = null;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!webViewPool.isEmpty()) {
                        return;
                    }
                    if (!isMemoryAvailable(context)) {
                        return;
                    }
                    mainHandler.removeCallbacksAndMessages(13);
                    if (createTask != null) {
                        Looper.myQueue().removeIdleHandler(createTask);
                    }
                    CreateIdleHandler createTask = new CreateIdleHandler(context);
                    Logger2.log("WebViewHandler", "prepare create WebViewEx " + context);
                    Looper.myQueue().addIdleHandler(createTask);
                    WebViewPool.createTask = createTask;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 11, delayMillis);
    }

    /**
     * Skips when the pool is empty, or when a load started less than 100,000 ms ago; for example,
     * 50,000 ms after the last load nothing happens. Below Android P nothing is scheduled.
     * Otherwise it replaces any pending preload post (token 12) and handler. After 1000 ms it
     * registers a PreloadIdleHandler if the pool and memory still allow.
     */
    public static void preload(Context context, String url) {
        Logger2.log("WebViewHandler", "preload " + context + " " + webViewPool.size() + " ;url = " + url);
        long currentTimeMillis = System.currentTimeMillis();
        if (webViewPool.isEmpty()) {
            return;
        }
        if (lastPreloadTime != 0 && currentTimeMillis - lastPreloadTime < 100000) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mainHandler.removeCallbacksAndMessages(12);
            if (preloadTask != null) {
                Looper.myQueue().removeIdleHandler(preloadTask);
                preloadTask = null;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!webViewPool.isEmpty()) {
                            if (isMemoryAvailable(context)) {
                                if (preloadTask != null) {
                                    Looper.myQueue().removeIdleHandler(preloadTask);
                                }
                                PreloadIdleHandler preloadTask = new PreloadIdleHandler(context, url);
                                Logger2.log("WebViewHandler", "prepare preload WebViewEx url = " + url + " " + context);
                                Looper.myQueue().addIdleHandler(preloadTask);
                                WebViewPool.preloadTask = preloadTask;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 12, 1000);
        }
    }

    /**
     * Ignores null and views already present. It adds only while the pool holds zero or one view,
     * so the pool never exceeds two.
     */
    private static void addToPool(WebViewEx webViewEx) {
        if (webViewEx == null) {
            return;
        }
        if (webViewPool.size() <= 1 && !webViewPool.contains(webViewEx)) {
            Logger2.log("WebViewHandler", "addWebViewExInstance: " + webViewEx);
            webViewPool.add(webViewEx);
        }
    }

    public static void setAllowWebViewPreload(boolean enabled) {
        Logger2.log("WebViewHandler", "setAllowWebViewPreload: " + enabled);
        allowPreload = enabled;
    }

    /**
     * Returns false for a null context, below Android N, when the system reports lowMemory, or on
     * any exception. Otherwise it returns true only when used/total is at most 0.3. For example,
     * total 8 GB with 6 GB available gives 0.25 and true; with 5 GB available it gives 0.375 and
     * false.
     */
    public static boolean isMemoryAvailable(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            if (memoryInfo.lowMemory) {
                return false;
            }
            double usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
            double totalMemory = memoryInfo.totalMem;
            Double.isNaN(usedMemory);
            Double.isNaN(totalMemory);
            double memoryUsage = usedMemory / totalMemory;
            Logger2.log("WebViewHandler", "memoryUsage = " + memoryUsage);
            return !(memoryUsage > 0.3);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With an empty pool, builds a match-parent WebViewEx and returns it; it joins the pool only
     * when removeFromPool is false. With a non-empty pool, true takes the first view out, while
     * false returns it and leaves it pooled. A null context with an empty pool, or any exception,
     * yields null.
     */
    private static WebViewEx obtainWebView(Context context, boolean removeFromPool) {
        try {
            if (webViewPool.isEmpty()) {
                if (context != null) {
                    WebViewEx webViewEx = new WebViewEx(context);
                    webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (!removeFromPool) {
                        addToPool(webViewEx);
                    }
                    return webViewEx;
                }
                return null;
            }
            return removeFromPool ? webViewPool.remove(0) : webViewPool.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unregisters both idle handlers from the calling thread's queue and drops every mainHandler
     * post. It then stops and destroys each pooled view, and resets the pool, creating and
     * lastPreloadTime so a later initDelayed and preload can start over. WebView calls must come
     * from the thread that created the views, which here is the main thread.
     */
    public static void release() {
        try {
            if (createTask != null) {
                Looper.myQueue().removeIdleHandler(createTask);
                createTask = null;
            }
            if (preloadTask != null) {
                Looper.myQueue().removeIdleHandler(preloadTask);
                preloadTask = null;
            }
            mainHandler.removeCallbacksAndMessages(null);

            for (WebViewEx webViewEx : webViewPool) {
                webViewEx.stopLoading();
                webViewEx.clearHistory();
                webViewEx.removeAllViews();
                webViewEx.destroy();
            }
            webViewPool.clear();
            creating = false;
            lastPreloadTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike release alone, this also sets destroyed, so later initDelayed calls do nothing.
     * Nothing in this class clears that flag.
     */
    public static void destroy() {
        release();
        destroyed = true;
    }
}
