package com.calvevia.xieyi.agreement;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calvevia.xieyi.ChannelActivity;

// 协议链接的公共部分：点击后用 ChannelActivity 打开协议地址
abstract class AgreementSpan extends ClickableSpan {
    private final Activity activity;
    private final String url;

    AgreementSpan(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, ChannelActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
