package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.TitleBarView;

public class InputFragment extends BaseFragment {
    protected View rootView;
    protected int theme = 0;

    private InputPresenter presenter;


    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return inflateView(layoutInflater, viewGroup, ResourceHelper.getResId("layout", "mumu_sdk_input"));
    }

    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        int i2;
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.theme = arguments.getInt("theme");
        }
        View inflate = layoutInflater.inflate(i, viewGroup, false);
        if (arguments != null) {
            i2 = arguments.getInt("center_title_id", -1);
        } else {
            i2 = -1;
        }
        int i4 = this.theme;
        if (i4 != 1) {
            if (!(i4 == 2 || i4 == 3)) {
                setupBackTitleView(inflate);
                return inflate;
            } else if (this.theme == 3) {
                setupNewTitleBar(inflate, i2);
                return inflate;
            } else {
                setupBackTitleBar(inflate, i2);
                return inflate;
            }
        } else {
            setupSignInTitle(inflate);
            return inflate;
        }
    }

    protected void setupCloseButton(View view) {
        if (view != null) {
            setCloseListener(view, new View.OnClickListener() {
                public void onClick(View view) {
                    if (!InputFragment.this.closeWithCheckPayStatus()) {
                        InputFragment.this.mAc.finish();
                    }
                }
            });
        }
    }

    protected void setupBackTitleBar(View view, int i) {
        setTitleBar(view, i, new View.OnClickListener() {
            public void onClick(View view) {
                InputFragment.this.back();
            }
        });
    }

    protected void setTitleBar(View view, int i, View.OnClickListener onClickListener) {
        String str = "";
        if (i != -1) {
            str = getString(i);
        }
        if (this.theme == 3) {
            NewTitleBarView newTitleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_title_bar_view_new"));
            newTitleBarView.setBackButton(true, onClickListener);
            newTitleBarView.setTitle(true, str);
            return;
        }
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showBackTitleNew(onClickListener, str);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
        layoutParams.height = -2;
        titleBarView.setLayoutParams(layoutParams);
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
    }

    protected void setCloseListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            ((TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"))).setCloseClickListener(onClickListener);
            view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn")).setOnClickListener(onClickListener);
        }
    }

    protected void setEditTextPadding(EditText editText) {
        int dimensionPixelSize = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50"));
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), dimensionPixelSize, editText.getPaddingBottom());
    }

    public void setSubtitleHint(String str) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
        if (textView != null) {
            int i = 8;
            if (!str.isEmpty()) {
                i = 0;
            }
            textView.setVisibility(i);
            textView.setText(str);
        }
    }

    protected void setTitle(int i) {
        TitleBarView titleBarView = (TitleBarView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        if (titleBarView != null) {
            titleBarView.setBackNewTitleRes(i);
        }
    }

    protected void setupBackTitleView(View view) {
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view")).setVisibility(View.GONE);
        BackTitleView backTitleView = (BackTitleView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        backTitleView.setVisibility(View.VISIBLE);
        backTitleView.setAttrs(true);
        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View view) {
                InputFragment.this.mAc.onBackPressed();
            }
        };
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_layout_back")).setOnClickListener(backListener);
        View.OnClickListener closeListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (!InputFragment.this.closeWithCheckPayStatus()) {
                    InputFragment.this.mAc.finish();
                }
            }
        };
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn")).setOnClickListener(closeListener);
    }

    protected void setupNewTitleBar(View view, int i) {
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view")).setVisibility(View.GONE);
        NewTitleBarView newTitleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_title_bar_view_new"));
        newTitleBarView.setVisibility(View.VISIBLE);
        newTitleBarView.setBackButton(true, new View.OnClickListener() {
            public void onClick(View view) {
                InputFragment.this.back();
            }
        });
        newTitleBarView.setCloseClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!InputFragment.this.closeWithCheckPayStatus()) {
                    InputFragment.this.mAc.finish();
                }
            }
        });
        if (i != -1) {
            newTitleBarView.setTitle(true, getString(i));
        }
    }

    protected void setEditTextPaddingWithCaptcha(EditText editText) {
        int dimension = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), dimension, editText.getPaddingBottom());
    }

    public void setupTwoEditTexts(int i) {
        int newTheme;
        int height;
        int topMargin;
        int textSize;
        int textPadding;
        int buttonPaddingTop;
        Activity activityContext = getActivityContext();
        ViewStub viewStub = (ViewStub) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_two_edittext_stub"));
        View stubView = viewStub.inflate();
        if (this.theme == 3) {
            newTheme = 1;
        } else {
            newTheme = 0;
        }
        Resources resources = getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_margin_horizontal"));
        if (newTheme != 0) {
            stubView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        }
        if (newTheme != 0) {
            height = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_64"));
        } else {
            height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, this.theme == 0);
        }
        if (newTheme != 0) {
            topMargin = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_20"));
        } else {
            topMargin = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextSpacing, this.theme == 0);
        }
        if (newTheme != 0) {
            textSize = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20"));
        } else {
            textSize = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextTextSize, this.theme == 0);
        }
        if (newTheme != 0) {
            textPadding = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_24"));
        } else {
            textPadding = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextTextMargin, this.theme == 0);
        }
        View firstLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) firstLayout.getLayoutParams();
        layoutParams3.height = height;
        layoutParams3.topMargin = topMargin;
        firstLayout.setLayoutParams(layoutParams3);
        MuMuCaptchaButton firstSmsButton = (MuMuCaptchaButton) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        ViewGroup.LayoutParams layoutParams4 = firstSmsButton.getLayoutParams();
        layoutParams4.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, this.theme == 0);
        firstSmsButton.setLayoutParams(layoutParams4);
        float f = (float) textSize;
        firstSmsButton.setTextSize(0, f);
        EditText firstEditText = (EditText) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        ViewGroup.LayoutParams layoutParams5 = firstEditText.getLayoutParams();
        layoutParams5.height = height;
        firstEditText.setLayoutParams(layoutParams5);
        firstEditText.setPadding(textPadding, 0, 0, 0);
        firstEditText.setTextSize(0, f);
        View secondLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) secondLayout.getLayoutParams();
        layoutParams6.height = height;
        layoutParams6.topMargin = topMargin;
        secondLayout.setLayoutParams(layoutParams6);
        MuMuCaptchaButton secondSmsButton = (MuMuCaptchaButton) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        ViewGroup.LayoutParams layoutParams7 = secondSmsButton.getLayoutParams();
        layoutParams7.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, this.theme == 0);
        secondSmsButton.setLayoutParams(layoutParams7);
        secondSmsButton.setTextSize(0, f);
        EditText secondEditText = (EditText) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        ViewGroup.LayoutParams layoutParams8 = secondEditText.getLayoutParams();
        layoutParams8.height = height;
        secondEditText.setLayoutParams(layoutParams8);
        secondEditText.setPadding(textPadding, 0, (int) this.mAc.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50")), 0);
        secondEditText.setTextSize(0, f);
        View buttonLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));
        if (newTheme != 0) {
            buttonPaddingTop = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_40"));
        } else {
            buttonPaddingTop = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputButtonMargin, false);
        }
        buttonLayout.setPadding(0, buttonPaddingTop, 0, 0);
        MuMuLoadingButton loadingButton = (MuMuLoadingButton) buttonLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        ViewGroup.LayoutParams layoutParams9 = loadingButton.getLayoutParams();
        layoutParams9.height = height;
        loadingButton.setLayoutParams(layoutParams9);
        if (newTheme != 0) {
            loadingButton.setTextSize(0, (float) resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_24")));
        }
        if (i != 0) {
            if (i == 1) {
                firstSmsButton.setVisibility(View.VISIBLE);
                secondSmsButton.setVisibility(View.GONE);
                setEditTextPaddingWithCaptcha(firstEditText);
                setEditTextPadding(secondEditText);
            } else if (i == 2) {
                firstSmsButton.setVisibility(View.GONE);
                secondSmsButton.setVisibility(View.VISIBLE);
                setEditTextPadding(firstEditText);
                setEditTextPaddingWithCaptcha(secondEditText);
            }
        } else {
            firstSmsButton.setVisibility(View.GONE);
            secondSmsButton.setVisibility(View.GONE);
            setEditTextPadding(firstEditText);
            setEditTextPadding(secondEditText);
        }
        if (newTheme != 0) {
            TextView hintView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
            ViewGroup.LayoutParams layoutParams10 = hintView.getLayoutParams();
            if (layoutParams10 instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) layoutParams10;
                layoutParams11.topMargin = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_40"));
                hintView.setLayoutParams(layoutParams11);
            }
            hintView.setTextSize(0, (float) resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20")));
        }
    }

    protected void setupSignInTitle(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showLogoTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_sign_in_or_sign_up")));
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
    }

    public void setSubtitle(int i) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        if (textView != null) {
            ButtonStyler.style(textView);
            textView.setText(i);
        }
    }

    public void setSubtitleHintRes(int i) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
        if (textView != null) {
            if (i == -1) {
                textView.setVisibility(8);
                return;
            }
            textView.setVisibility(0);
            textView.setText(i);
        }
    }

    public void hideSubtitle() {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void disableEditText() {
        int newTheme;
        int height;
        int textSize;
        Activity activityContext = getActivityContext();
        setupTwoEditTexts(0);
        if (this.theme == 3) {
            newTheme = 1;
        } else {
            newTheme = 0;
        }
        if (newTheme != 0) {
            height = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_64"));
        } else {
            height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, this.theme == 0);
        }
        if (newTheme != 0) {
            textSize = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20"));
        } else {
            textSize = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextTextSize, this.theme == 0);
        }
        View editTextLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        EditText editText = (EditText) editTextLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        ViewGroup.LayoutParams layoutParams2 = editText.getLayoutParams();
        layoutParams2.height = height;
        editText.setLayoutParams(layoutParams2);
        editText.setTextSize(0, (float) textSize);
        editText.setFocusable(false);
        editText.setPadding(0, editText.getPaddingTop(), 0, editText.getPaddingBottom());
        editText.setBackgroundColor(0);
    }

    public void resizeEditTexts() {
        int height;
        int textSize;
        Activity activityContext = getActivityContext();
        int currentTheme = this.theme;
        int newTheme = currentTheme == 3 ? 1 : 0;
        if (currentTheme == 3) {
            height = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_64"));
        } else {
            height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, currentTheme == 0);
        }
        if (newTheme != 0) {
            textSize = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20"));
        } else {
            textSize = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextTextSize, this.theme == 0);
        }
        MuMuEditTextLayout firstLayout = (MuMuEditTextLayout) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        if (firstLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams2 = firstLayout.getLayoutParams();
        layoutParams2.height = height;
        firstLayout.setLayoutParams(layoutParams2);
        EditText firstEditText = (EditText) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (firstEditText == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams3 = firstEditText.getLayoutParams();
        layoutParams3.height = height;
        firstEditText.setLayoutParams(layoutParams3);
        float f = (float) textSize;
        firstEditText.setTextSize(0, f);
        MuMuCaptchaButton firstSmsButton = (MuMuCaptchaButton) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (firstSmsButton == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams4 = firstSmsButton.getLayoutParams();
        layoutParams4.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, false);
        firstSmsButton.setLayoutParams(layoutParams4);
        firstSmsButton.setTextSize(0, f);
        MuMuEditTextLayout secondLayout = (MuMuEditTextLayout) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        if (secondLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams5 = secondLayout.getLayoutParams();
        layoutParams5.height = height;
        secondLayout.setLayoutParams(layoutParams5);
        EditText secondEditText = (EditText) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (secondEditText == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams6 = secondEditText.getLayoutParams();
        layoutParams6.height = height;
        secondEditText.setLayoutParams(layoutParams6);
        secondEditText.setTextSize(0, f);
        MuMuCaptchaButton secondSmsButton = (MuMuCaptchaButton) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (secondSmsButton == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams7 = secondSmsButton.getLayoutParams();
        layoutParams7.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, false);
        secondSmsButton.setLayoutParams(layoutParams7);
        secondSmsButton.setTextSize(0, f);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View createView = createView(layoutInflater, viewGroup);
        this.rootView = createView;
        return createView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InputPresenter inputPresenter = this.presenter;
        if (inputPresenter != null) {
            inputPresenter.cancel();
        }
    }
}
