package com.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvevia.xieyi.ChannelActivity;

/**
 * 网页展示：带上游戏与角色信息打开页面
 */
public class WebShowManager {
    private static WebShowManager sInstance;

    public static synchronized WebShowManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebShowManager();
        }
        return sInstance;
    }

    public void openStoreActivities(Activity activity, String url, String appid, String gameName, String channel,
                                    String roleId, String roleName, String serverName) {
        String link = Uri.parse(url).buildUpon()
                .appendQueryParameter("appid", appid)
                .appendQueryParameter("game_name", gameName)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("role_id", roleId)
                .appendQueryParameter("role_name", roleName)
                .appendQueryParameter("server_name", serverName)
                .build().toString();
        Intent intent = new Intent(activity, ChannelActivity.class);
        intent.putExtra("url", link);
        activity.startActivity(intent);
    }
}
