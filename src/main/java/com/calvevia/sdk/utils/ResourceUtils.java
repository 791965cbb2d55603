/*
 * Looks up a view id by name in the application's package. Android returns 0 when no such id
 * exists.
 */
package com.calvevia.sdk.utils;

import com.calvevia.sdk.ChannelSdk;

public class ResourceUtils {

    public static int getWidgetRes(String key) {
        return ChannelSdk.getInstance().getMyApplication().getResources().getIdentifier(key, "id", ChannelSdk.getInstance().getMyApplication().getPackageName());
    }
}
