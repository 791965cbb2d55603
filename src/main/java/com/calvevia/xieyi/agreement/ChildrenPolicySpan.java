package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 第三个协议：按编号 num[2] 取地址
public class ChildrenPolicySpan extends AgreementSpan {
    public ChildrenPolicySpan(Activity activity, String[] num, String children_url, String channel_url) {
        super(activity, "3".equals(num[2]) ? children_url : channel_url);
    }
}
