/*
 * Two-level byte cache keyed by string: an in-memory HashMap backed by an optional
 * PreloadFileCache on disk. Disk storage is used only after initDiskCache has run and found its
 * directory, so until then only memory holds data. Reads check memory, then disk, and copy what
 * disk returns into memory. Each memory access synchronizes on ResourcePreloader.class, sharing
 * that lock with any other code that locks the same class.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class H5ResourceCache {
   private final HashMap<String, byte[]> memCache = new HashMap<>();
   private PreloadFileCache diskCache;

   public void trimDiskCache(long maxAge) {
      if (this.diskCache != null) {
         this.diskCache.evictExpired(maxAge);
      }
   }

   public void initDiskCache(Context context) {
      File directory = SecureFileCodec.StoragePaths.getDirectory(context, "h5_cache", true);
      PreloadFileCache cache;
      if (directory.exists()) {
         cache = new PreloadFileCache(directory);
      } else {
         cache = null;
      }

      this.diskCache = cache;
   }

   public void put(String key, byte[] data) {
      // Null data or an empty key is ignored, so nothing is stored in either level.
      if (data != null) {
         if (TextUtils.isEmpty(key)) {
            return;
         }

         Logger2.d(new Object[]{"save into mem & disk", key, data.length});
         synchronized(ResourcePreloader.class) {
            this.memCache.put(key, data);
         }

         if (this.diskCache == null) {
            return;
         }

         this.diskCache.save(key, data);
      }

   }

   public byte[] get(String key) {
      if (TextUtils.isEmpty(key)) {
         return null;
      }

      byte[] cached;
      synchronized(ResourcePreloader.class) {
         cached = this.memCache.get(key);
      }

      if (cached != null) {
         return cached;
      }

      if (this.diskCache == null) {
         return null;
      }

      // A disk hit is copied into memory so the next get for this key skips the disk.
      byte[] loaded = this.diskCache.load(key);
      synchronized(ResourcePreloader.class) {
         this.memCache.put(key, loaded);
         return loaded;
      }
   }
}
