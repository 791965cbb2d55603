/*
 * Shows a modal confirmation dialog whose message comes from a string resource and whose layout,
 * style and view ids are looked up by name through ResourceHelper. The two static show methods
 * build a fresh fragment, store the mode, message and optional listener in fields, and then show
 * it; onViewCreated later reads those fields to fill the subtitle and wire the buttons. In
 * confirm-only mode the cancel button is hidden. In confirm-and-cancel mode either button
 * dismisses the dialog first and then notifies the listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Callback for button presses; it stays null for dialogs opened with showOnlyConfirm, so their
     * confirm button only dismisses.
     */
    private ConfirmListener listener;
    /**
     * Mode string that onViewCreated compares against "type_only_confirm"; any other value,
     * including the empty default, keeps the cancel button visible and clickable.
     */
    private String type = "";
    /**
     * String resource id for the subtitle; -1 means none was given, and the layout's own subtitle
     * text is left unchanged.
     */
    private int messageResId = -1;

    private void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * Opens a dialog with only a confirm button and no listener, so confirming just closes it.
     */
    public static void showOnlyConfirm(Activity mActivity, int messageId) {
        ConfirmDialogFragment pcDialog = new ConfirmDialogFragment();
        pcDialog.setType("type_only_confirm");
        pcDialog.setMessageResId(messageId);
        // The tag is the simple name of SdkAlertDialog rather than this class, so lookups by tag
        // must use that name.
        pcDialog.show(mActivity.getFragmentManager(), SdkAlertDialog.class.getSimpleName());
        pcDialog.setCancelable(true);
    }

    /**
     * Opens a dialog with both buttons; the listener gets exactly one of onConfirm or onCancel
     * when a button is tapped, and neither if the dialog is closed by back press or an outside
     * touch, since it is cancelable.
     */
    public static void showConfirmAndCancel(Activity mActivity, int messageId, ConfirmListener listener) {
        ConfirmDialogFragment pcDialog = new ConfirmDialogFragment();
        pcDialog.setType("type_confirm_and_cancel");
        pcDialog.setMessageResId(messageId);
        pcDialog.setListener(listener);

        pcDialog.show(mActivity.getFragmentManager(), SdkAlertDialog.class.getSimpleName());
        pcDialog.setCancelable(true);
    }

    /**
     * 设置接口
     */
    private void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void setType(String type) {
        this.type = type;
    }

    /**
     * Receives the user's choice; each method is called after the dialog has already been
     * dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style resource is resolved by name at runtime, so a missing style name changes the
        // dialog's look rather than failing at compile time.
        setStyle(DialogFragment.STYLE_NORMAL, ResourceHelper.getResId("style", "MuMuSdkConfirmDialog"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named by string through ResourceHelper; the ids looked up in
        // onViewCreated must exist in this layout or those views are skipped.
        return inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_confirm_quit"), container);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView subtitle = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));

        View mCancelBtn = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_1"));

        View mConfirmBtn = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_2"));

        // Each view found by id may be null, and every step checks for that before using it.
        if (subtitle != null && messageResId != -1) {
            subtitle.setText(messageResId);
        }

        if (mCancelBtn != null) {
            // The string comparison decides the mode: confirm-only hides the cancel button instead
            // of wiring it.
            if (type.equals("type_only_confirm")) {
                mCancelBtn.setVisibility(View.GONE);
            } else {
                mCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal happens before the callback, so the listener may open another
                        // dialog without this one still covering it.
                        dismiss();

                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
            }
        }

        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as cancel: close first, then notify only if a listener was set.
                    dismiss();

                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
    }
}
