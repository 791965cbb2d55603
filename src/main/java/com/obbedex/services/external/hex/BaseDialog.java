/*
 * Base for a dialog wrapper that is built lazily: the subclass supplies the Dialog at
 * construction, then the content view and pixel size on the first show. dismiss and isShowing both
 * tolerate a null dialog.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog {
    protected Activity activity;
    protected View contentView;
    protected Dialog dialog;

    public BaseDialog(Activity activity) {
        this.activity = activity;
        // createDialog runs inside this constructor, before any subclass field initializers, so it
        // can rely only on activity.
        this.dialog = createDialog();
    }

    private void applyWindowSize() {
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = getDialogWidth();
        attributes.height = getDialogHeight();
        window.setAttributes(attributes);
    }

    protected abstract View createContentView();

    protected abstract Dialog createDialog();

    protected abstract int getDialogHeight();

    protected abstract int getDialogWidth();

    /**
     * Looks a resource up by name and type in the activity's own package; Resources.getIdentifier
     * returns 0 when nothing matches.
     */
    protected int getResourceId(String str, String str2) {
        return this.activity.getResources().getIdentifier(str, str2, this.activity.getPackageName());
    }

    public void dismiss() {
        Dialog dialog2 = this.dialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        Dialog dialog2 = this.dialog;
        if (dialog2 == null || !dialog2.isShowing()) {
            return false;
        }
        return true;
    }

    public void show() {
        // contentView acts as a built-once flag: window attributes are applied only after
        // setContentView, and later shows reuse both.
        if (this.contentView == null) {
            this.contentView = createContentView();
            this.dialog.setContentView(this.contentView);
            applyWindowSize();
        }
        this.dialog.show();
    }
}
