/*
 * Downloads web resources in the background into an H5ResourceCache and serves them back to a
 * WebView through resolveRequest, which also answers favicon requests with an empty body.
 */
package com.obbedex.services.external.hex;

import android.webkit.WebResourceResponse;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.ByteArrayInputStream;

public class ResourcePreloader {
    private final H5ResourceCache cache = new H5ResourceCache();

    public ResourcePreloader() {
    }

    private boolean cacheResponse(String url, byte[] data) {
        if (data == null) {
            return false;
        }
        this.cache.put(url, data);
        Logger2.d("preload", "cache:" + url);
        return true;
    }

    private boolean isFavicon(String url) {
        return url.contains("/favicon.ico");
    }

    /**
     * Returns null, so the WebView loads normally, for URLs ending in .png, .svg, .js or .css and
     * for uncached URLs. A URL containing "/favicon.ico" gets an empty response, and any other
     * cached URL is served from the cached bytes as UTF-8.
     */
    public WebResourceResponse resolveRequest(String url) {
        WebResourceResponse response = null;
        if (!url.endsWith(".png")
                && !url.endsWith(".svg")
                && !url.endsWith(".js")
                && !url.endsWith(".css")
        ) {
            if (isFavicon(url)) {
                Logger2.d("preload", "blocked", url);
                response = new WebResourceResponse(HttpUtils.getMimeType(url), "utf-8", new ByteArrayInputStream("".getBytes()));
            } else {
                byte[] content = cache.get(url);
                if (content != null) {
                    Logger2.d("preload", "using cache", url);
                    response = new WebResourceResponse(HttpUtils.getMimeType(url), "utf-8", new ByteArrayInputStream(content));
                }
            }
        }
        return response;
    }

    public void preload(String url) {
        Logger2.d("preload", "preload:" + url);
        AccountApi.runInBackground(new PreloadTask(url));
    }

    private final class PreloadTask implements Runnable {
        private final String url;

        private PreloadTask(String url) {
            this.url = url;
        }

        /**
         * Each task opens the disk cache and trims it with the given limit before downloading; a
         * download that returns null leaves the cache untouched.
         */
        private void fetchAndCache(String url) {
            cache.initDiskCache(MuMuApiImpl.getApplication());
            cache.trimDiskCache(8640000000L);
            byte[] data = HttpUtils.download(url);
            ResourcePreloader.this.cacheResponse(url, data);
        }

        @Override
        public void run() {
            Logger2.d("preload", "start:" + url);
            fetchAndCache(url);
        }
    }
}
