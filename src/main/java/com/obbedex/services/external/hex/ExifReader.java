package com.obbedex.services.external.hex;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * 读取图片 EXIF 方向，返回需要旋转的角度
 */
public class ExifReader {

   public static int readRotation(File file) {
      try {
         return toDegrees(new ExifInterface(file.getAbsolutePath()));
      } catch (IOException e) {
         Logger2.log(e);
         return 0;
      }
   }

   public static int readRotation(byte[] data) {
      try {
         return toDegrees(new ExifInterface(new ByteArrayInputStream(data)));
      } catch (IOException e) {
         Logger2.log(e);
         return 0;
      }
   }

   private static int toDegrees(ExifInterface exif) {
      switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
         case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
         case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
         case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
         default:
            return 0;
      }
   }
}
