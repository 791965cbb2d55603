package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 拒绝提示中的第三个协议
public class ChildrenPolicyDeclineSpan extends ChildrenPolicySpan {
    public ChildrenPolicyDeclineSpan(Activity activity, String[] num, String children_url, String channel_url) {
        super(activity, num, children_url, channel_url);
    }
}
