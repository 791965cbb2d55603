/*
 * Shows a cancelable guide dialog with a check box and two buttons, and reports to a listener how
 * it was closed. The cancel and hide buttons each set a flag and then dismiss. The overridden
 * dismiss tells the listener the check box state, then calls onHide or onCancel depending on that
 * flag. The result is worked out at close time from the check box found in onCreate, not when a
 * button is pressed.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obbedex.services.floating.FloatingGuideCheckBoxView;

public class FloatingGuideDialog extends Dialog
{
    private FloatingGuideCheckBoxView checkBox;
    /**
     * True only when the hide button closed the dialog. Any other dismissal, such as the back key
     * or a touch outside, leaves it false and ends in onCancel.
     */
    private boolean hideClicked;
    private FloatingGuideListener listener;

    public interface FloatingGuideListener
    {
        void onCancel();

        void onDismissed(boolean isDontRemindAgain);

        void onHide();
    }

    public FloatingGuideDialog(Context context)
    {
        super(context, ResourceHelper.getResId("style", "MuMuSdkGuideDialog"));
        this.hideClicked = false;
    }

    /**
     * Returns null when the activity is null or finishing, or if showing throws. The listener is
     * attached after show(), so onCreate has already run and the check box exists before any
     * dismissal reports.
     */
    public static FloatingGuideDialog show(Activity context, FloatingGuideListener listener)
    {
        try
        {
            if (context != null && !context.isFinishing())
            {
                FloatingGuideDialog dialog = new FloatingGuideDialog(context);
                dialog.show();
                dialog.setCancelable(true);
                dialog.setListener(listener);
                return dialog;
            }
        }
        catch (Exception e)
        {
            Logger2.logException(e);
        }
        return null;
    }

    private void onCancelClicked()
    {
        try
        {
            this.hideClicked = false;
            dismiss();
        }
        catch (Exception e)
        {
            Logger2.logException(e);
        }
    }

    private void onHideClicked()
    {
        try
        {
            this.hideClicked = true;
            dismiss();
        }
        catch (Exception e)
        {
            Logger2.logException(e);
        }
    }

    public void setListener(FloatingGuideListener listener)
    {
        this.listener = listener;
    }

    /**
     * Calls come in this order: onDismissed with the check box state (false if the view was not
     * found), then exactly one of onHide or onCancel.
     */
    public void dismiss()
    {
        super.dismiss();
        if (this.listener != null)
        {
            boolean isChecked;
            if (this.checkBox != null)
            {
                isChecked = this.checkBox.isChecked();
            }
            else
            {
                isChecked = false;
            }
            this.listener.onDismissed(isChecked);
            if (this.hideClicked)
            {
                this.listener.onHide();
            }
            else
            {
                this.listener.onCancel();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_floating_guide"));
        this.checkBox = (FloatingGuideCheckBoxView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_check_box_view"));
        findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_cancel_btn")).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FloatingGuideDialog.this.onCancelClicked();
            }
        });
        findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_hide_btn")).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FloatingGuideDialog.this.onHideClicked();
            }
        });
    }
}
