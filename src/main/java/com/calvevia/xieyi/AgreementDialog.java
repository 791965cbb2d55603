/*
 * Non-cancelable dialog that shows agreement text with working clickable links and two buttons.
 * Each button reports the user's choice through an AgreementListener and then closes the dialog.
 * The caller must assign listener after construction and before any click, since each button calls
 * it without a null check.
 */
package com.calvevia.xieyi;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevia.sdk.R;

public final class AgreementDialog extends Dialog{

    private Context context;
    private TextView tipView;
    private TextView ruleView;
    private Button agreeButton;
    private Button refuseButton;
    private SpannableString content;
    private boolean showAgreeMode;
    AgreementListener listener;

    public AgreementDialog(Context context,SpannableString content) {
        super(context, R.style.Theme_CustomDialog);
        // The back key and outside taps cannot close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false);
        Window window = this.getWindow();
        View view=window.getDecorView();
        // Removes the default padding the window decor puts around the content.
        view.setPadding(0,0,0,0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView=layoutInflater.inflate(R.layout.sh_dialog_content,null,false);
        this.setContentView(contentView,params);

        this.context=context;
        this.content=content;
        this.showAgreeMode=true;
        this.agreeButton=findViewById(R.id.fx_btn_realname_ok);
        this.refuseButton=findViewById(R.id.fx_btn_realname_next);
        this.ruleView=findViewById(R.id.fx_tv_new_rule);
        tipView=findViewById(R.id.fx_id_real_tip);

        if (!showAgreeMode){
            tipView.setText("温馨提示");
            refuseButton.setText("取消授权");
            agreeButton.setText("我再想想");
        }

        ruleView.setText(this.content);
        // LinkMovementMethod makes ClickableSpan ranges in the text respond to taps; without it
        // the links would show but do nothing.
        ruleView.setMovementMethod(LinkMovementMethod.getInstance());

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it may open another dialog, as the refusal
                // flow in FirstActivityBase does.
                listener.onChoice(true);
                AgreementDialog.this.dismiss();
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(false);
                AgreementDialog.this.dismiss();
            }
        });

    }
}
