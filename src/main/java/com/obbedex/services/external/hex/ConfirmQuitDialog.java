/*
 * Shows a cancellable two-button dialog and runs a caller-supplied listener only when the second
 * button is pressed. showConfirmDialog creates the fragment, stores the listener and shows it
 * through the activity's fragment manager. The fragment lifecycle then applies a style in
 * onCreate, inflates the layout in onCreateView and wires the buttons in onViewCreated. The style,
 * layout, view and string ids are all looked up by name through ResourceHelper.getResId.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmQuitDialog extends DialogFragment {
    /**
     * Set before show, so it is already in place when a button listener reads it; it may be null,
     * which the confirm handler checks.
     */
    private ConfirmListener callback;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static void showConfirmDialog(Activity activity, ConfirmListener confirmListener) {
        ConfirmQuitDialog confirmQuitDialog = new ConfirmQuitDialog();
        confirmQuitDialog.setCallback(confirmListener);
        // The fragment tag is SdkAlertDialog's simple name, not this class's name.
        confirmQuitDialog.show(activity.getFragmentManager(), SdkAlertDialog.class.getSimpleName());
        confirmQuitDialog.setCancelable(true);
    }

    private void setCallback(ConfirmListener confirmListener) {
        this.callback = confirmListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; setStyle must run before the dialog is built, so
        // it belongs in onCreate.
        setStyle(0, ResourceHelper.getResId("style", "MuMuSdkConfirmDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_confirm_quit"), viewGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView subtitleView = (TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        View cancelButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_1"));
        View confirmButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_2"));
        // Each lookup is null-checked, so a layout lacking one of these ids still shows without
        // crashing.
        if (subtitleView != null) {
            subtitleView.setText(ResourceHelper.getResId("string", "mumu_sdk_unbind_wechat_alert"));
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    ConfirmQuitDialog.this.dismiss();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Dismiss runs first, so the listener runs after the dismiss call even if it
                    // shows other UI or throws.
                    ConfirmQuitDialog.this.dismiss();
                    if (ConfirmQuitDialog.this.callback != null) {
                        ConfirmQuitDialog.this.callback.onConfirm();
                    }
                }
            });
        }
    }
}
