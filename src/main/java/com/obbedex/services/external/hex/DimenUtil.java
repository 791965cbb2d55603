/*
 * Gathers static UI helpers for an SDK's views. It maps symbolic dimension keys to "_large" or
 * "_small" dimen resources found by name through ResourceHelper, and applies those sizes to a
 * captcha input row. Other helpers build rounded gradient backgrounds, resize views and set their
 * visibility, debounce clicks, forward text edits, hide the soft keyboard, find the Activity
 * behind a Context and read the screen size. Most helpers do nothing, or return null, 0 or -1,
 * when given a null view or context, and they log failures through Logger2 instead of throwing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

/**
 * 调整布局和控件
 */
public class DimenUtil {
    /**
     * The keys accepted by getDimensionByKey; callers should pass these fields, since a key is
     * matched with equals against them.
     */
    public static String titleBackText = "mumu_sdk_title_back_text";
    public static String titleBackTextToIcon = "mumu_sdk_title_back_text_to_icon";

    public static String subtitleTextSize = "mumu_sdk_subtitle_text_size";
    public static String subtitleMarginBottom = "mumu_sdk_subtitle_margin_bottom";

    public static String inputEdittextHeight = "mumu_sdk_input_edittext_height";
    public static String inputEdittextTextSize = "mumu_sdk_input_edittext_text_size";
    public static String inputEdittextTextMargin = "mumu_sdk_input_edittext_text_margin";
    public static String inputEdittextRightButtonWidth = "mumu_sdk_input_edittext_right_button_width";
    public static String inputEdittextSpacing = "mumu_sdk_input_edittext_spacing";
    public static String inputSmsBtnWidth = "mumu_sdk_input_sms_btn_width";
    public static String inputButtonMargin = "mumu_sdk_input_button_margin";
    public static String inputBindStatusPaddingVertical = "mumu_sdk_input_bind_status_padding_vertical";
    public static String inputBindStatusPaddingHorizontal = "mumu_sdk_input_bind_status_padding_horizontal";

    /**
     * Looks up the "_large" or "_small" dimen named for the key and returns it in pixels, with the
     * float value truncated by the int cast (12.7 becomes 12). It returns -1 for an unknown key,
     * and key must not be null.
     */
    public static int getDimensionByKey(Context context, String key, boolean isLargeSize) {
        int id = -1;
        // Each key has both a large and a small dimen; adding a key means adding a branch in both
        // halves.
        if (isLargeSize) {
            if (key.equals(titleBackText)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_title_back_text_large");
            } else if (key.equals(titleBackTextToIcon)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_title_back_text_to_icon_large");
            } else if (key.equals(subtitleTextSize)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_text_large");
            } else if (key.equals(subtitleMarginBottom)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_margin_bottom_large");
            } else if (key.equals(inputEdittextHeight)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_height_large");
            } else if (key.equals(inputEdittextTextSize)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_text_size_large");
            } else if (key.equals(inputEdittextTextMargin)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_text_margin_large");
            } else if (key.equals(inputEdittextRightButtonWidth)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_right_button_width_large");
            } else if (key.equals(inputEdittextSpacing)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_spacing_large");
            } else if (key.equals(inputSmsBtnWidth)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_sms_btn_width_large");
            } else if (key.equals(inputButtonMargin)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_button_margin_large");
            } else if (key.equals(inputBindStatusPaddingVertical)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_bind_status_padding_vertical_large");
            } else if (key.equals(inputBindStatusPaddingHorizontal)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_large");
            }
        } else {
            if (key.equals(titleBackText)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_title_back_text_small");
            } else if (key.equals(titleBackTextToIcon)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_title_back_text_to_icon_small");
            } else if (key.equals(subtitleTextSize)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_text_small");
            } else if (key.equals(subtitleMarginBottom)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_subtitle_margin_bottom_small");
            } else if (key.equals(inputEdittextHeight)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_height_small");
            } else if (key.equals(inputEdittextTextSize)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_text_size_small");
            } else if (key.equals(inputEdittextTextMargin)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_text_margin_small");
            } else if (key.equals(inputEdittextRightButtonWidth)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_right_button_width_small");
            } else if (key.equals(inputEdittextSpacing)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_edittext_spacing_small");
            } else if (key.equals(inputSmsBtnWidth)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_sms_btn_width_small");
            } else if (key.equals(inputButtonMargin)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_button_margin_small");
            } else if (key.equals(inputBindStatusPaddingVertical)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_bind_status_padding_vertical_small");
            } else if (key.equals(inputBindStatusPaddingHorizontal)) {
                id = ResourceHelper.getResId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_small");
            }
        }
        // A result of -1 from this method means no mapping and is never a pixel value, so callers
        // that size views with it should check for -1 first.
        return id == -1 ? -1 : (int) context.getResources().getDimension(id);
    }


