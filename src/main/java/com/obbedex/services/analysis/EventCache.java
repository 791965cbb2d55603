/*
 * Saves analytics events as encrypted files in a cache directory and later uploads them as JSON
 * over HTTP POST. Each instance holds one event map and a unique file name. GameEvents fills an
 * instance with fromData and writes it with save. A later call to upload scans the directory,
 * reloads every file older than five seconds with loadFromFile, and passes each to sendEvent.
 * sendEvent deletes a file only when the server answers "OK", so any other result leaves the file
 * to be sent again on the next upload.
 */
package com.obbedex.services.analysis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.CommonUtils;
import com.obbedex.services.external.hex.CryptoUtil;
import com.obbedex.services.external.hex.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class EventCache implements Serializable {
    /**
     * Name of this event's cache file inside the cache directory, and also the name loadFromFile
     * expects the stored copy to carry; its first 13 characters are read back by isStale as a
     * millisecond timestamp.
     */
    private String fileName;
    /**
     * Event key/value map that is serialized into the file and sent as the JSON body; it is null
     * until fromData or a successful loadFromFile sets it.
     */
    private HashMap<String, Object> data;
    {
        // Millisecond clock value followed by six zero-padded random digits, e.g. a random value
        // of 42 appends "000042", so two events made in the same millisecond still get distinct
        // names in most cases.
        fileName = System.currentTimeMillis() + String.format(Locale.CHINA, "%06d", new Random().nextInt(999999));
    }
    EventCache() { }
    /**
     * Builds the request body from the map, so every key becomes a top-level JSON field.
     */
    private String toJson() { return new JSONObject(data).toString(); }

    /**
     * Sends one cached event on the calling thread and removes its file from path only after the
     * server confirms it; every failure is logged and the file is left for a later upload.
     */
    private static void sendEvent(EventCache event, String path) {
        String jsonObject = event.toJson();
        Logger2.log("game event upload:" + jsonObject);
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(getEventUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Five-second limits on both connecting and reading keep one slow request from holding
            // up the whole upload loop for long.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.getBytes("UTF-8"));
            outputStream.flush();
            int code = connection.getResponseCode();
            // The response body is read only here; a failure status normally makes getInputStream
            // throw, which ends in the catch block with the file kept.
            if (code >= 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String response = builder.toString();
                // The whole body, with line breaks dropped, must equal "OK" ignoring case, e.g.
                // "ok" deletes the file, while "OK\n{...}" or an empty body keeps it.
                if ("OK".equalsIgnoreCase(response)) {
                    // deleteCache builds the path from event.fileName, which loadFromFile copied
                    // from the stored object, so it points at the same file that was read.
                    if(!event.deleteCache(path)) {
                        Logger2.log("game event cache delete fail");
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) { /* ignore */ }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 上报地址：manifest meta-data MUMU_EVENT_URL，未设置时用默认地址 */
    private static String getEventUrl() {
        try {
            Context context = MuMuApiImpl.getApplication();
            // GET_META_DATA is required here, because without it ApplicationInfo.metaData is not
            // filled in and the lookup would always fall back to the default.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String url = metaData == null ? null : metaData.getString("MUMU_EVENT_URL");
            return TextUtils.isEmpty(url) ? "https://events.example" : url;
        } catch (Exception e) {
            // Any failure, such as no Application yet or a missing package, also falls back to the
            // built-in default address.
            return "https://events.example";
        }
    }

    /**
     * Returns true only if a regular file named fileName existed in path and was removed; a
     * missing file, a directory or a failed delete all return false.
     */
    private boolean deleteCache(String path) {
        File file = new File(getFilePath(path));
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Restores this instance from one cache file and returns true only when the stored event is
     * usable; on false, this instance's fields are left unchanged.
     */
    private boolean loadFromFile(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ObjectInputStream inputStream = null;
        CipherInputStream cipherInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            Cipher cipher = CryptoUtil.getCipher(false);
            cipherInputStream = new CipherInputStream(bufferedInputStream, cipher);
            inputStream = new ObjectInputStream(cipherInputStream);
            // The file holds a single SealedObject, opened with a cipher from getCipher(false),
            // the same call that produced the cipher wrapping the stream.
            EventCache cache = (EventCache) ((SealedObject) inputStream.readObject()).getObject(CryptoUtil.getCipher(false));
            // The stored name must match the file's own name ignoring case, and the map must be
            // non-empty, so renamed files or empty events are rejected but left on disk.
            if (cache != null && file.getName().equalsIgnoreCase(cache.fileName)
                    && cache.data != null && !cache.data.isEmpty()) {
                this.fileName = cache.fileName;
                this.data = cache.data;
                return true;
            }
        } catch (IOException e) {
            CommonUtils.ignore(e);
        } catch (ClassNotFoundException e) {
            // A class that cannot be resolved will fail the same way each time, so this file is
            // deleted, while I/O and other errors keep it for a retry.
            file.delete();
            CommonUtils.ignore(e);
        } catch (Exception e) {
            CommonUtils.ignore(e);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (cipherInputStream != null) {
                    cipherInputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
        }
        return false;
    }

    /**
     * Joins the directory with this event's file name; both save and deleteCache rely on it, so
     * the same directory must be passed to each.
     */
    private String getFilePath(String path) {
        return path + File.separator + fileName;
    }

    /**
     * Returns the events that loaded successfully, in listFiles order, or an empty list when the
     * directory is missing or not a directory.
     */
    private static List<EventCache> loadCachedEvents(String directory) {
        List<EventCache> caches = new ArrayList<>();
        File dir = new File(directory);
        if (!dir.exists() || !dir.isDirectory()) {
            return caches;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            // Files named within the last five seconds are skipped, as are names not starting with
            // 13 digits.
            if (isStale(file.getName())) {
                EventCache cache = new EventCache();
                if (cache.loadFromFile(file.getAbsolutePath())) {
                    caches.add(cache);
                }
            }
        }
        return caches;
    }

    /**
     * Parses the first 13 characters as a millisecond time, e.g. a name stamped at T is stale when
     * checked at T+6000 (6000 > 5000) but not at T+3000; short or non-numeric names return false.
     */
    private static boolean isStale(String name) {
        if (!TextUtils.isEmpty(name) && name.length() >= 13) {
            try {
                long time = Long.parseLong(name.substring(0, 13));
                return (System.currentTimeMillis() - time) > 5000;
            } catch (NumberFormatException ignore) {
                return false;
            }
        }
        return false;
    }

    /**
     * Public entry point that does blocking network I/O for each cached event in turn, so it
     * should run off the main thread.
     */
    public static void upload(String directory) {
        Logger2.log("game event : do upload");
        List<EventCache> caches = loadCachedEvents(directory);
        if (caches.isEmpty()) {
            return;
        }
        for (EventCache cache : caches) {
            sendEvent(cache, directory);
        }
    }

    /**
     * Keeps the caller's map itself, not a copy, and returns this so save can be chained.
     */
    EventCache fromData(HashMap<String, Object> map) {
        this.data = map;
        return this;
    }

    /**
     * Writes this event to path under fileName, creating the directory if needed; it returns
     * silently if the directory cannot be created.
     */
    void save(String path) {
        File directory = new File(path);
        if (!directory.exists() && !directory.mkdirs()) {
            return;
        }
        File file = new File(getFilePath(path));
        // A file left over under the same name is removed first, so the new write starts from an
        // empty file.
        if (file.isFile()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        CipherOutputStream cipherOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            Cipher cipher = CryptoUtil.getCipher(true);
            // Serializes this whole object, so every value in data must be Serializable; otherwise
            // writeObject throws NotSerializableException, an IOException, and the file is deleted
            // below.
            SealedObject so = new SealedObject(this, cipher);
            cipherOutputStream = new CipherOutputStream(bufferedOutputStream, cipher);
            objectOutputStream = new ObjectOutputStream(cipherOutputStream);
            objectOutputStream.writeObject(so);
        } catch (IOException e) {
            // An I/O failure may leave a truncated file that loadFromFile could not read, so it is
            // removed.
            CommonUtils.ignore(e);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            CommonUtils.ignore(e);
        } finally {
            try {
                if (cipherOutputStream != null) {
                    cipherOutputStream.close();
                }
            } catch (IOException ignore) { /* ignore */ }
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) { /* ignore */ }
        }
    }
}
