/*
 * A styled alert dialog with a message and up to two buttons, assembled by `Builder` from
 * `AlertParams`. The constructor loads the layout with the negative button hidden and the positive
 * one shown. `setButton` then reveals, labels and wires a button for the `DialogInterface` codes
 * -2 (negative) and -1 (positive). `create` applies the collected params in a fixed order and
 * `show` displays the result.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SdkAlertDialog extends Dialog {
   private TextView messageView;
   private Button negativeButton;
   private Button positiveButton;

   protected SdkAlertDialog(Context context) {
      super(context);
      // Feature 1 is `Window.FEATURE_NO_TITLE`; it must be requested before `setContentView`.
      this.requestWindowFeature(1);
      this.setContentView(ResourceHelper.getResId("layout", "mumu_sdk_alert"));
      // A colour of 0 gives a fully transparent window background, so only the layout's own
      // drawing shows.
      this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      this.messageView = (TextView)this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_alert_text"));
      this.negativeButton = (Button)this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_alert_cancel"));
      this.negativeButton.setVisibility(View.GONE);
      this.positiveButton = (Button)this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_alert_confirm"));
      this.positiveButton.setVisibility(View.VISIBLE);
   }

   public void setButton(int whichButton, CharSequence text, final DialogInterface.OnClickListener onClickListener) {
      // Values other than -2 and -1 are ignored.
      switch(whichButton) {
      case -2:
         this.negativeButton.setVisibility(View.VISIBLE);
         this.negativeButton.setText(text);
         this.negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // The dialog is dismissed before the listener runs, and a null listener just
                 // closes it.
                 SdkAlertDialog.this.dismiss();
                 if (onClickListener != null) {
                    onClickListener.onClick(SdkAlertDialog.this, -2);
                 }

            }
         });
         break;
      case -1:
         this.positiveButton.setVisibility(View.VISIBLE);
         this.positiveButton.setText(text);
         this.positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // The listener receives the same -1 code that selected this branch.
                 SdkAlertDialog.this.dismiss();
                 if (onClickListener != null) {
                    onClickListener.onClick(SdkAlertDialog.this, -1);
                 }

            }
         });
      }

   }

   public void setMessage(CharSequence message) {
      this.messageView.setText(message);
   }

/**
 * Plain holder for the values `Builder` collects before `create` applies them.
 */
public static class AlertParams {
	public Context context;
	//对话框信息
	public CharSequence message;
	
	//消极按钮文本
	public CharSequence negativeText;
	
	//消极按钮监听
	public OnClickListener negativeListener;
	
	//积极按钮文本
	public CharSequence positiveText;
	
	//积极按钮监听
	public OnClickListener positiveListener;
	
	//是否可以取消
	public boolean cancelable = true;
	
	//对话框取消监听
	public OnCancelListener cancelListener;
	}

public static class Builder {
	AlertParams params;
	/**
	 * The context is kept so resource ids passed to the setters can be turned into text right
	 * away.
	 */
	public Builder(Context context) {
		  this.params = new AlertParams();
		  this.params.context = context;
	}
	
	//设置积极按钮文本
	public Builder setPositiveButton(int positiveText, final DialogInterface.OnClickListener onClickListener) {
		// The string resource is resolved at call time through `getText`.
		this.params.positiveText = this.params.context.getText(positiveText);
		this.params.positiveListener =  onClickListener;
		return this;
		}
	
	//设置消极按钮文本
	public Builder setNegativeButton(int negativeText, final DialogInterface.OnClickListener onClickListener) {
		this.params.negativeText = this.params.context.getText(negativeText);
		this.params.negativeListener =  onClickListener;
		return this;
	}
	
	//设置对话框信息
	public Builder setMessage(int message) {
		this.params.message = this.params.context.getText(message);
		return this;
		}
	
	//设置对话框信息
	public Builder setMessage(CharSequence message) {
			this.params.message = message;
			return this;
		}
	
	// 设置是否可以取消Cancelable
	public Builder setCancelable(boolean cancelable) {
			this.params.cancelable = cancelable;
			return this;
		}
		
    public SdkAlertDialog create() {
		final SdkAlertDialog mDialog = new SdkAlertDialog(this.params.context);
		mDialog.setMessage(this.params.message);
		// An empty or null text leaves that button untouched, so the negative button stays hidden.
		if (!TextUtils.isEmpty(this.params.negativeText)) {
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.params.negativeText, this.params.negativeListener);
		}
		
		if (!TextUtils.isEmpty(this.params.positiveText)) {
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.params.positiveText, this.params.positiveListener);
		}
		
		// When cancelable, a touch outside the dialog also cancels it.
		mDialog.setCancelable(this.params.cancelable);
		if (this.params.cancelable) {
			mDialog.setCanceledOnTouchOutside(true);
		}
		
		// Passes `params.cancelListener`, which may be null, straight to the dialog.
		mDialog.setOnCancelListener(this.params.cancelListener);
		return mDialog;
	}
	
	/**
	 * Shortcut that builds with `create` and shows the dialog in one call.
	 */
	public SdkAlertDialog show() {
		SdkAlertDialog dialog = this.create();
		dialog.show();
		return dialog;
	}
  }
}
