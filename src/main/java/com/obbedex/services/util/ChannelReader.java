package com.obbedex.services.util;

import android.content.Context;

/**
 * 读取游戏接入时写入的渠道（MuMuApi.setYofunChannel 存于 yofun_sp）
 */
public class ChannelReader {

    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE)
                .getString("yofun_mumu_channel", "");
    }
}
