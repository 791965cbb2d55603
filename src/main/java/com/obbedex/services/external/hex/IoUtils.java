package com.obbedex.services.external.hex;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

   /** 关闭流，忽略异常 */
   public static void closeQuietly(Closeable closeable) {
      if (closeable == null) {
         return;
      }
      try {
         closeable.close();
      } catch (IOException e) {
         Logger2.logException(e);
      }
   }
}
