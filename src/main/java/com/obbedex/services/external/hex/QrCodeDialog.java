/*
 * Shows a bitmap on a white background inside a transparent, centred container, in a dialog whose
 * width and height equal the bitmap's pixel size. Cancelling is forwarded to the listener given at
 * construction, and dismissing clears the base class's dialog reference.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrCodeDialog extends BaseDialog {
    private Bitmap image;
    private CancelListener cancelListener;

    public QrCodeDialog(Activity activity, Bitmap bitmap, CancelListener listener) {
        super(activity);
        image = bitmap;
        cancelListener = listener;
    }

    /**
     * Both size methods read the bitmap directly, so it must be non-null when the base class asks
     * for them. For example, a 300 by 400 bitmap gives a dialog 300 wide and 400 high.
     */
    @Override
    protected int getDialogHeight() {
        return image.getHeight();
    }

    @Override
    protected int getDialogWidth() {
        return image.getWidth();
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.TRANSPARENT);

        ImageView icon = new ImageView(activity);
        icon.setBackgroundColor(Color.WHITE);
        icon.setImageBitmap(image);
        layout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, getResourceId("UniSDKMatrixSDK_QrDialog", "style"));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is called without a null check, so callers pass one in.
                cancelListener.onCancel(dialog);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkLog.logDebug("dialog dismiss");
                // Clears the outer dialog field, not the callback parameter that shares its name.
                QrCodeDialog.this.dialog = null;
            }
        });

        return dialog;
    }

    public interface CancelListener {
        public void onCancel(DialogInterface dialog);
    }

}
