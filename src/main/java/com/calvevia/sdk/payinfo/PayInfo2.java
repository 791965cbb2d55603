package com.calvevia.sdk.payinfo;

import java.util.Map;

/**
 * 最近一次支付的信息
 */
public final class PayInfo2 {
    public static PayInfo2 instance;

    public String order;
    public String amount;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String productId;
    public String productName;
    public String level;

    /**
     * 安全取值：键不存在或值为空时返回默认值
     */
    public static String getParam(Map info, String key, String defaultStr) {
        if (!info.containsKey(key)) {
            return defaultStr;
        }
        String data = String.valueOf(info.get(key));
        return data.equals("") || data.equals("null") ? defaultStr : data;
    }
}
