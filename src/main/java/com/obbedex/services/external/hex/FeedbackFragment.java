/*
 * Shows a feedback page with a required content field, an optional numeric contact field capped at
 * 11 digits, a submit button and a clickable customer-service link. Every text change recomputes
 * whether submit is enabled. Submitting, by button or the keyboard's send action, posts through
 * HttpApi behind a progress dialog, then either goes back or closes the page depending on the
 * FROM_TAG argument. Tapping the service link fetches a URL and falls back to
 * ServiceConfigHelper's URL when the response gives none.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 意见反馈页 Fragment
 */
public class FeedbackFragment extends BaseFragment {

    /**
     * These three views are assigned in onCreateView. updateCommitState and submitFeedback rely on
     * that having run first.
     */
    private EditText contentInput;
    private EditText contactInput;
    private View commitButton;

    /**
     * 检测是否能执行提交操作
     */
    private void updateCommitState() {
        // Contact must be empty or exactly 11 characters. Since the LengthFilter caps it at 11,
        // only a partly typed number disables submit. For example, content "hi" with contact "123"
        // is disabled, while the same content with an empty contact is enabled.
        boolean isAllInputFilled = !TextUtils.isEmpty(contentInput.getText()) && (contactInput.length() == 0 || contactInput.length() == 11);
        commitButton.setEnabled(isAllInputFilled);
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {
        String content = contentInput.getEditableText().toString();
        // The keyboard send action calls this method regardless of the button state, so empty
        // content is checked again here.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_des_hint")));
            return;
        }

        String contact = contactInput.getEditableText().toString();

        ProgressDialog dialog = ProgressDialog.createWithResId(getActivity(), ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_committing"));
        // An empty contact is sent as null. The progress dialog is dismissed in onSuccess,
        // onSettled and onError.
        HttpApi.getInstance().checkAccountExists(content, TextUtils.isEmpty(contact) ? null : contact, new ApiResponseCallback<BaseResponse>(getActivity()) {

            @Override
            public void onSuccess(BaseResponse response) {
                dialog.dismiss2();
                ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_success")));
                Bundle bundle = getArguments();
                // Goes back only when opened with FROM_TAG equal to "MenuFragment"; otherwise the
                // page closes. A missing key defaults to "", so equals never sees null.
                if (bundle != null && bundle.getString(FROM_TAG, "").equals("MenuFragment")) {
                    back();
                } else {
                    close();
                }
            }

            @Override
            public void onSettled() {
                dialog.dismiss2();
            }

            @Override
            public void onError(int code, String msg) {
                dialog.dismiss2();
                ToastUtil.show(getActivity(), msg);
            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_feedback"), container, false);
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_feedback_title")));

        contentInput = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_feedback_text"));
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // On special builds, each input requests a new layout whenever it gains or loses focus.
        boolean isSpecialVersion = DeviceChecker.isSpecialBuild();
        if (isSpecialVersion) {
            contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contentInput.requestLayout();
                }
            });
        }

        contactInput = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_feedback_contact"));
        // Digits-only keyboard plus an 11-character cap. These match the length rule in
        // updateCommitState.
        contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        if (isSpecialVersion) {
            contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contactInput.requestLayout();
                }
            });
        }

        commitButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_feedback_commit"));
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls LegacySdkApi.saveCredentials with the page and action labels before
                // submitting.
                LegacySdkApi.saveCredentials("意见反馈", "点击提交意见反馈");
                submitFeedback();
            }
        });

        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME send action submits. Returning false for any other action leaves
                // the default editor handling in place.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    submitFeedback();
                    return true;
                }
                return false;
            }
        });

        TextView serviceTextView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_service_view"));
        // Turns the service view's whole existing text into one clickable span, grey and without
        // underline.
        SpannableString spannableString = new SpannableString(serviceTextView.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View v) {
                HttpApi.getInstance().fetchFeedbackLink(new ApiResponseCallback<FeedbackLink>(getActivity()) {
                    @Override
                    public void onSuccess(FeedbackLink link) {
                        // An empty URL in the response falls back to the configured service URL.
                        // Special builds open it through openUrls with a one-element array; other
                        // builds use the tapped view's context.
                        String url = TextUtils.isEmpty(link.getUrl()) ? ServiceConfigHelper.getServiceUrl() : link.getUrl();
                        if (DeviceChecker.isSpecialBuild()) {
                            String[] urls = {url};
                            BrowserLauncher.openUrls(urls);
                        } else {
                            BrowserLauncher.openUrl(v.getContext(), url);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(getActivity(), msg);
                    }
                });
            }
        }, 0, serviceTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0, serviceTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight hides the pressed-state colour.
        serviceTextView.setMovementMethod(LinkMovementMethod.getInstance());// 设置可以点击
        serviceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        serviceTextView.setText(spannableString);

        // Sets the button's initial enabled state from whatever the fields hold once the views are
        // wired.
        updateCommitState();

        // Called with the page label each time the view is created.
        LegacySdkApi.clearUser("意见反馈");
        return view;
    }
}
