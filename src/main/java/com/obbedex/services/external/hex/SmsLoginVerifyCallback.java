package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ApiResponseCallback;

class SmsLoginVerifyCallback extends ApiResponseCallback<LoginResponse> {
    final SmsLoginCallback callback;

    SmsLoginVerifyCallback(SmsLoginCallback smsLoginCallback, Activity activity) {
        super(activity);
        this.callback = smsLoginCallback;
    }

    @Override
    public void onSuccess(LoginResponse loginResponse) {
        SdkPrefs.cacheEntryAndOtherUrls(loginResponse);
        AnalyticsEvents.reportAccountDevice(loginResponse.gameUid, "login_success_sms");
        SmsLoginCallback smsLoginCallback = this.callback;
        LoginHelper.notifyLoginResult(smsLoginCallback.fragment.mAc, smsLoginCallback.account, loginResponse);
        this.callback.fragment.showWithholdPswTips(loginResponse);
    }

    @Override
    public void onError(int i, String str) {
        this.callback.fragment.showError(str);
    }

    @Override
    public String handleVerify(LoginResponse loginResponse) {
        this.callback.fragment.showWithholdPswTips(loginResponse);
        return LoginHelper.handleVerifyResult(
                this.callback.fragment.getActivity(), this.callback.account, loginResponse);
    }
}
