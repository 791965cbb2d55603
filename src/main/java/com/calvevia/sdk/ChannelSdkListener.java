package com.calvevia.sdk;

import java.util.HashMap;

/**
 * 渠道SDK结果监听器
 */
public interface ChannelSdkListener {
    void onResult(int code, String msg, HashMap<String, Object> data);
}
