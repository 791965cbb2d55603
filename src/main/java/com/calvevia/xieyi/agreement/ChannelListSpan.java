package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 第四个协议：第三方信息共享清单
public class ChannelListSpan extends AgreementSpan {
    public ChannelListSpan(Activity activity, String channel_url) {
        super(activity, channel_url);
    }
}
