package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 第二个协议：按编号 num[1] 取地址
public class PrivacyPolicySpan extends AgreementSpan {
    public PrivacyPolicySpan(Activity activity, String[] num, String privacy_url, String children_url, String channel_url) {
        super(activity, "2".equals(num[1]) ? privacy_url : "3".equals(num[1]) ? children_url : channel_url);
    }
}
