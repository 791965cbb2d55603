/*
 * Keeps an application context and a package name in static fields, so that getResId can turn a
 * resource type and name into an id from anywhere. Once init has bound them, later init calls
 * rebind only if one of them is null again. reset clears all three fields so that the next init
 * binds afresh.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class ResourceHelper {

    private static ResourceHelper instance;
    private static Context appContext;
    private static String packageName;

    private ResourceHelper(Context context) {

        if (context == null) {
            return;
        }

        bindContext(context);
    }

    public static final int getResId(String type, String name) {
        try {
            // Returns 0 when the name is not found, or when init has not run, because the null
            // context throws and the exception is caught.
            return appContext.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            Logger2.logException(e);
            return 0;
        }
    }

    public static void reset() {
        synchronized (ResourceHelper.class) {
            instance = null;
            appContext = null;
            packageName = null;
        }
    }

    public static void init(Context context) {
        synchronized (ResourceHelper.class) {
            if (instance == null) {
                instance = new ResourceHelper(context);
            } else {
                instance.bindContext(context);
            }

        }
    }

    private void bindContext(Context context) {

        if (context == null) {
            return;
        }

        if (appContext == null || packageName == null) {
            appContext = context.getApplicationContext();
            packageName = context.getPackageName();
        }
    }
}
