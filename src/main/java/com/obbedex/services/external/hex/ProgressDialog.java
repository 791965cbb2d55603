/*
 * Non-cancelable loading dialog with a single message line. The static factories build it with the
 * MuMuSdkProgressDialog style and show it at once, returning the shown instance so callers can
 * keep it and later call dismiss2. The setters can update the text while it is visible.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    private TextView messageView;

    private ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_progress_dialog"));
        // The back key and outside touches cannot close it; callers must dismiss it themselves.
        setCancelable(false);
        messageView = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_alert_text"));
    }

    public static ProgressDialog create(Activity activity) {
        return createWithText(activity, null);
    }

    public static ProgressDialog createWithResId(Activity activity, int messageResId) {
        ProgressDialog dialog = new ProgressDialog(activity, ResourceHelper.getResId("style", "MuMuSdkProgressDialog"));
        return dialog.setMessageRes(messageResId).show2();
    }

    public static ProgressDialog createWithText(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity, ResourceHelper.getResId("style", "MuMuSdkProgressDialog"));
        // A null or empty message falls back to the mumu_sdk_loading string, which is also what
        // create shows.
        return dialog.setMessage(TextUtils.isEmpty(message) ? activity.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_loading")) : message).show2();
    }

    private ProgressDialog show2() {
        show();
        return this;
    }

    public ProgressDialog setMessageRes(int msgResId) {
        this.messageView.setText(msgResId);
        return this;
    }

    public ProgressDialog setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

    public void dismiss2() {
        // Calling this on a dialog that is not showing does nothing; any exception from dismiss is
        // logged instead of thrown.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

}
