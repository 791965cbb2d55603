/*
 * Shows a confirmation dialog about quitting login. Its layout, view ids and strings are looked up
 * by name, and it is given fixed dp-based sizes. Confirm passes the protocol checkbox state to the
 * listener and then dismisses. Close, cancel and back press dismiss without calling the listener.
 * Each dismissal reports the button label, the page name for id 12 and the checkbox state, and
 * each show reports a display event for the same page. The confirmed flag carries onConfirm's
 * choice into dismiss.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;

public class QuitLoginDialog extends Dialog {

    public interface ResultCallback {

        void onResult(boolean checked);

    }

    private final ResultCallback listener;


    private final int cornerRadius = 12;


    private View closeButton;

    private TextView contentText;

    private ProtocolCheckBoxView2 protocolView;


    private View buttonLayout;

    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Set only by onConfirm and never reset. It selects the label that dismiss reports.
     */
    private boolean confirmed = false;

    public QuitLoginDialog(Context context, ResultCallback listener) {

        super(context);

        this.listener = listener;
        // Initializes DisplayUtils before the toPx calls made later in applyViewStyles and
        // setDialogSize.
        DisplayUtils.init(context);
    }

    /**
     * Used by close and cancel. Exceptions from dismiss, including from the reporting override,
     * are logged instead of propagating.
     */
    private void safeDismiss() {
        try {

            dismiss();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * A null context is ignored. Each call builds a new dialog, and failures while showing are
     * only logged.
     */
    public static void showDialog(Context context, ResultCallback listener) {

        if (context == null) {
            return;
        }
        try {
            QuitLoginDialog dialog = new QuitLoginDialog(context, listener);
            dialog.show();
        } catch (Exception e) {
            Logger2.logError(e);
        }

    }

    /**
     * Converts dp to pixels, then sizes each view that was found. Margins change only when a
     * view's layout params are MarginLayoutParams. The close button is 40 dp square with 11 dp of
     * padding on each side, which leaves an 18 dp icon area.
     */
    private void applyViewStyles() {

        int px8 = DisplayUtils.toPx(8);
        int px11 = DisplayUtils.toPx(11);
        int px14 = DisplayUtils.toPx(14);
        int px24 = DisplayUtils.toPx(24);
        int px27 = DisplayUtils.toPx(27);
        int px32 = DisplayUtils.toPx(32);
        int px40 = DisplayUtils.toPx(40);
        int px128 = DisplayUtils.toPx(128);
        if (closeButton != null) {
            ViewGroup.LayoutParams layoutParams = DimenUtil.setViewSize(closeButton, px40, px40);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(0);
                closeButton.setLayoutParams(layoutParams);
            }
            closeButton.setPadding(px11, px11, px11, px11);
        }
        if (contentText != null) {
            ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = px40;
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(px40);
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(px40);
                contentText.setLayoutParams(layoutParams);
            }
            contentText.setMinHeight(px24);
            DisplayUtils.setTextSizeSp(contentText, 16);
        }
        if (protocolView != null) {
            ViewGroup.LayoutParams layoutParams = protocolView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = px14;
                protocolView.setLayoutParams(layoutParams);
            }
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams layoutParams = buttonLayout.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = px27;
                buttonLayout.setLayoutParams(layoutParams);
            }
        }
        if (confirmButton != null) {
            DimenUtil.setViewSize(confirmButton, px128, px32);
            DisplayUtils.setTextSizeSp(confirmButton, 14);
        }
        if (cancelButton != null) {

            ViewGroup.LayoutParams layoutParams = DimenUtil.setViewSize(cancelButton, px128, px32);
            if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(px8);
                cancelButton.setLayoutParams(layoutParams);
            }
            DisplayUtils.setTextSizeSp(cancelButton, 14);

        }
    }


    /**
     * Must run after setupWindow. Views missing from the layout come back null, which is why each
     * use below is null-checked. applyViewStyles runs after every view has been looked up.
     */
    private void initViews() {

        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_dialog_quit_login"));

        closeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_close_btn"));
        contentText = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_content"));
        protocolView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_quit_protocol_view"));


        buttonLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_btn_layout"));
        confirmButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_1"));
        cancelButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_2"));

        applyViewStyles();


        if (closeButton != null) {
            DimenUtil.setOnClickAction(closeButton, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    safeDismiss();
                }
            });
        }

        if (contentText != null) {
            contentText.setText(ResourceHelper.getResId("string", "mumu_sdk_doubt_to_quit"));
        }

        if (protocolView != null) {
            // Passes a color resource id together with a literal white color.
            protocolView.setTextColors(
                    ResourceHelper.getResId("color", "mumu_sdk_global_white"), Color.WHITE
            );
            String protocol = getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_quit_tip"));
            protocolView.setTexts(protocol, null);
            // The protocol view is checked and then hidden with GONE, so the user cannot change it
            // from this dialog.
            protocolView.check();

            DimenUtil.setViewVisibility(protocolView, View.GONE);
        }



        if (confirmButton != null) {
            DimenUtil.setOnClickAction(confirmButton, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    onConfirm();
                }
            });
        }


        if (cancelButton != null) {
            DimenUtil.setOnClickAction(cancelButton, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    safeDismiss();
                }
            });
        }
    }


    /**
     * Called from onStart, so the 344 by 160 dp window size is applied again on each start.
     */
    private void setDialogSize() {
        Window window = getWindow();

        if (window != null) {
            try {
                int width = DisplayUtils.toPx(344);
                int height = DisplayUtils.toPx(160);
                window.setLayout(width, height);
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
    }

    /**
     * Runs before initViews because requestWindowFeature must be called before setContentView adds
     * content.
     */
    private void setupWindow() {

        setCancelable(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window == null) {
            return;
        }

        // A transparent background removes the default dialog frame, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * confirmed is set before dismiss so the override reports the confirm label. The listener is
     * called only when the protocol view exists. If the listener throws, dismiss is skipped and
     * the error is logged.
     */
    private void onConfirm() {
        try {
            confirmed = true;
            if (protocolView != null && listener != null) {
                boolean checked = protocolView.isChecked();
                listener.onResult(checked);
            }

            dismiss();
        }catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Back press goes through here too because the dialog is cancelable, and it is reported with
     * the cancel label. Nothing is reported when the protocol view is null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        String buttonName = confirmed ? "确认按钮" : "取消按钮";
        if (protocolView != null) {
            boolean checked = protocolView.isChecked();
            LegacySdkApi.setLoginState(buttonName, LoginFragment.getPageNameById(12), checked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setDialogSize();
    }

    @Override
    public void show() {
        super.show();
        EventReporter.reportShow(12, LoginFragment.getPageNameById(12));
    }
}
