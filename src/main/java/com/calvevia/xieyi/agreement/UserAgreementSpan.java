package com.calvevia.xieyi.agreement;

import android.app.Activity;
import android.text.TextUtils;

// 第一个协议：取第一个不为空的地址
public class UserAgreementSpan extends AgreementSpan {
    public UserAgreementSpan(Activity activity, String user_url, String privacy_url, String children_url, String channel_url) {
        super(activity, !TextUtils.isEmpty(user_url) ? user_url
                : !TextUtils.isEmpty(privacy_url) ? privacy_url
                : !TextUtils.isEmpty(children_url) ? children_url : channel_url);
    }
}
