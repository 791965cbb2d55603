/*
 * Static helpers for fetching and naming web resources. download sends a GET and reads the body
 * through readAll, getMimeType picks a content type from a path's ending, and toFileName flattens
 * a URL into a file name.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
   public static void deleteFile(File file) {
      if (file.isFile()) {
         file.delete();
      }

   }

   public static byte[] readAll(InputStream input) {
      // Copies the stream in 4096-byte chunks until read returns -1 and returns null on
      // IOException. Only the internal buffer is closed; input is left for the caller to close.
      byte[] buffer = new byte[4096];
      ByteArrayOutputStream output = null;

      try {
         output = new ByteArrayOutputStream();

         while(true) {
            int read = input.read(buffer, 0, 4096);
            if (read == -1) {
               break;
            }

            output.write(buffer, 0, read);
         }

         return output.toByteArray();
      } catch (IOException e) {
         Logger2.logException(e);
         return null;
      } finally {
         IoUtils.closeQuietly(output);
      }
   }

   static byte[] download(String url) {
      HttpURLConnection connection = null;
      InputStream input = null;

      try {
         connection = (HttpURLConnection)(new URL(url)).openConnection();
         connection.setRequestMethod("GET");
         connection.setReadTimeout(5000);
         connection.setConnectTimeout(5000);
         int responseCode = connection.getResponseCode();
         // Only codes 200–399 count as success; e.g. 404 or 500 gives null without reading the
         // body.
         if (responseCode < 200 || responseCode >= 400) {
            return null;
         }

         input = connection.getInputStream();
         return readAll(input);
      } catch (Exception e) {
         Logger2.logException(e);
         return null;
      } finally {
         // The stream is closed and the connection disconnected on every path, including the early
         // null return.
         if (input != null) {
            try {
               input.close();
            } catch (IOException e) {
            }
         }

         if (connection != null) {
            connection.disconnect();
         }
      }
   }

   public static String getMimeType(String path) {
      // The match is on the exact, case-sensitive ending: .js, .css, .jpg and .png get their own
      // types, while .html, #/sdk and any other ending, e.g. .PNG or .svg, give text/html.
      return !path.endsWith("#/sdk") && !path.endsWith(".html")?(path.endsWith(".js")?"text/javascript":(path.endsWith(".css")?"text/css":(path.endsWith(".jpg")?"image/jpeg":(path.endsWith(".png")?"image/png":"text/html")))):"text/html";
   }

   public static String toFileName(String url) {
      // Strips the http or https prefix and turns every slash into an underscore, so a URL for
      // host/a/b.js becomes host_a_b.js.
      return url.replace("https://", "").replace("http://", "").replace("/", "_");
   }
}
