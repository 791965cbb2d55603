/*
 * Handles the server reply for an SMS-code login, reading the fragment, mobile number, activity
 * and close flag from the SmsCodeLoginCallback it wraps. A non-null reply caches the entry URLs,
 * saves the account, reports the login and notifies LoginHelper; a null reply or an error goes
 * back to the fragment's onLoginFinished, which shows the message.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ApiResponseCallback;

class SmsLoginTask extends ApiResponseCallback<LoginResponse> {

    SmsLoginTask(SmsCodeLoginCallback callback, Activity activity) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected String handleVerify(LoginResponse response) {
        this.callback.fragment.showBindPswTips(response);
        return LoginHelper.handleVerifyResult(this.callback.activity, this.callback.mobile, response);
    }

    @Override
    public void onSuccess(LoginResponse response) {
        if (response != null) {
            SmsCodeLoginCallback smsLoginCallback = this.callback;
            SdkPrefs.cacheEntryAndOtherUrls(response);
            smsLoginCallback.fragment.saveRecentAccount(smsLoginCallback.mobile);
            AnalyticsEvents.reportAccountDevice(response.gameUid, "login_success_sms");
            LoginHelper.notifyLoginResult(this.callback.fragment.mAc, this.callback.mobile, response);
            this.callback.fragment.showBindPswTips(response);
            return;
        }
        SmsCodeLoginCallback smsLoginCallback = this.callback;
        smsLoginCallback.fragment.onLoginFinished(-1, null, smsLoginCallback.closeOnFinish);
    }

    @Override
    public void onError(int code, String message) {
        SmsCodeLoginCallback smsLoginCallback = this.callback;
        smsLoginCallback.fragment.onLoginFinished(code, message, smsLoginCallback.closeOnFinish);
    }

    final SmsCodeLoginCallback callback;
}
