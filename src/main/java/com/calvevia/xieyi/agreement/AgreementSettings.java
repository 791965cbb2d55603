package com.calvevia.xieyi.agreement;

import android.content.Context;
import android.text.TextUtils;

import com.calvevia.sdk.config.Configurationer;

import org.json.JSONObject;

import java.util.TreeMap;

public class AgreementSettings {
    private static AgreementSettings sInstance;

    public String user_url = "";
    public String privacy_url = "";
    public String children_url = "";
    public String channel_url = "";
    public TreeMap<Integer, String> titles = new TreeMap<>();
    public StringBuilder numbering = new StringBuilder();
    public String titleSummary = "";

    // 协议对话框中可点击文字的位置（由 FirstActivityBase 设置）
    public static int userStart, userEnd, privacyStart, privacyEnd, childrenStart, childrenEnd;
    public static int declineUserStart, declineUserEnd, declinePrivacyStart, declinePrivacyEnd,
            declineChildrenStart, declineChildrenEnd;

    public static AgreementSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AgreementSettings();
        }
        return sInstance;
    }

    // 从渠道配置读取协议地址，至少有一个地址时才展示协议
    public boolean isReady(Context context) {
        JSONObject config = Configurationer.getInstance().getRootConfig();
        if (config == null) {
            return false;
        }
        user_url = config.optString("user_url");
        privacy_url = config.optString("privacy_url");
        children_url = config.optString("children_url");
        channel_url = config.optString("channel_url");
        return !TextUtils.isEmpty(user_url) || !TextUtils.isEmpty(privacy_url)
                || !TextUtils.isEmpty(children_url) || !TextUtils.isEmpty(channel_url);
    }

    // type 1：协议提示（titleSummary 从第 95 个字符开始）；type 0：拒绝提示（从第 5 个字符开始，最后 10 个字符置灰）
    public String getText(Context context, int type) {
        if (type == 1) {
            return "欢迎来到本游戏！我们非常重视您的个人信息和隐私保护。为了更好地保障您的合法权益，"
                    + "在您使用我们的服务前，请您务必审慎阅读、充分理解各条款内容，特别是个人信息的收集与使用规则。"
                    + "您可点击阅读完整的" + titleSummary + "了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        }
        return "您需要同意" + titleSummary + "后才能继续使用我们的服务。\n点击拒绝将退出游戏。";
    }
}
