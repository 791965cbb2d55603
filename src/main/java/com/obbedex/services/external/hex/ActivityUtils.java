/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper base contexts, with getActivity
 * capping the search at five unwraps.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * For example, an Activity wrapped twice is found after two unwraps, while a chain of six or
     * more wrappers, a null context or a non-wrapper context yields null.
     */
    public static Activity getActivity(Context context) {
        return findActivity(context, 5);
    }

    // Unwraps ContextWrappers up to maxDepth levels looking for an Activity.
    public static Activity findActivity(Context context, int maxDepth) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            if (context instanceof ContextWrapper) {
                // maxDepth counts the unwraps still allowed; at zero, any further wrapper ends the
                // search.
                if (maxDepth <= 0) {
                    return null;
                } else {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();

                    --maxDepth;

                    return findActivity(baseContext, maxDepth);
                }
            } else {
                return null;
            }
        }
    }
}
