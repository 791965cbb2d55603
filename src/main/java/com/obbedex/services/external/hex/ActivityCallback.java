/*
 * Delivers a background request's result on the owning activity's UI thread, and skips any UI work
 * if that activity is gone. onFinish and onException are final. With a live activity they post to
 * the UI thread. There, a BaseResponse with code 0 goes to onSuccess, and anything else shows a
 * toast, with onComplete running last in every case. With a null or finishing activity, only
 * onComplete runs.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

/**
 * 防止activity销毁的回调
 */
public class ActivityCallback<T> implements ResultCallback2<T> {

    private final Activity activity;

    public ActivityCallback(Activity act) {
        activity = act;
    }

    /**
     * Any exception from an onComplete override is logged and swallowed, so it cannot escape a
     * runnable posted to the UI thread.
     */
    private void runSafely() {
        try {
            onComplete();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * With no activity, onComplete runs on the caller's thread. A finishing but non-null activity
     * still has it posted to its UI thread.
     */
    private void notifyNoActivity() {
        if (activity == null) {
            runSafely();
        } else {
            activity.runOnUiThread(this::runSafely);
        }
    }

    public void onSuccess(T result) {
    }

    public void onComplete() {
    }

    public void showToast(String msg) {
        ToastUtil.showMessage(activity, msg, 0);
    }

    @Override
    public final void onException(Exception e) {
        if (activity == null || activity.isFinishing()) {
            notifyNoActivity();
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                Logger2.logError(e);
                showToast(activity.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_webview_load_fail_tips")));
            } finally {
                runSafely();
            }
        });
    }

    @Override
    public final void onFinish(T result) {
        if (activity == null || activity.isFinishing()) {
            notifyNoActivity();
            return;
        }

        //noinspection ConstantConditions
        activity.runOnUiThread(() -> {
            try {
                String msg;
                if (result instanceof BaseResponse) {
                    // Code 0 is the only success. Any other code shows the response's own message.
                    // A result that is not a BaseResponse, including null, shows the generic
                    // load-failure string.
                    if (((BaseResponse) result).getCode() == 0) {
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            Logger2.logWithTag("TAG", "run: " + e.fillInStackTrace());
                        }
                        // This return sits inside the try, so the finally still runs and
                        // onComplete follows onSuccess.
                        return;
                    } else {
                        msg = ((BaseResponse) result).getMsg();
                    }
                } else {
                    msg = activity.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_webview_load_fail_tips"));
                }
                showToast(msg);
            } finally {
                runSafely();
            }
        });
    }
}