    /**
     * Walks down through ContextWrapper base contexts until it reaches an Activity; it returns
     * null for a null context, a null base, or a chain that ends in a non-wrapper such as the
     * application context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context context1 = ((ContextWrapper) context).getBaseContext();
            if (context1 == null) {
                return null;
            }
            return getActivity(context1);
        }
        return null;
    }

    /**
     * Builds a rectangle with all four corners rounded by radius; setCornerRadii takes an x,y pair
     * for each corner, so the array holds eight values. colorNormal and colorPress are color
     * resource ids, and -1 in either one means no gradient.
     */
    public static GradientDrawable createGradientDrawable(Resources mResources, int colorNormal, int colorPress, float radius) {

        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // Only when both ids are given does it draw a left-to-right gradient from normal to
            // press color; otherwise colorNormal alone is used as a solid fill.
            if (colorNormal != -1 && colorPress != -1) {
                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                gradientDrawable.setColors(new int[]{mResources.getColor(colorNormal), mResources.getColor(colorPress)});
            } else {
                gradientDrawable.setColor(mResources.getColor(colorNormal));
            }

            // 设置四个角的半径
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            return gradientDrawable;
        } catch (Exception e) {
            // Any failure, such as an unknown color id, gives a plain empty drawable rather than
            // an exception.
            return new GradientDrawable();
        }
    }

    /**
     * Returns the view's own LayoutParams after resizing it, or null when the view is null or has
     * no params yet (for example, before it is added to a parent), in which case nothing is
     * changed.
     */
    public static ViewGroup.LayoutParams setViewSize(View view, int width, int height) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
        return layoutParams;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        // The visibility is written only when it differs, which avoids needless layout passes.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public interface ThrottledClickListener {
        void onClick2();

        long getThrottleInterval();
    }

    /**
     * Wraps the listener so that a click arriving less than 400 ms after the last accepted click
     * is dropped. For example, clicks at 1000, 1300 and 1500 ms run at 1000 and 1500 only, because
     * 1300 is 300 ms after the last accepted click and 1500 is 500 ms after it.
     */
    public static void setOnThrottledClickListener(View mView, ThrottledClickListener listener) {
        mView.setOnClickListener(new View.OnClickListener() {
            // Each wrapped view keeps its own timestamp, so separate views are throttled
            // independently.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long nowClickTime = SystemClock.elapsedRealtime();
                long throttleInterval = listener.getThrottleInterval();
                if (throttleInterval != 0 && (nowClickTime - throttleInterval) < 400) {
                    return;
                }
                if (0 != lastClickTime && (nowClickTime - lastClickTime) < 400) {
                    return;
                }
                // The time is recorded only for accepted clicks, so dropped clicks do not lengthen
                // the quiet period.
                lastClickTime = nowClickTime;
                listener.onClick2();
            }
        });
    }

    public interface Action2 {
        void execute();
    }

    /**
     * Attaches a throttled click that runs action if it is non-null.
     */
    public static void setOnClickAction(View mView, final Action2 action) {
        setOnThrottledClickListener(mView, new ThrottledClickListener() {
            @Override
            public void onClick2() {
                if (null != action) {
                    action.execute();
                }
            }

            @Override
            public long getThrottleInterval() {
                // An interval of 0 turns off the interval check, leaving only the 400 ms debounce.
                return 0;
            }
        });
    }

    public interface TextChangedListener {
        void onChanged();
    }

    /**
     * action runs on every onTextChanged call, including changes made by code; it must not be
     * null.
     */
    public static void addTextChangedAction(EditText editText, final TextChangedListener action) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // It runs while the text is changing, before afterTextChanged, so the action sees
                // the new text.
                action.onChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Asks the input method to hide the keyboard for the view's window; any failure, such as a
     * missing service, is logged and ignored.
     */
    public static void hideKeyboard(TextView mTextView) {
        if (mTextView == null) {
            return;
        }

        try {
            Context mContext = mTextView.getContext();
            if (mContext == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);

        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Sizes a captcha row: the row and its edit text get the small input height, and the edit text
     * gets the small text size and hint. Its right padding depends on isLargeSize, which keeps
     * text clear of the SMS button, and the SMS button gets the small width. The row must already
     * have LayoutParams.
     */
    public static void applyCaptchaLayout(MuMuEditTextLayout mCaptchaLayout, Context mContext, boolean isLargeSize) {
        ViewGroup.LayoutParams layoutParams = mCaptchaLayout.getLayoutParams();
        layoutParams.height = DimenUtil.getDimensionByKey(mContext, DimenUtil.inputEdittextHeight, false);
        mCaptchaLayout.setLayoutParams(layoutParams);

        EditText mEditText = mCaptchaLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (mEditText != null) {
            ViewGroup.LayoutParams editLayoutParams = mEditText.getLayoutParams();
            editLayoutParams.height = DimenUtil.getDimensionByKey(mContext, DimenUtil.inputEdittextHeight, false);
            mEditText.setLayoutParams(editLayoutParams);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DimenUtil.getDimensionByKey(mContext, DimenUtil.inputEdittextTextSize, false));
            mEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
            // The large variant uses the dedicated captcha padding dimen, and the small variant
            // uses a fixed dimen.
            int padding = isLargeSize ? (int) mContext.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha")) : (int) mContext.getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50"));
            mEditText.setPadding(mEditText.getPaddingLeft(), mEditText.getPaddingTop(), padding, mEditText.getPaddingBottom());
        }

        MuMuCaptchaButton mSmsBtn = mCaptchaLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (mSmsBtn != null) {
            ViewGroup.LayoutParams btnLayoutParams = mSmsBtn.getLayoutParams();
            btnLayoutParams.width = DimenUtil.getDimensionByKey(mContext, DimenUtil.inputSmsBtnWidth, false);
            mSmsBtn.setLayoutParams(btnLayoutParams);
            mSmsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DimenUtil.getDimensionByKey(mContext, DimenUtil.inputEdittextTextSize, false));
        }
    }

    /**
     * Reads only the window's FLAG_FULLSCREEN flag; immersive or system UI visibility modes are
     * not considered.
     */
    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    /**
     * Returns the height in pixels from the context's resource display metrics, falling back to
     * the default display's metrics when that height is 0. It returns 0 for a null context, null
     * resources, or any exception.
     */
    public static int getScreenHeight(Context mContext) {
        if (mContext == null) {
            return 0;
        }

        int res = 0;
        try {
            Resources resources = mContext.getResources();
            if (resources == null) {
                return res;
            }
            DisplayMetrics dm = resources.getDisplayMetrics();
            res = dm.heightPixels;

            // A positive height from resources is trusted as final, so the WindowManager path runs
            // only for a zero or negative value.
            if (res > 0) {
                return res;
            }

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm2 = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm2);
                res = dm2.heightPixels;
            }
        } catch (Exception e) {
            Logger2.logException(e);
            return 0;
        }

        return res;
    }

    /**
     * Clears focus before hiding the keyboard, so the field does not grab the keyboard again;
     * exceptions are logged.
     */
    public static void clearFocusAndHideKeyboard(TextView mTextView) {
        if (mTextView != null) {
            try {
                mTextView.clearFocus();

                DimenUtil.hideKeyboard(mTextView);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * Works like getScreenHeight but uses widthPixels, with the same fallback order and the same
     * zero results.
     */
    public static int getScreenWidth(Context mContext) {
        if (mContext == null) {
            return 0;
        }

        int res = 0;
        try {
            Resources resources = mContext.getResources();
            if (resources == null) {
                return res;
            }
            DisplayMetrics dm = resources.getDisplayMetrics();
            res = dm.widthPixels;

            if (res > 0) {
                return res;
            }

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm2 = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm2);
                res = dm2.widthPixels;
            }
        } catch (Exception e) {
            Logger2.logException(e);
            return 0;
        }

        return res;
    }
}
