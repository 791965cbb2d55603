package com.obbedex.services.external.hex;

import android.app.Activity;

class SmsCodeLoginCallback implements LoginHelper.ReadyCallback {
    SmsCodeLoginCallback(SmsLoginFragment fragment, String mobile,
                     String code, Activity activity, boolean closeOnFinish) {
        this.fragment = fragment;
        this.mobile = mobile;
        this.code = code;
        this.activity = activity;
        this.closeOnFinish = closeOnFinish;
    }

    @Override
    public void onFail(int errorCode, String message) {
        this.fragment.onLoginFinished(errorCode, message, this.closeOnFinish);
    }

    @Override
    public void onReady(String deviceId) {
        AccountApi.getInstance().fetchSignedUrl(this.mobile, this.code, new SmsLoginTask(this, this.activity));
    }

    final SmsLoginFragment fragment;
    final String mobile;
    final String code;
    final Activity activity;
    final boolean closeOnFinish;
}
