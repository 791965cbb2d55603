package com.calvevia.xieyi.agreement;

import android.app.Activity;

// 拒绝提示中的第三方信息共享清单
public class ChannelListDeclineSpan extends ChannelListSpan {
    public ChannelListDeclineSpan(Activity activity, String channel_url) {
        super(activity, channel_url);
    }
}
