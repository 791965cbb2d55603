package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 拒绝提示中的第二个协议
public class PrivacyPolicyDeclineSpan extends PrivacyPolicySpan {
    public PrivacyPolicyDeclineSpan(Activity activity, String[] num, String privacy_url, String children_url, String channel_url) {
        super(activity, num, privacy_url, children_url, channel_url);
    }
}
