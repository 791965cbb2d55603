/*
 * Caches downloaded images on internal storage under the hex MD5 of their URL and keeps an encoded
 * index file of key/signature pairs. The nested ImageLoader reuses a cached file only if its name
 * plus length still matches the stored signature. Otherwise it deletes the stale file and entry,
 * downloads the bytes over HTTP GET, writes them and records a new entry. Every index change reads
 * the whole index, edits the list and rewrites the file, passing bytes through the inherited
 * decode and encode. Decoding applies the EXIF rotation, plus power-of-two subsampling on the
 * scaled path.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class ImageIndexCache extends SecureFileCodec {
   /**
    * Name of the index file, resolved to a full path by StoragePaths.getFilePath.
    */
   private final String cacheFileName = "cache.xml";

   ImageIndexCache(Context context) {
      super(context);
   }

   /**
    * Returns null when the file is absent or reading fails, and callers treat that like an index
    * with no entries. The file is read into one buffer sized by available() and decoded before
    * parsing.
    */
   private ImageIndex readIndex() {
      File indexFile = new File(StoragePaths.getFilePath(this.context, this.cacheFileName));
      if (!indexFile.exists()) {
         return null;
      } else {
         try {
            FileInputStream stream = new FileInputStream(indexFile);
            byte[] data = new byte[stream.available()];
            stream.read(data);
            byte[] decoded = this.decode(data);
            stream.close();
            return ImageIndex.fromBytes(decoded);
         } catch (IOException e) {
            Logger2.log(e);
            return null;
         }
      }
   }

   static String getImageDir(Context context) {
      // Creates the images directory on first use, so writes to this directory plus a key can open
      // their file. The result of mkdirs is not checked.
      String imageDir = StoragePaths.getInternalRoot(context) + "images" + File.separator;
      File dir = new File(imageDir);
      if (!dir.exists() || !dir.isDirectory()) {
         dir.mkdirs();
      }

      return imageDir;
   }

   private void writeIndex(ImageIndex index) {
      byte[] bytes = this.encode(index.toBytes());
      try {
         File indexFile = new File(StoragePaths.getFilePath(this.context, this.cacheFileName));
         // An existing index is deleted first. If that deletion fails, nothing is written and the
         // old index remains.
         if (!indexFile.exists() || indexFile.delete()) {
            StoragePaths.ensureRootDir(this.context);
            indexFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(indexFile);
            stream.write(bytes);
            stream.close();
         }
      } catch (IOException e) {
         Logger2.log(e);
      }
   }

   /**
    * Searches linearly by key and returns a new pair holding the same fields, so edits to it do
    * not reach the parsed index. Returns null when the index is missing, has no list, or lacks the
    * key.
    */
   public StringPair2 findEntry(String key) {
      ImageIndex cacheIndex = this.readIndex();
      if (cacheIndex != null && cacheIndex.entries != null) {
         Iterator<StringPair2> iterator = cacheIndex.entries.iterator();

         while(iterator.hasNext()) {
            StringPair2 entry = iterator.next();
            if (entry.first.equals(key)) {
               StringPair2 copy = new StringPair2();
               copy.first = entry.first;
               copy.second = entry.second;
               return copy;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Removes the first entry whose key and signature both match, then rewrites the index. With no
    * match, or no index, the file is left as it was.
    */
   public void removeEntry(StringPair2 entry) {
      ImageIndex cacheIndex = this.readIndex();
      if (cacheIndex != null && cacheIndex.entries != null) {
         Iterator<StringPair2> iterator = cacheIndex.entries.iterator();

         StringPair2 cacheEntry;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            cacheEntry = iterator.next();
         } while(!cacheEntry.first.equals(entry.first) || !cacheEntry.second.equals(entry.second));

         cacheIndex.entries.remove(cacheEntry);
         this.writeIndex(cacheIndex);
      }
   }

   /**
    * Adds the entry, replacing the first one with the same key. When the index is missing or has
    * no list, a new index holding only this entry is written. Each call rewrites the whole file.
    */
   public void putEntry(StringPair2 entry) {
      ImageIndex cacheIndex = this.readIndex();
      if (cacheIndex != null && cacheIndex.entries != null) {
         Iterator<StringPair2> iterator = cacheIndex.entries.iterator();

         StringPair2 cacheEntry;
         do {
            if (!iterator.hasNext()) {
               cacheIndex.entries.add(entry);
               this.writeIndex(cacheIndex);
               return;
            }

            cacheEntry = iterator.next();
         } while(!cacheEntry.first.equals(entry.first));

         // 同一个 key 只保留新的记录
         cacheIndex.entries.remove(cacheEntry);
      } else {
         cacheIndex = new ImageIndex();
         cacheIndex.entries = new ArrayList<>();
      }
      cacheIndex.entries.add(entry);
      this.writeIndex(cacheIndex);
   }

   public static class ImageLoader {
      /**
       * Full-size load. A cached file is used only when the index has its key and the stored
       * signature equals the file name plus the file length. Otherwise the file and entry are
       * dropped and the image is downloaded again; a failed download returns null.
       */
      public static Bitmap loadBitmap(Context context, String imageUrl) {
         ImageIndexCache cache = new ImageIndexCache(context);
         // The key, the hex MD5 of the URL's bytes in the default charset, is also the file name
         // under the images directory.
         String hashedUrl = CommonUtils.toHex(CommonUtils.md5(imageUrl.getBytes()));
         String imagePath = ImageIndexCache.getImageDir(context) + hashedUrl;
         File imageFile = new File(imagePath);
         StringPair2 cachedEntry = cache.findEntry(hashedUrl);
         Bitmap bitmap;
         if (cachedEntry != null) {
            if (imageFile.exists() && imageFile.isFile()) {
               // Because the file name is the key, this string matches the stored key plus byte
               // count. After a 2048-byte download the entry stores key + "2048", so a file of any
               // other length fails the check.
               String fileSignature = imageFile.getName() + String.valueOf(imageFile.length());
               if (cachedEntry.second.equals(fileSignature)) {
                  bitmap = decodeFile(imagePath);
                  if (bitmap != null) {
                     return bitmap;
                  }
               }

               // Reached when the signature differs or the file cannot be decoded, so the next
               // download overwrites nothing stale.
               imageFile.delete();
            }

            // The entry is dropped even when its file was already missing.
            cache.removeEntry(cachedEntry);
         }

         byte[] imageData = downloadBytes(imageUrl);
         if (imageData == null) {
            return null;
         } else {
            try {
               // A write failure is only logged. The downloaded bytes are still decoded and
               // returned, and no index entry is added.
               FileOutputStream fos = new FileOutputStream(imageFile);
               fos.write(imageData);
               fos.close();
               StringPair2 newEntry = new StringPair2();
               newEntry.first = hashedUrl;
               // Uses the same format the check above compares against: the key followed by the
               // decimal length.
               newEntry.second = hashedUrl + imageData.length;
               cache.putEntry(newEntry);
            } catch (IOException e) {
               Logger2.log(e);
            }

            bitmap = decodeBytes(imageData);
            return bitmap;
         }
      }

      /**
       * Follows the same cache flow as loadBitmap but decodes with subsampling toward maxWidth by
       * maxHeight. A non-positive limit falls back to the full-size load. If writing the file
       * fails, the bytes are decoded at full size.
       */
      public static Bitmap loadScaledBitmap(Context context, String imageUrl, int maxWidth, int maxHeight) {
         if (maxWidth > 0 && maxHeight > 0) {
            String hashedUrl = CommonUtils.toHex(CommonUtils.md5(imageUrl.getBytes()));
            ImageIndexCache cache = new ImageIndexCache(context);
            String imagePath = ImageIndexCache.getImageDir(context) + hashedUrl;
            File imageFile = new File(imagePath);
            StringPair2 cachedEntry = cache.findEntry(hashedUrl);
            Bitmap preview;
            if (cachedEntry != null) {
               if (imageFile.exists() && imageFile.isFile()) {
                  String fileSignature = imageFile.getName() + String.valueOf(imageFile.length());
                  if (cachedEntry.second.equals(fileSignature)) {
                     preview = decodeScaled(imageFile, maxWidth, maxHeight);
                     if (preview != null) {
                        return preview;
                     }
                  }

                  imageFile.delete();
               }

               cache.removeEntry(cachedEntry);
            }

            byte[] imageData = downloadBytes(imageUrl);
            if (imageData == null) {
               return null;
            } else {
               try {
                  FileOutputStream fos = new FileOutputStream(imageFile);
                  fos.write(imageData);
                  fos.close();
                  StringPair2 newEntry = new StringPair2();
                  newEntry.first = hashedUrl;
                  newEntry.second = hashedUrl + imageData.length;
                  cache.putEntry(newEntry);
                  Bitmap scaled = decodeScaled(imageFile, maxWidth, maxHeight);
                  return scaled;
               } catch (IOException e) {
                  Logger2.log(e);
                  return decodeBytes(imageData);
               }
            }
         } else {
            return loadBitmap(context, imageUrl);
         }
      }

      /**
       * Reads the bounds first without allocating pixels, then decodes with inSampleSize. Returns
       * null on any exception, including a decode that produced no bitmap.
       */
      private static Bitmap decodeScaled(File imageFile, int maxWidth, int maxHeight) {
         try {
            int orientation = ExifReader.readRotation(imageFile);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();
            int imgWidth = boundsOptions.outWidth;
            int imgHeight = boundsOptions.outHeight;

            // 按 2 的倍数缩小采样，直到接近目标尺寸
            int scale;
            // Halves while both halved sides still exceed the limits. A 4000×3000 image with
            // limits 800×600 goes to 2000×1500, then 1000×750, and stops because 500 is not above
            // 800, leaving scale 4.
            for(scale = 1; imgWidth / 2 > maxWidth && imgHeight / 2 > maxHeight; scale *= 2) {
               imgWidth /= 2;
               imgHeight /= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream decodeStream = new FileInputStream(imageFile);
            Bitmap decodedBitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            decodeStream.close();
            Matrix matrix = new Matrix();
            // The EXIF value is used as degrees, and the bitmap is redrawn through the matrix only
            // when it is non-zero.
            matrix.setRotate((float)orientation);
            if (orientation != 0) {
               decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
            }

            return decodedBitmap;
         } catch (Exception e) {
            return null;
         }
      }

      /**
       * Returns null for null input or undecodable data. Otherwise returns the decoded bitmap,
       * rotated by the orientation read from the same bytes.
       */
      private static Bitmap decodeBytes(byte[] imageData) {
         if (imageData == null) {
            return null;
         } else {
            int orientation = ExifReader.readRotation(imageData);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (orientation != 0 && bitmap != null) {
               Matrix matrix = new Matrix();
               matrix.setRotate(orientation);
               bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
         }
      }

      /**
       * Plain GET with a 15-second connect timeout and redirects followed, read into memory in 1
       * KB chunks. Any IOException, including an error status raised by getInputStream, yields
       * null.
       */
      private static byte[] downloadBytes(String urlString) {
         try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];

            int bytesRead;
            while((bytesRead = inputStream.read(chunk)) != -1) {
               buffer.write(chunk, 0, bytesRead);
            }

            inputStream.close();
            return buffer.toByteArray();
         } catch (IOException e) {
            return null;
         }
      }

      /**
       * Returns null for a null or empty path, a missing file, or a read error.
       */
      private static Bitmap decodeFile(String filePath) {
         if (TextUtils.isEmpty(filePath)) {
            return null;
         } else {
            try {
               FileInputStream stream = new FileInputStream(filePath);
               byte[] data = CommonUtils.readAllBytes(stream);
               return decodeBytes(data);
            } catch (FileNotFoundException fnfe) {
               Logger2.log(fnfe);
               return null;
            } catch (IOException e) {
               Logger2.log(e);
               return null;
            }
         }
      }

      /**
       * Downloads and decodes without touching the cache; returns null when either step fails.
       */
      public static Bitmap fetchBitmap(String imageUrl) {
         byte[] data = downloadBytes(imageUrl);
         return decodeBytes(data);
      }
   }
}
