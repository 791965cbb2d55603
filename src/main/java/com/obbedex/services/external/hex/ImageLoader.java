/*
 * Loads bitmaps by URL, first from a memory cache and otherwise on a pool of five background
 * threads, then delivers results through a Handler. display tags the ImageView with the requested
 * URL. Load tasks compare that tag before and after loading and again before showing, so a view
 * reused for another URL drops the old result. loadWithCallback takes the same path without a
 * view, so its results are never dropped as stale.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private Map<ImageView, String> viewUrls;
    private BitmapLruCache memoryCache;
    private ExecutorService executor;
    private Handler mainHandler;
    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
        this.memoryCache = new BitmapLruCache();
        this.viewUrls = Collections.synchronizedMap(new WeakHashMap<>());
        this.executor = Executors.newFixedThreadPool(5);
        // A Handler built without a Looper binds to the calling thread's Looper. The loader must
        // therefore be constructed on a thread that has one, normally the main thread, and results
        // are delivered there.
        this.mainHandler = new Handler();
    }

    private void submitForView(String url, ImageView view, ImageOptions options) {
    	ImageRequest request = new ImageRequest(url, view, options);
    	executor.submit(new LoadTask(request));
    }

    private void submitForCallback(String url, ImageLoadCallback callback, ImageOptions options) {
    	ImageRequest request = new ImageRequest(url, callback, options);
    	executor.submit(new LoadTask(request));
    }

    /**
     * Blocks while loading, which is why LoadTask calls it on the pool. scaleToSize with both
     * sizes positive loads a scaled bitmap, and scaleToSize alone loads unscaled through the
     * context; otherwise the bitmap is fetched by URL. For example,
     * setScaleToSize(true).setSize(100, 0) loads unscaled because the height is not positive.
     * Results are cached only when cacheResult is set, so default options never cache.
     */
    public Bitmap loadBitmap(String url, ImageOptions options) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (options == null) {
            options = new ImageOptions();
        }

        Bitmap bmp = memoryCache.getBitmap(url);

        if (bmp != null) {
            return bmp;
        }

        bmp = options.scaleToSize
                ? options.width > 0 && options.height > 0
                ? ImageIndexCache.ImageLoader.loadScaledBitmap(context, url, options.width, options.height)
                : ImageIndexCache.ImageLoader.loadBitmap(context, url)
                : ImageIndexCache.ImageLoader.fetchBitmap(url);

        if (options.cacheResult) {
            memoryCache.putBitmap(url, bmp);
        }
        return bmp;
    }

    public void display(String url, ImageView view, ImageOptions options) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The tag records the URL this view now wants, so an earlier request for the same view
        // sees a different tag and stops.
        viewUrls.put(view, url);
        view.setTag(url);
        Bitmap bmp = memoryCache.getBitmap(url);

        if (bmp != null) {
            view.setImageBitmap(bmp);
        } else {
            submitForView(url, view, options);
        }
    }

    public void loadWithCallback(String url, ImageLoadCallback callback) {
    	this.loadWithCallback(url, callback, null);
    }

    /**
     * A cache hit calls the callback at once on the caller's thread. A miss calls it later on the
     * Handler's thread.
     */
    public void loadWithCallback(String url, ImageLoadCallback callback, ImageOptions options) {

        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        Bitmap bmp = memoryCache.getBitmap(url);

        if (bmp != null) {

            if (callback != null) {
                callback.onSuccess(bmp);
            }
        } else {
            submitForCallback(url, callback, options);
        }
    }

    boolean isRequestStale(ImageRequest request) {
        return request == null || request.isViewReused();
    }

    public interface ImageLoadCallback {

        void onFail();

        void onSuccess(Bitmap bmp);
    }

    public static class ImageOptions {

        private boolean scaleToSize = false;
        private boolean cacheResult = false;
        private int width = -1;
        private int height = -1;

        public ImageOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageOptions setCacheResult(boolean cache) {
            this.cacheResult = cache;
            return this;
        }

        public ImageOptions setScaleToSize(boolean scale) {
            this.scaleToSize = scale;
            return this;
        }
    }

    class DisplayTask implements Runnable {

        Bitmap bitmap;
        ImageRequest request;

        public DisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {

            // Checked again on the delivering thread, because display may have retargeted the view
            // while this task waited in the queue.
            if (isRequestStale(request)) {
                return;
            }

            // A failed load leaves the view's current image unchanged and only notifies the
            // callback.
            if (bitmap == null) {
                if (request.callback != null) {
                    request.callback.onFail();
                }
            } else {

                if (request.view != null) {
                    request.view.setImageBitmap(bitmap);
                }

                if (request.callback != null) {
                    request.callback.onSuccess(bitmap);
                }
            }
        }
    }

    class LoadTask implements Runnable {

        ImageRequest request;

        LoadTask(ImageRequest request) {
        	this.request = request;
        }

        @Override
        public void run() {

            // Any throwable during loading becomes a DisplayTask with a null bitmap, so a callback
            // still receives onFail.
            try {

                if (isRequestStale(request)) {
                    return;
                }

                Bitmap bmp = loadBitmap(this.request.url, this.request.options);

                // Loading can take a long time, so the request is checked again before posting a
                // result for a view that may have moved on.
                if (isRequestStale(request)) {
                    return;
                }

                DisplayTask runnable = new DisplayTask(bmp, request);
                mainHandler.post(runnable);
            } catch (Throwable e) {
                mainHandler.post(new DisplayTask(null, request));
            }
        }
    }

    private class ImageRequest {

        public ImageLoadCallback callback;
        public ImageOptions options;
        public ImageView view;
        public String url;

        public ImageRequest(String url, ImageView view, ImageOptions options) {
            this.url = url;
            this.view = view;

            if (view != null) {
                view.setTag(url);
            }

            this.options = options;
        }

        public ImageRequest(String url, ImageLoadCallback callback, ImageOptions options) {
            this.url = url;
            this.options = options;
            this.callback = callback;
        }

        /**
         * A null tag or a different string counts as reused. A tag that is not a String makes the
         * cast throw, which also counts as reused. Requests without a view are never reused.
         */
        public boolean isViewReused() {
            if (view == null) {
                return false;
            }

            boolean equals;
            try {
            	String tag = (String) view.getTag();
                equals = url.equals(tag);
            } catch (Exception e) {
                return true;
            }
            return !equals;
        }
    }
}
