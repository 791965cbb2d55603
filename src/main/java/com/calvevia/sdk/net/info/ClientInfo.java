package com.calvevia.sdk.net.info;

import android.os.Build;

import com.calvevia.sdk.ChannelSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端信息（设备与应用），随每个请求放在请求头里
 */
public final class ClientInfo {
    private static String info;

    public static synchronized String create() {
        if (info == null) {
            JSONObject json = new JSONObject();
            try {
                json.put("os", "android");
                json.put("os_version", Build.VERSION.RELEASE);
                json.put("brand", Build.BRAND);
                json.put("model", Build.MODEL);
                json.put("package", ChannelSdk.getInstance().getMyApplication().getPackageName());
                json.put("sdk_version", ChannelSdk.getInstance().getSdkVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info = json.toString();
        }
        return info;
    }
}
