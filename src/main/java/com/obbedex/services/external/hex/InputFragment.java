/*
 * Builds an input screen whose title bar and field sizing depend on an integer theme taken from
 * the fragment arguments. onCreateView calls createView, which inflates the layout, picks one
 * title-bar setup by theme and stores the result in rootView. Every public setter looks views up
 * through rootView, so none may run before onCreateView. setupTwoEditTexts inflates a stub holding
 * two input rows and sizes them: theme 3 uses fixed dimension resources and the other themes use
 * DimenUtil values. disableEditText and resizeEditTexts reapply the same size rules, and
 * onDestroyView cancels the presenter when one is set.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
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
    /**
     * Assigned in onCreateView and never cleared, so after onDestroyView it still points at the
     * old view until the next onCreateView replaces it.
     */
    protected View rootView;
    /**
     * 1 selects the sign-in title, 2 the back title bar and 3 the new title bar with fixed sizes;
     * any other value gets the plain back title view, and 0 also passes true to the DimenUtil
     * lookups.
     */
    protected int theme = 0;

    /**
     * Only read in onDestroyView, where it is cancelled if non-null.
     */
    private InputPresenter presenter;


    /**
     * The layout id is resolved by name at runtime through ResourceHelper; subclasses can override
     * this to inflate a different layout with the same title logic.
     */
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return inflateView(layoutInflater, viewGroup, ResourceHelper.getResId("layout", "mumu_sdk_input"));
    }

    /**
     * The theme is read before the title setup because the branch below depends on it. Without
     * arguments the theme keeps its current value and no title is used; for example theme 2 with
     * center_title_id X ends in setupBackTitleBar(view, X).
     */
    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup, int layoutResId) {
        int centerTitleId;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt without a default yields 0 when the key is absent, which selects the back
            // title view.
            this.theme = arguments.getInt("theme");
        }
        View view = layoutInflater.inflate(layoutResId, viewGroup, false);
        if (arguments != null) {
            // -1 is the "no title" sentinel, and setTitleBar and setupNewTitleBar skip getString
            // for it.
            centerTitleId = arguments.getInt("center_title_id", -1);
        } else {
            centerTitleId = -1;
        }
        int currentTheme = this.theme;
        // Every branch returns the same inflated view; only the title-bar setup differs.
        if (currentTheme != 1) {
            if (!(currentTheme == 2 || currentTheme == 3)) {
                setupBackTitleView(view);
                return view;
            } else if (this.theme == 3) {
                setupNewTitleBar(view, centerTitleId);
                return view;
            } else {
                setupBackTitleBar(view, centerTitleId);
                return view;
            }
        } else {
            setupSignInTitle(view);
            return view;
        }
    }

    /**
     * Close first asks closeWithCheckPayStatus and finishes the activity only when that returns
     * false, letting the pay-status check take over the close.
     */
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

    /**
     * Unlike setupBackTitleView, the back button here calls back() instead of the activity's
     * onBackPressed.
     */
    protected void setupBackTitleBar(View view, int titleResId) {
        setTitleBar(view, titleResId, new View.OnClickListener() {
            public void onClick(View view) {
                InputFragment.this.back();
            }
        });
    }

    /**
     * With theme 3 only the new title bar is configured and the method returns. Otherwise the
     * feedback title bar is shown, given wrap_content height, and the old title bar is hidden, so
     * exactly one of them is visible.
     */
    protected void setTitleBar(View view, int titleResId, View.OnClickListener onClickListener) {
        String title = "";
        if (titleResId != -1) {
            title = getString(titleResId);
        }
        if (this.theme == 3) {
            NewTitleBarView newTitleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_title_bar_view_new"));
            newTitleBarView.setBackButton(true, onClickListener);
            newTitleBarView.setTitle(true, title);
            return;
        }
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showBackTitleNew(onClickListener, title);
        // The cast requires the title bar's parent in the layout to be a FrameLayout; any other
        // parent type throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBarView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleBarView.setLayoutParams(layoutParams);
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
    }

    /**
     * The same listener goes on both the feedback title bar and the old title bar's close button,
     * so close works whichever bar is visible. A null view is ignored, but both bars must exist in
     * it.
     */
    protected void setCloseListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            ((TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"))).setCloseClickListener(onClickListener);
            view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn")).setOnClickListener(onClickListener);
        }
    }

    /**
     * Only the right padding changes, to the mumu_sdk_dp_50 dimension rounded by
     * getDimensionPixelSize; left, top and bottom keep their current values.
     */
    protected void setEditTextPadding(EditText editText) {
        int rightPadding = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50"));
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), rightPadding, editText.getPaddingBottom());
    }

    /**
     * An empty hint hides the view, and the text is still set. A null hint throws at isEmpty, and
     * nothing happens if the layout has no hint view.
     */
    public void setSubtitleHint(String hint) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
        if (textView != null) {
            int visibility = View.GONE;
            if (!hint.isEmpty()) {
                visibility = View.VISIBLE;
            }
            textView.setVisibility(visibility);
            textView.setText(hint);
        }
    }

    /**
     * Only the feedback title bar is updated, so with theme 3, which shows the new title bar, the
     * visible title does not change.
     */
    protected void setTitle(int titleResId) {
        TitleBarView titleBarView = (TitleBarView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        if (titleBarView != null) {
            titleBarView.setBackNewTitleRes(titleResId);
        }
    }

    /**
     * Hides the feedback bar and shows the back title view. Back goes through the activity's
     * onBackPressed, and close uses the same pay-status check as the other setups.
     */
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

    /**
     * Both older bars are hidden so only the new one shows. With titleResId -1 the title is left
     * as the layout defines it.
     */
    protected void setupNewTitleBar(View view, int titleResId) {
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
        if (titleResId != -1) {
            newTitleBarView.setTitle(true, getString(titleResId));
        }
    }

    /**
     * getDimension is truncated to int here rather than rounded. It is applied to whichever row
     * shows its SMS button, giving that field a different right inset than the plain rows.
     */
    protected void setEditTextPaddingWithCaptcha(EditText editText) {
        int rightPadding = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), rightPadding, editText.getPaddingBottom());
    }

    /**
     * smsButtonPosition 0 hides both SMS buttons, 1 shows only the first row's and 2 only the
     * second row's. Other values leave visibility as the layout has it and keep the paddings set
     * earlier. After the stub inflates it leaves the hierarchy, so a second call finds no stub and
     * throws; disableEditText already calls this once.
     */
    public void setupTwoEditTexts(int smsButtonPosition) {
        int newTheme;
        int height;
        int topMargin;
        int textSize;
        int textPadding;
        int buttonPaddingTop;
        Activity activityContext = getActivityContext();
        ViewStub viewStub = (ViewStub) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_two_edittext_stub"));
        View stubView = viewStub.inflate();
        // newTheme is a flag: 1 only for theme 3, selecting the fixed dimension resources below.
        if (this.theme == 3) {
            newTheme = 1;
        } else {
            newTheme = 0;
        }
        Resources resources = getResources();
        int horizontalPadding = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_margin_horizontal"));
        // Only theme 3 gets horizontal padding around the inflated rows.
        if (newTheme != 0) {
            stubView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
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
        // Both rows use the same child ids, so each lookup is scoped to its row layout to reach
        // that row's own button and field. The cast requires the rows to sit in a LinearLayout.
        View firstLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        LinearLayout.LayoutParams firstLayoutParams = (LinearLayout.LayoutParams) firstLayout.getLayoutParams();
        firstLayoutParams.height = height;
        firstLayoutParams.topMargin = topMargin;
        firstLayout.setLayoutParams(firstLayoutParams);
        MuMuCaptchaButton firstSmsButton = (MuMuCaptchaButton) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        ViewGroup.LayoutParams firstSmsButtonParams = firstSmsButton.getLayoutParams();
        firstSmsButtonParams.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, this.theme == 0);
        firstSmsButton.setLayoutParams(firstSmsButtonParams);
        float textSizePx = (float) textSize;
        firstSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        EditText firstEditText = (EditText) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        ViewGroup.LayoutParams firstEditTextParams = firstEditText.getLayoutParams();
        firstEditTextParams.height = height;
        firstEditText.setLayoutParams(firstEditTextParams);
        // The right padding is zero for now and is replaced by the SMS-position branch below
        // whenever that branch runs.
        firstEditText.setPadding(textPadding, 0, 0, 0);
        firstEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        View secondLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        LinearLayout.LayoutParams secondLayoutParams = (LinearLayout.LayoutParams) secondLayout.getLayoutParams();
        secondLayoutParams.height = height;
        secondLayoutParams.topMargin = topMargin;
        secondLayout.setLayoutParams(secondLayoutParams);
        MuMuCaptchaButton secondSmsButton = (MuMuCaptchaButton) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        ViewGroup.LayoutParams secondSmsButtonParams = secondSmsButton.getLayoutParams();
        secondSmsButtonParams.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, this.theme == 0);
        secondSmsButton.setLayoutParams(secondSmsButtonParams);
        secondSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        EditText secondEditText = (EditText) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        ViewGroup.LayoutParams secondEditTextParams = secondEditText.getLayoutParams();
        secondEditTextParams.height = height;
        secondEditText.setLayoutParams(secondEditTextParams);
        // The second row starts with the mumu_sdk_dp_50 right inset, read through the activity's
        // resources and truncated to int.
        secondEditText.setPadding(textPadding, 0, (int) this.mAc.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50")), 0);
        secondEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        View buttonLayout = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));
        if (newTheme != 0) {
            buttonPaddingTop = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_40"));
        } else {
            // This lookup always passes false, unlike the other DimenUtil calls, which pass theme
            // == 0.
            buttonPaddingTop = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputButtonMargin, false);
        }
        buttonLayout.setPadding(0, buttonPaddingTop, 0, 0);
        MuMuLoadingButton loadingButton = (MuMuLoadingButton) buttonLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        ViewGroup.LayoutParams loadingButtonParams = loadingButton.getLayoutParams();
        loadingButtonParams.height = height;
        loadingButton.setLayoutParams(loadingButtonParams);
        // Only theme 3 overrides the loading button's text size; other themes keep the layout's
        // size.
        if (newTheme != 0) {
            loadingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_24")));
        }
        // Each case sets button visibility and the matching paddings together: the row with a
        // visible SMS button gets the captcha padding and the other gets the plain padding.
        if (smsButtonPosition != 0) {
            if (smsButtonPosition == 1) {
                firstSmsButton.setVisibility(View.VISIBLE);
                secondSmsButton.setVisibility(View.GONE);
                setEditTextPaddingWithCaptcha(firstEditText);
                setEditTextPadding(secondEditText);
            } else if (smsButtonPosition == 2) {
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
        // Theme 3 also restyles the subtitle hint. The top margin is set only when the hint sits
        // in a LinearLayout, but the text size is set either way.
        if (newTheme != 0) {
            TextView hintView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
            ViewGroup.LayoutParams hintParams = hintView.getLayoutParams();
            if (hintParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams hintLinearParams = (LinearLayout.LayoutParams) hintParams;
                hintLinearParams.topMargin = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_40"));
                hintView.setLayoutParams(hintLinearParams);
            }
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_sp_20")));
        }
    }

    /**
     * Shows a logo title with the sign-in string on the feedback bar and hides the old title bar.
     */
    protected void setupSignInTitle(View view) {
        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.showLogoTitle(getString(ResourceHelper.getResId("string", "mumu_sdk_sign_in_or_sign_up")));
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
    }

    /**
     * Styled with ButtonStyler before the text is set; nothing happens if the layout has no
     * subtitle view.
     */
    public void setSubtitle(int subtitleResId) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        if (textView != null) {
            ButtonStyler.style(textView);
            textView.setText(subtitleResId);
        }
    }

    /**
     * -1 is the sentinel that hides the hint; any other id shows it with that string.
     */
    public void setSubtitleHintRes(int hintResId) {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
        if (textView != null) {
            if (hintResId == -1) {
                textView.setVisibility(View.GONE);
                return;
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(hintResId);
        }
    }

    public void hideSubtitle() {
        TextView textView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle"));
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out both rows with no SMS buttons via setupTwoEditTexts(0), then makes the first row's
     * field a non-focusable, transparent display. The stub is consumed, so setupTwoEditTexts
     * cannot follow this.
     */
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
        ViewGroup.LayoutParams editTextParams = editText.getLayoutParams();
        editTextParams.height = height;
        editText.setLayoutParams(editTextParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        editText.setFocusable(false);
        // Zero left and right padding overrides both the text padding and the dp_50 right inset
        // set by setupTwoEditTexts.
        editText.setPadding(0, editText.getPaddingTop(), 0, editText.getPaddingBottom());
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Reapplies height and text size to both rows without touching margins or paddings. It returns
     * at the first missing view, so the views after it keep their old sizes. The SMS button width
     * always passes false here, unlike setupTwoEditTexts.
     */
    public void resizeEditTexts() {
        int height;
        int textSize;
        Activity activityContext = getActivityContext();
        int currentTheme = this.theme;
        // Height tests currentTheme == 3 directly; this is the same condition as newTheme, so both
        // sizes come from the same source.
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
        ViewGroup.LayoutParams firstLayoutParams = firstLayout.getLayoutParams();
        firstLayoutParams.height = height;
        firstLayout.setLayoutParams(firstLayoutParams);
        EditText firstEditText = (EditText) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (firstEditText == null) {
            return;
        }
        ViewGroup.LayoutParams firstEditTextParams = firstEditText.getLayoutParams();
        firstEditTextParams.height = height;
        firstEditText.setLayoutParams(firstEditTextParams);
        float textSizePx = (float) textSize;
        firstEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        MuMuCaptchaButton firstSmsButton = (MuMuCaptchaButton) firstLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (firstSmsButton == null) {
            return;
        }
        ViewGroup.LayoutParams firstSmsButtonParams = firstSmsButton.getLayoutParams();
        firstSmsButtonParams.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, false);
        firstSmsButton.setLayoutParams(firstSmsButtonParams);
        firstSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        MuMuEditTextLayout secondLayout = (MuMuEditTextLayout) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        if (secondLayout == null) {
            return;
        }
        ViewGroup.LayoutParams secondLayoutParams = secondLayout.getLayoutParams();
        secondLayoutParams.height = height;
        secondLayout.setLayoutParams(secondLayoutParams);
        EditText secondEditText = (EditText) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (secondEditText == null) {
            return;
        }
        ViewGroup.LayoutParams secondEditTextParams = secondEditText.getLayoutParams();
        secondEditTextParams.height = height;
        secondEditText.setLayoutParams(secondEditTextParams);
        secondEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        MuMuCaptchaButton secondSmsButton = (MuMuCaptchaButton) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (secondSmsButton == null) {
            return;
        }
        ViewGroup.LayoutParams secondSmsButtonParams = secondSmsButton.getLayoutParams();
        secondSmsButtonParams.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, false);
        secondSmsButton.setLayoutParams(secondSmsButtonParams);
        secondSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    /**
     * rootView must be set here because every later lookup in the setters goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = createView(layoutInflater, viewGroup);
        this.rootView = view;
        return view;
    }

    /**
     * super runs first, then any presenter is cancelled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InputPresenter inputPresenter = this.presenter;
        if (inputPresenter != null) {
            inputPresenter.cancel();
        }
    }
}
