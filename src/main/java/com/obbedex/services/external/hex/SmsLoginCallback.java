package com.obbedex.services.external.hex;

/**
 * Callback for SMS-based (phone + SMS code) login flow.
 */
class SmsLoginCallback implements LoginHelper.ReadyCallback {

    final SignInFragment fragment;
    final String account;
    final String password;

    SmsLoginCallback(SignInFragment signInFragment, String str, String str2) {
        this.fragment = signInFragment;
        this.account = str;
        this.password = str2;
    }

    @Override
    public void onReady(String str) {
        if (fragment.getActivity() == null) {
            return;
        }
        HttpApi.getInstance().loginBySms(account, password, new SmsLoginVerifyCallback(this, fragment.getActivity()));
    }

    @Override
    public void onFail(int i, String str) {
        fragment.showError(str);
    }
}
