/*
 * A consent row made of a checkbox and a text line built from two string resources.
 * onFinishInflate finds the inflated children and joins the two strings into one spanned text.
 * Tapping the first part, or the row itself, toggles the checkbox. Tapping the second part passes
 * the user agreement URL from AccountApi to the registered ProtocolClickListener. Callers read the
 * state with isChecked and hear about changes through setCheckBoxClickListener.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.AccountApi;
import com.obbedex.services.external.hex.ResourceHelper;

public class ProtocolCheckBoxView extends RelativeLayout {

    /**
     * Assigned only in onFinishInflate, so the view must come from XML that holds both ids. The
     * constructors create no children, and isChecked and setCheckBoxClickListener need these
     * fields set.
     */
    private CheckBox checkBox;
    private TextView contentView;
    private String firstProtocolText;
    private String secondProtocolText;
    private ProtocolClickListener protocolClickListener;


    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        contentView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content"));

        firstProtocolText = contentView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1"));
        secondProtocolText = contentView.getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2"));

        SpannableStringBuilder allText = new SpannableStringBuilder("");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#80FFFFFF"));
        SpannableString cd = new SpannableString(firstProtocolText);
        // Toggling through setChecked also fires any OnCheckedChangeListener set on the checkbox.
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline that ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }
        };
        // Each span covers its whole string. Since each string is its own SpannableString, the
        // spans stay within their own part after appending.
        cd.setSpan(click, 0, cd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cd.setSpan(colorSpan, 0, cd.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        allText.append(cd);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#02BFFF"));
        SpannableString cd2 = new SpannableString(secondProtocolText);
        ClickableSpan click2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(protocolClickListener != null){
                    // The listener is read at click time. With none set, the tap does nothing.
                    protocolClickListener.onProtocolClick(AccountApi.getInstance().getUserAgreementUrl());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        cd2.setSpan(click2, 0, cd2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cd2.setSpan(colorSpan2, 0, cd2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        allText.append(cd2);

        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the colour the TextView would otherwise paint behind a pressed span.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        contentView.setText(allText);
        // Taps on the row outside the text also toggle the checkbox.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox != null){
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
        requestLayout();
    }


    /**
     * Replaces any earlier listener. It fires on every change, including the toggles from the text
     * and row taps.
     */
    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener clickListener){
        checkBox.setOnCheckedChangeListener(clickListener);
    }


    public interface ProtocolClickListener{
        void onProtocolClick(String url);
    }

    /**
     * Can be set at any time, since the span reads the field only when clicked.
     */
    public void setProtocolContentClickListener(ProtocolClickListener onClickListener){
        protocolClickListener = onClickListener;
    }



}
