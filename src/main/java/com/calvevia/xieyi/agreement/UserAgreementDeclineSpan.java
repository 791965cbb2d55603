package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 拒绝提示中的第一个协议
public class UserAgreementDeclineSpan extends UserAgreementSpan {
    public UserAgreementDeclineSpan(Activity activity, String user_url, String privacy_url, String children_url, String channel_url) {
        super(activity, user_url, privacy_url, children_url, channel_url);
    }
}
