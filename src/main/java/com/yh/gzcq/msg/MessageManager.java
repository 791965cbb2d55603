package com.yh.gzcq.msg;

import android.util.Log;

import com.calvevia.sdk.SdkFunction;
import com.yh.gzcq.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 游戏其余请求（支付、角色上报、登出、注销账号）的监听
 */
public class MessageManager {
    public static final MessageManager ins = new MessageManager();

    public void initMsgs(MainActivity activity) {
        // js请求支付
        MainActivity.nativeAndroid.setExternalInterface("ReqPay", (String msg) -> {
            Map<String, Object> map = toMap(msg);
            if (map != null) {
                activity.runOnUiThread(() -> SdkFunction.pay(map));
            }
        });

        // js上报角色
        MainActivity.nativeAndroid.setExternalInterface("ReqUploadRole", (String msg) -> {
            Map<String, Object> map = toMap(msg);
            if (map != null) {
                activity.runOnUiThread(() -> SdkFunction.uploadRole(map));
            }
        });

        // js请求登出
        MainActivity.nativeAndroid.setExternalInterface("ReqLoginOut", (String msg) ->
                activity.runOnUiThread(SdkFunction::logout));

        // js请求注销账号
        MainActivity.nativeAndroid.setExternalInterface("ReqCancellation", (String msg) -> {
            try {
                JSONObject userInfo = new JSONObject(msg);
                activity.runOnUiThread(() -> SdkFunction.openCancellation(activity, userInfo));
            } catch (JSONException e) {
                Log.e("MessageManager", "ReqCancellation " + msg, e);
            }
        });
    }

    private static Map<String, Object> toMap(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (JSONException e) {
            Log.e("MessageManager", "bad message " + msg, e);
            return null;
        }
    }
}
