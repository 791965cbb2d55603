package com.obbedex.services.external.hex;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of bitmaps bounded by their total byte size, not by entry count. currentSize is the
 * sum of sizeOf over the entries held.
 */
public class BitmapLruCache {
    private long maxSize;
    private long currentSize = 0;

    private Map<String, Bitmap> cache;

    public BitmapLruCache() {
        // Access order (the true flag) makes iteration start at the least recently used entry,
        // which is the one trimToSize evicts first.
        this.cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        this.maxSize = 1000000;
        // The limit is a quarter of the heap ceiling. A 256 MB heap gives 64 MB.
        this.setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }


    /**
     * Trim the memory usage of the cache so it stays under its preset limit.
     */
    private void trimToSize() {
        // Evicts from the least recently used end until the total is within the limit. A bitmap
        // larger than the whole limit is evicted too, so it is never kept.
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize) {
                    break;
                }
            }
        }
    }

    /**
     * @param value The bitmap whose size we want to calculate.
     * @return Returns the size of the bitmap in bytes.
     */
    long sizeOf(Bitmap value) {
        if (value == null) {
            return 0;
        }
        // Row bytes include any per-row padding. For example, 400 row bytes times 50 rows is 20000
        // bytes.
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Returns the bitmap with the key "<b>key</b>".
     *
     * @param key The key of the bitmap we need to get
     * @return The Bitmap associated with the key, or null if there is none.
     */
    public Bitmap getBitmap(String key) {
        Bitmap result = null;
        try {
            // get, not containsKey, counts as an access and moves the entry to the most recent
            // end.
            if (this.cache.containsKey(key)) {
                result = this.cache.get(key);
            }
        } catch (NullPointerException e) {
            result = null;
        }
        return result;
    }

    /**
     * Sets the maximum size in bytes for the cache.
     *
     * @param maxSize The size in bytes for the cache
     */
    public void setMaxSize(long maxSize) {
        // Lowering the limit evicts nothing now. Trimming happens on the next putBitmap.
        this.maxSize = maxSize;
    }

    /**
     * Associate a bitmap with a key "<b>key</b>" in the cache.
     *
     * @param key   The key of the bitmap.
     * @param value The Bitmap to store in the cache
     */
    public void putBitmap(String key, Bitmap value) {
        try {
            // Subtract the replaced bitmap first so a repeated key is not counted twice.
            if (this.cache.containsKey(key)) {
                currentSize -= sizeOf(this.cache.get(key));
            }
            this.cache.put(key, value);
            long sizeOf = sizeOf(value);
            currentSize += sizeOf;
            // Any failure is swallowed, so callers never see an exception from caching.
            this.trimToSize();
        } catch (Throwable ignore) {
        }
    }
}
