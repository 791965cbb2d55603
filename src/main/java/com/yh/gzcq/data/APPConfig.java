package com.yh.gzcq.data;

/**
 * 游戏配置
 */
public class APPConfig {
    public static final APPConfig ins = new APPConfig();

    // 渠道ID（默认58，清单 GAME_CHANNEL 覆盖）
    public static String CHANNEL_ID = "58";
    // 应用名称
    public static String appName = "";

    // 游戏地址（不带参数）
    public String getAPP_gameUrl() {
        return "https://gzcq.example/game/index.html";
    }

    // 游戏资源预加载目录
    public String getAPP_preloadPath() {
        return "/sdcard/egretGame/";
    }
}
