/*
 * Holds at most one registered callback per event kind and dispatches incoming SDK events to it.
 * Each on* method copies its field to a local, then logs a warning and returns if nothing is
 * registered. Login, pay, quit, verify and privacy callbacks are one-shot, with their field
 * cleared before invoking. The global event callback stays registered and serves both
 * onIsShowingSdkPage and onLogout. register overwrites silently, and destroy clears everything.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MuMuApiCallback;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.WebVerifyCallback;
import com.obbedex.services.external.hex.EventReporter;
import com.obbedex.services.external.hex.LoginHelper;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.util.event.EventBus;

public class MuMuApiCallbackHandler implements MuMuApiCallback {
    private MuMuLoginCallback mLogin = null;
    private MuMuPayCallback mPay = null;
    /**
     * Holds the global event callback; onLogout and onIsShowingSdkPage leave it in place, so only
     * destroy or a new register changes it.
     */
    private MuMuGlobalEventCallback mLogout = null;
    private MuMuQuitCallback mQuit = null;
    private WebVerifyCallback mVerify = null;
    private WebPrivacyResultCallback mPrivacyVerify = null;

    public MuMuApiCallbackHandler() {

    }

    @Override
    public void destroy() {
        mLogin = null;
        mPay = null;
        mLogout = null;
        mQuit = null;
        mVerify = null;
        mPrivacyVerify = null;
    }

    /**
     * Returns null once a login event has consumed the callback.
     */
    public MuMuLoginCallback getLogin() {
        return mLogin;
    }

    public void register(MuMuLoginCallback callback) {
        mLogin = callback;
    }

    public void register(MuMuPayCallback callback) {
        mPay = callback;
    }

    public void register(MuMuQuitCallback callback) {
        mQuit = callback;
    }

    public void register(MuMuGlobalEventCallback callback) {
        mLogout = callback;
    }

    public void register(WebVerifyCallback callback) {
        mVerify = callback;
    }

    public void register(WebPrivacyResultCallback callback) {
        mPrivacyVerify = callback;
    }

    @Override
    public void onIsShowingSdkPage(boolean isShowing) {
        MuMuGlobalEventCallback callback = mLogout;
        if (callback == null) {
            Logger2.warn("fail to call onIsShowingSdkPage");
            return;
        }

        callback.isShowingSdkUI(isShowing);
    }

    @Override
    public void onLogin(final MuMuLoginInfo info) {
        MuMuLoginCallback callback = mLogin;
        if (callback == null) {
            Logger2.warn("fail to call onLogin with info" + info.getCode() + info.getUid());
            return;
        }

        // Cleared before anything else runs, so a second onLogin is dropped with a warning, and a
        // callback that registers again from inside onEvent is not wiped.
        mLogin = null;

        // Both reports run for any code; only code 0 notifies MuMuApiImpl, and that happens before
        // the caller's onEvent sees the info.
        EventReporter.reportLoginSuccess();
        EventReporter.reportLoginComplete();
        if (info.getCode() == 0) {
            MuMuApiImpl.getInstance().onLoginSuccess(info);
        }

        callback.onEvent(info);
    }

    @Override
    public void onLogout(int reason) {
        // Posted before the null check, so EventBus subscribers get the reason code even when no
        // global callback is registered.
        EventBus.GLOBAL.post(new LoginHelper.CodeHolder(reason));

        MuMuGlobalEventCallback callback = mLogout;
        if (callback == null) {
            Logger2.warn("fail to call Logout" + reason);
            return;
        }

        callback.onLogout(reason);
    }

    @Override
    public void onPay(int result) {
        MuMuPayCallback callback = mPay;

        if (callback == null) {
            Logger2.warn("fail to call onPay with code:" + result);
            return;
        }

        // Cleared first, as in onLogin; the result code is passed through unchanged.
        mPay = null;
        callback.onFinished(result);
    }

    @Override
    public void onQuit(final boolean confirm) {
        MuMuQuitCallback callback = mQuit;
        if (callback == null) {
            Logger2.warn("fail to call quit with intention:" + confirm);
            return;
        }

        mQuit = null;

        // true maps to onConfirm and false to onCancel.
        if (confirm) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    @Override
    public void onVerify(boolean success, String data) {
        WebVerifyCallback callback = mVerify;
        if (callback == null) {
            Logger2.warn("fail to call Verify:" + success + data);
            return;
        }

        mVerify = null;

        // On failure the data is dropped and only onCancel is called.
        if (success) {
            callback.onSuccess(data);
        } else {
            callback.onCancel();
        }
    }

    @Override
    public void onPrivacyResult(final boolean consistent, final String data) {
        WebPrivacyResultCallback callback = mPrivacyVerify;
        if (callback == null) {
            Logger2.warn("fail to call onPrivacyResult:" + consistent + data);
            return;
        }

        mPrivacyVerify = null;

        // Unlike onVerify, both branches pass the data along.
        if (consistent) {
            callback.onConform(data);
        } else {
            callback.onReject(data);
        }

    }
}
