/*
 * Writes log lines under the tag "MUMUSDK" behind two static switches. The single-String methods
 * check textLogEnabled; the varargs *Objects methods and logException check detailLogEnabled. The
 * varargs methods build their message with format. The short aliases at the end only forward to
 * one of these gated methods, so each alias follows the switch of its target. Both switches start
 * false, so nothing is written until one is turned on.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Logger2 {

    /**
     * Gate for debug, error, info and warn when called with a single String; setTextLogEnabled is
     * the only method here that changes it.
     */
    private static boolean textLogEnabled = false;
    /**
     * Gate for every varargs *Objects method and for logException, and so for each alias that
     * forwards to them.
     */
    private static boolean detailLogEnabled = false;

    public static void debug(String content) {

        if (!textLogEnabled) {
            return;
        }

        Log.d("MUMUSDK", content);

    }

    public static void logException(Throwable e) {

        if (!detailLogEnabled) {
            return;
        }

        // A null Throwable logs the literal "Exception:null" in place of a stack trace.
        Log.e("MUMUSDK", e == null ? "Exception:null" : Log.getStackTraceString(e));

    }

    public static void setTextLogEnabled(boolean flag) {
        Logger2.textLogEnabled = flag;
    }

    public static void debugObjects(Object... objects) {

        if (!detailLogEnabled) {
            return;
        }

        Log.d("MUMUSDK", format(objects));

    }

    public static void error(String content) {

        if (!textLogEnabled) {
            return;
        }

        Log.e("MUMUSDK", content);

    }

    public static void errorObjects(Object... objects) {

        if (!detailLogEnabled) {
            return;
        }

        Log.e("MUMUSDK", format(objects));

    }

    /**
     * Renders each argument by its type and ends each one with " >> ". A Map becomes
     * "size:key=value&key=value", a List or Set becomes "size:a|b", a Throwable its full stack
     * trace, and anything else its toString or "null". For example, format("pay", List.of(1, 2))
     * returns "pay >> 2:1|2 >> ".
     */
    @SuppressWarnings("rawtypes")
    public static String format(Object... objects) {

        StringBuilder builder;
        int size;

        builder = new StringBuilder();

        for (Object object : objects) {
            if (object instanceof String) {
                builder.append(object);
            } else if (object instanceof Map) {
                Map map = (Map) object;
                size = map.size();
                builder.append(size).append(":");
                for (Object key : map.keySet()) {
                    // Each value is fetched with map.get(key), and entries appear in the map's own
                    // key iteration order.
                    builder.append(key).append("=").append(map.get(key)).append("&");
                }
                // Removes the trailing "&" left by the loop. The check stops an empty map from
                // losing its ":", so it prints as "0:".
                if (!map.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (object instanceof List) {
                List list = (List) object;
                size = list.size();
                builder.append(size).append(":");
                for (Object o : list) {
                    builder.append(o).append("|");
                }
                if (!list.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (object instanceof Set) {
                Set set = (Set) object;
                size = set.size();
                builder.append(size).append(":");
                for (Object o : set) {
                    builder.append(o).append("|");
                }
                if (!set.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (object instanceof Throwable) {
                builder.append(Log.getStackTraceString((Throwable) object));
            } else {
                builder.append(object);
            }
            builder.append(" >> ");
        }

        return builder.toString();

    }

    public static void info(String content) {

        if (!textLogEnabled) {
            return;
        }

        Log.i("MUMUSDK", content);

    }

    public static void warn(String content) {

        if (!textLogEnabled) {
            return;
        }

        Log.w("MUMUSDK", content);

    }

    public static void infoObjects(Object... objects) {

        if (!detailLogEnabled) {
            return;
        }

        Log.i("MUMUSDK", format(objects));

    }

    public static void verboseObjects(Object... objects) {

        if (!detailLogEnabled) {
            return;
        }

        Log.v("MUMUSDK", format(objects));

    }

    public static void warnObjects(Object... objects) {

        if (!detailLogEnabled) {
            return;
        }

        Log.w("MUMUSDK", format(objects));

    }

    /**
     * Overload resolution picks the switch. debug("x") with one String binds to debug(String) and
     * the text switch, while debug("x", y) lands here and uses the detail switch.
     */
    public static void debug(Object... objects) {
        debugObjects(objects);
    }

    public static void d(Object... objects) {
        debugObjects(objects);
    }

    public static void log(Object... objects) {
        debugObjects(objects);
    }

    public static void logDebug(Object... objects) {
        debugObjects(objects);
    }

    public static void logValues(Object... objects) {
        debugObjects(objects);
    }

    /**
     * Uses the detail switch, not the text one, and prints as "tag >> content >> ".
     */
    public static void logWithTag(String tag, String content) {
        debugObjects(tag, content);
    }

    /**
     * content is a String, so this call resolves to debug(String) and the text switch.
     */
    public static void logMessage(String content) {
        debug(content);
    }

    public static void info(Object... objects) {
        infoObjects(objects);
    }

    public static void w(Object... objects) {
        warnObjects(objects);
    }

    /**
     * warn("x") with one String still binds to warn(String) above; only other argument shapes
     * reach this overload, and the same holds for info and error.
     */
    public static void warn(Object... objects) {
        warnObjects(objects);
    }

    public static void logWarn(Object... objects) {
        warnObjects(objects);
    }

    public static void e(Object... objects) {
        errorObjects(objects);
    }

    public static void error(Object... objects) {
        errorObjects(objects);
    }

    public static void logError(Object... objects) {
        errorObjects(objects);
    }

    public static void logThrowable(Throwable e) {
        logException(e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

}
