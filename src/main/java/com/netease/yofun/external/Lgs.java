/*
 * Static logger under one tag. Debug output is dropped unless setDebug(true) was called, error
 * output always goes out, and verbose calls discard everything. Varargs messages are joined by
 * format.
 */
package com.netease.yofun.external;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志类
 */
public class Lgs {

    private static final String TAG = "YOFUN";
    /**
     * Process-wide, false until setDebug changes it.
     */
    private static boolean sIsDebug = false;

    public static void d(Exception ex) {
        if (sIsDebug && ex != null) {
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    public static void d(Object... args) {
        if (!sIsDebug) return;
        Log.d(TAG, format(args));
    }

    public static void e(Exception ex) {
        // Null exceptions are ignored here, while e(Object...) logs whatever it gets.
        if (ex == null) return;
        Log.e(TAG, ex.getMessage(), ex);
    }

    public static void e(Object... args) {
        Log.e(TAG, format(args));
    }

    /**
     * Each argument is followed by " >> ": Strings as-is, Maps as k=v joined by &, Lists and Sets
     * joined by |, and anything else, null included, by append. Example: ("pay", {a=1}) gives "pay
     * >> a=1 >> ".
     */
    private static String format(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object item : args) {
            if (item instanceof String) {
                builder.append((String) item);
            } else if (item instanceof Map) {
                Map map = (Map) item;
                for (Object k : map.keySet()) {
                    builder.append(k).append("=").append(map.get(k)).append("&");
                }
                // The trailing & is deleted only if an entry was written; otherwise it would
                // remove a character of the previous " >> ".
                if (!map.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (item instanceof List) {
                List list = (List) item;
                for (Object k : list) {
                    builder.append(k).append("|");
                }
                if (!list.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (item instanceof Set) {
                Set set = (Set) item;
                for (Object k : set) {
                    builder.append(k).append("|");
                }
                if (!set.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else {
                builder.append(item);
            }
            builder.append(" >> ");
        }
        return builder.toString();
    }

    public static void setDebug(boolean debug) {
        sIsDebug = debug;
    }

    /**
     * verbose 日志不输出
     */
    public static void v(Exception ex) {
    }

    public static void v(Object... args) {
    }
}
