/*
 * Reads a named resource through the context's class loader and returns it as text or as parsed
 * JSON.
 */
package com.calvevia.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IOUtils {


    public static String readAssetsText(Context context, String filename) throws IOException {
        ClassLoader loader = context.getClassLoader();
        // getResourceAsStream returns null for a name it cannot find, and the read then fails with
        // an exception instead of returning text.
        InputStream is = loader.getResourceAsStream(filename);
        return CharUtils.inputStream2String(is);

    }

    public static JSONObject readAssetsJson(Context context, String filename) throws IOException, JSONException {
        // Line breaks are dropped while reading, which JSON parsing tolerates outside string
        // values.
        return new JSONObject(readAssetsText(context, filename));
    }
}
