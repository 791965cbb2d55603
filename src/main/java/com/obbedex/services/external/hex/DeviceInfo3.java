/*
 * Gathers device and host-player details for request parameters and headers. Most player values
 * come from android.os.SystemProperties through reflection: getSystemPropertiesClass loads the
 * class, getGetMethod finds its get(String), and invokeProperty calls it, turning every failure
 * into an empty string. The per-key getters store a value in a static field only when it is
 * non-empty, so an empty result is looked up again on the next call. getDeviceId hashes ANDROID_ID
 * or the build serial into an id and caches it. getCommonParams and getHeaderParams build ordered
 * maps that leave out empty values.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class DeviceInfo3 {
   /**
    * Cached hex MD5 of the prefixed device id; once set, getDeviceId returns it without reading
    * the device again.
    */
   private static String loginId;
   private static String engine;
   private static String channel;
   private static String fchannel;
   /**
    * These caches count as unset while null or empty, so the matching getter queries the property
    * again.
    */
   private static String uuid;
   private static String product;
   private static String language;
   private static String playerVersion;
   private static String productVersion;

   /**
    * Builds versionName(versionCode), e.g. name 2.1 and code 21 give 2.1(21); it returns an empty
    * string when the package manager is null or the package lookup fails.
    */
   public static String getAppVersion() {
      Context context = MuMuApiImpl.getApplication();
      String version = "";

      try {
         PackageManager packageManager = context.getPackageManager();
         if (packageManager != null) {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            StringBuilder builder = new StringBuilder();
            builder.append(packageInfo.versionName);
            builder.append("(");
            builder.append(packageInfo.versionCode);
            builder.append(")");
            version = builder.toString();
         }
      } catch (PackageManager.NameNotFoundException e) {
      }

      return version;
   }

   private static String getAndroidId(Context context) {
      return Settings.System.getString(context.getContentResolver(), "android_id");
   }

   public static String invokeProperty(Class<?> propertiesClass, Method getMethod, String key) {
      if (propertiesClass != null && getMethod != null) {
         try {
            // SystemProperties.get is static, so the class object passed as receiver is ignored. A
            // result that is not a non-empty String, or any throwable, falls through to the empty
            // string.
            Object value = getMethod.invoke(propertiesClass, key);
            if (value instanceof String && !TextUtils.isEmpty((String)value)) {
               return (String)value;
            }
         } catch (Throwable e) {
            Logger2.logException(e);
         }
      }

      return "";
   }

   public static Method getGetMethod(Class<?> propertiesClass) {
      if (propertiesClass == null) {
         return null;
      } else {
         try {
            // Returns null, after logging, when the class has no public get(String);
            // invokeProperty then yields an empty string.
            Method method = propertiesClass.getMethod("get", String.class);
            return method;
         } catch (Throwable e) {
            Logger2.logException(e);
            return null;
         }
      }
   }

   /**
    * Compares the host player version with version part by part as integers. It returns
    * defaultValue when version is null or empty, when the player version is empty, when a part is
    * not an integer (e.g. 2-beta), or when both versions are equal.
    */
   public static boolean isNewerThan(String version, boolean defaultValue) {
      if (version != null && !version.isEmpty()) {
         String current = getPlayerVersion();
         if (current.isEmpty()) {
            return defaultValue;
         }

         try {
            String[] currentParts = current.split("\\.");
            String[] otherParts = version.split("\\.");
            int currentLength = currentParts.length;
            int otherLength = otherParts.length;
            int count = Math.min(currentLength, otherLength);

            for(int i = 0; i < count; ++i) {
               int currentPart = Integer.parseInt(currentParts[i]);
               int otherPart = Integer.parseInt(otherParts[i]);
               // The first differing part decides, e.g. 1.10 against 1.9 compares 10 with 9 and
               // returns true.
               if (currentPart > otherPart) {
                  return true;
               }

               if (currentPart < otherPart) {
                  return false;
               }
            }

            // All shared parts are equal, so the longer version wins, e.g. 1.2.1 against 1.2 gives
            // true.
            if (currentLength > otherLength) {
               return true;
            }

            if (currentLength < otherLength) {
               return false;
            }
         } catch (Exception e) {
            Logger2.logException(e);
         }
      }

      return defaultValue;
   }

   private static String getSerial() {
      // A serial is used only when it is non-null, at least 10 characters long and not made
      // entirely of zeros.
      String serial = Build.SERIAL;
      if (serial == null) {
         return null;
      } else if (serial.length() < 10) {
         return null;
      } else {
         return serial.replace("0", "").equals("") ? null : serial;
      }
   }

   /**
    * Tries ANDROID_ID first and the build serial second, tags the chosen value with its source,
    * then stores and returns the hex MD5 of the tagged string.
    */
   public static String getDeviceId(Context context) {
      String cached = loginId;
      if (cached != null) {
         return cached;
      } else {
         String id = getAndroidId(context);
         // ANDROID_ID is accepted only when it is non-null, non-empty, at least 15 characters long
         // and not the one fixed value excluded here; otherwise the serial is tried.
         if (id != null && !id.equals("") && !id.equals("9774d56d682e549c") && id.length() >= 15) {
            StringBuilder builder = new StringBuilder();
            builder.append("ANDROID_ID_4_LOGIN:");
            builder.append(id);
            id = builder.toString();
         } else {
            id = getSerial();
            if (id != null) {
               StringBuilder builder = new StringBuilder();
               builder.append("BUILD_SERIAL_4_LOGIN:");
               builder.append(id);
               id = builder.toString();
            }
         }

         if (id == null) {
            // When neither source is usable, every such device hashes this same fixed string and
            // so gets the same id.
            id = "NULL_ID_4_LOGIN: (null)";
         }

         // The source prefix is part of the hashed text, so the same raw value read from
         // ANDROID_ID and from the serial gives different ids.
         loginId = CommonUtils.toHex(CommonUtils.md5(id.getBytes()));
         return loginId;
      }
   }

   public static String getModel() {
      return Build.MODEL;
   }

   public static int getVersionCode() {
      Context context = MuMuApiImpl.getApplication();
      PackageManager packageManager = context.getPackageManager();
      int versionCode = 0;
      if (packageManager != null) {
         try {
            // Stays 0 when the package manager is null or the package is not found.
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 1).versionCode;
         } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
         }
      }

      return versionCode;
   }

   public static Class<?> getSystemPropertiesClass() {
      try {
         // Loaded through the system class loader; any failure is logged and gives null, which
         // makes every property read return an empty string.
         Class<?> propertiesClass = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
         return propertiesClass;
      } catch (Throwable e) {
         Logger2.logException(e);
         return null;
      }
   }

   public static String getPlayerVersion() {
      String cached = playerVersion;
      if (cached != null && !cached.isEmpty()) {
         return playerVersion;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         playerVersion = invokeProperty(propertiesClass, getMethod, "nemud.player_version");
         return playerVersion;
      }
   }

   public static String getPlatform() {
      return "Android";
   }

   public static String getOsVersion() {
      return Build.VERSION.RELEASE;
   }

   public static String getChannel() {
      String cached = channel;
      if (cached != null && !cached.isEmpty()) {
         return channel;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         channel = invokeProperty(propertiesClass, getMethod, "nemud.player_channel");
         return channel;
      }
   }

   public static String getEngine() {
      String cached = engine;
      if (cached != null && !cached.isEmpty()) {
         return engine;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         engine = invokeProperty(propertiesClass, getMethod, "nemud.player_engine");
         return engine;
      }
   }

   public static String getFchannel() {
      String cached = fchannel;
      if (cached != null && !cached.isEmpty()) {
         return fchannel;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         fchannel = invokeProperty(propertiesClass, getMethod, "nemud.player_fchannel");
         return fchannel;
      }
   }

   public static String getLanguage() {
      String cached = language;
      if (cached != null && !cached.isEmpty()) {
         return language;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         language = invokeProperty(propertiesClass, getMethod, "nemud.player_language");
         return language;
      }
   }

   public static String getProduct() {
      String cached = product;
      if (cached != null && !cached.isEmpty()) {
         return product;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         product = invokeProperty(propertiesClass, getMethod, "nemud.player_product");
         return product;
      }
   }

   public static String getProductVersion() {
      String cached = productVersion;
      if (cached != null && !cached.isEmpty()) {
         return productVersion;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         productVersion = invokeProperty(propertiesClass, getMethod, "nemud.player_product_version");
         return productVersion;
      }
   }

   public static String getUuid() {
      String cached = uuid;
      if (cached != null && !cached.isEmpty()) {
         return uuid;
      } else {
         Class<?> propertiesClass = getSystemPropertiesClass();
         Method getMethod = getGetMethod(propertiesClass);
         uuid = invokeProperty(propertiesClass, getMethod, "nemud.player_uuid");
         return uuid;
      }
   }

   public static LinkedHashMap<String, Object> getCommonParams() {
      LinkedHashMap<String, Object> params = new LinkedHashMap<>();
      Class<?> propertiesClass = getSystemPropertiesClass();
      Method getMethod = getGetMethod(propertiesClass);
      // Uuid, channel, engine, language and version go through the caching getters, while
      // architecture and package are read directly on each call with the reflection handles
      // fetched above.
      String uuidValue = getUuid();
      String channelValue = getChannel();
      String engineValue = getEngine();
      String languageValue = getLanguage();
      String architecture = invokeProperty(propertiesClass, getMethod, "nemud.player_architecture");
      String packageName = invokeProperty(propertiesClass, getMethod, "nemud.player_package");
      String version = getPlayerVersion();
      // Each key is added only when its value is non-empty; LinkedHashMap keeps the order uuid,
      // channel, engine, language, architecture, package, version for the keys present.
      if (!TextUtils.isEmpty(uuidValue)) {
         params.put("uuid", uuidValue);
      }

      if (!TextUtils.isEmpty(channelValue)) {
         params.put("channel", channelValue);
      }

      if (!TextUtils.isEmpty(engineValue)) {
         params.put("engine", engineValue);
      }

      if (!TextUtils.isEmpty(languageValue)) {
         params.put("language", languageValue);
      }

      if (!TextUtils.isEmpty(architecture)) {
         params.put("architecture", architecture);
      }

      if (!TextUtils.isEmpty(packageName)) {
         params.put("package", packageName);
      }

      if (!TextUtils.isEmpty(version)) {
         params.put("version", version);
      }

      return params;
   }

   public static LinkedHashMap<String, String> getHeaderParams() {
      // Holds the same three values as Player-UUID, Player-Channel and Player-Engine, each added
      // only when non-empty.
      LinkedHashMap<String, String> headers = new LinkedHashMap<>();
      String uuidValue = getUuid();
      String channelValue = getChannel();
      String engineValue = getEngine();
      if (!TextUtils.isEmpty(uuidValue)) {
         headers.put("Player-UUID", uuidValue);
      }

      if (!TextUtils.isEmpty(channelValue)) {
         headers.put("Player-Channel", channelValue);
      }

      if (!TextUtils.isEmpty(engineValue)) {
         headers.put("Player-Engine", engineValue);
      }

      return headers;
   }
}
