/*
 * Builds a non-cancelable confirmation dialog with a title line, an optional clickable link line,
 * a close button and up to two buttons, all sized in dp at runtime. Each optional part is shown
 * only when its callback is given. Every way of closing goes through dismiss, which passes the
 * confirmed flag to the dismiss callback. onCreate sets up the window before inflating the layout,
 * then finds views, applies sizes and wires clicks; onStart then fixes the window size.
 * createLoginTip builds the login privacy prompt on top of create, which shows the dialog at once.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class PrivacyTipDialog extends Dialog
{
    private View buttonLayout;
    private TextView button1;
    private TextView button2;
    private final CancelListener cancelCallback;
    private View closeButton;
    /**
     * Set to true only by the first button, just before its confirm callback runs, so the dismiss
     * that follows reports true. The close button and the second button leave it false.
     */
    private boolean confirmed;
    private final ConfirmListener confirmCallback;
    /**
     * String resource ids for the two buttons; -1 means keep the text from the layout.
     */
    private final int confirmTextRes;
    private final int cancelTextRes;
    private final DismissListener dismissCallback;
    private final CharSequence linkText;
    private final LinkClickListener linkCallback;
    private View subtitleLayout;
    private TextView subtitle;
    private TextView subtitleLink;
    private final CharSequence title;
    /**
     * Dialog width in dp; zero or less falls back to 344 in applyWindowSize.
     */
    private final int width;

    public interface CancelListener
    {
        void onCancel();
    }

    public interface ConfirmListener
    {
        void onConfirm();
    }

    public interface DismissListener
    {
        void onDismissed(boolean confirmed);
    }

    public interface LinkClickListener
    {
        void onLinkClick(View view);
    }

    public PrivacyTipDialog(Context context, int width, CharSequence title, final ConfirmListener confirmCallback, CancelListener cancelCallback, DismissListener dismissCallback, CharSequence linkText, LinkClickListener linkCallback, int confirmTextRes, int cancelTextRes)
    {
        super(context);
        this.confirmed = false;
        this.width = width;
        this.title = title;
        this.confirmCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
        this.dismissCallback = dismissCallback;
        this.linkText = linkText;
        this.linkCallback = linkCallback;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
    }

    /**
     * Returns the login protocol text from resources with a single "?" appended in white, or null
     * if the context is null or the lookup fails. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * inserted at either edge of the question mark does not take the colour.
     */
    private static SpannableStringBuilder buildSubtitle(Context context)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            String msg = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2"));
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ForegroundColorSpan spanQs = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            SpannableString ssQs = new SpannableString("?");
            ssQs.setSpan(spanQs, 0, ssQs.length(), 33);
            ssb.append(ssQs);
            return ssb;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Constructing the dialog does not inflate it; show() triggers onCreate and onStart. Returns
     * null when the context is null or showing throws, so callers must check the result.
     */
    public static PrivacyTipDialog create(Context context, int width, CharSequence title, ConfirmListener confirmCallback, CancelListener cancelCallback, DismissListener dismissCallback, CharSequence linkText, LinkClickListener linkCallback, int confirmTextRes, int cancelTextRes)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            PrivacyTipDialog dialog = new PrivacyTipDialog(context, width, title, confirmCallback, cancelCallback, dismissCallback, linkText, linkCallback, confirmTextRes, cancelTextRes);
            dialog.show();
            return dialog;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports event 11 with the page name for id 11, then shows the login privacy prompt 400dp
     * wide. It uses the protocol tip as the title and the built subtitle as the link text. The
     * second button stays visible because its cancel listener is non-null, even though it does
     * nothing. It keeps the layout's text because its resource is -1.
     */
    public static PrivacyTipDialog createLoginTip(Context context, final AgreementCallback agreement, final ConfirmListener confirm)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            EventReporter.report(11, LoginFragment.getPageNameById(11));
            DisplayUtils.init(context);
            String title = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1_tip"));
            SpannableStringBuilder subtitleContent = buildSubtitle(context);
            // The wrapped confirm runs the caller's confirm first, then marks the agreement as
            // accepted; either of them may be null.
            return create(context, 400, title, new ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    if (confirm != null)
                    {
                        confirm.onConfirm();
                    }
                    if (agreement != null)
                    {
                        agreement.onAgreed(true);
                    }
                }
            }, new CancelListener()
            {
                @Override
                public void onCancel()
                {
                }
            }, new DismissListener()
            {
                @Override
                public void onDismissed(boolean confirmed)
                {
                    // Picks one of two fixed action labels, one for confirm and one for any other
                    // close, and sends it with the page name for id 11.
                    String action;
                    if (confirmed)
                    {
                        action = "隐私协议二次确认弹窗-同意并继续";
                    }
                    else
                    {
                        action = "隐私协议二次确认弹窗-取消";
                    }
                    LegacySdkApi.updateCredentials(action, LoginFragment.getPageNameById(11));
                }
            }, subtitleContent, new LinkClickListener()
            {
                // Opens the user agreement page from the clicked view's context. A failure is only
                // printed, and the dialog stays open.
                @Override
                public void onLinkClick(View v)
                {
                    try
                    {
                        H5LaunchHandler.launchH5Url(v.getContext(), HttpApi.getInstance().getUserAgreementUrl());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, ResourceHelper.getResId("string", "mumu_sdk_confirm_and_next"), -1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies fixed dp sizes, so DisplayUtils is first initialised with this context. For example,
     * the close button is a 40dp square with 11dp padding on every side, leaving 18dp for its
     * content. The subtitle block's top margin equals that same 40dp, so its text starts below the
     * close button.
     */
    private void layoutViews()
    {
        DisplayUtils.init(getContext());
        int margin16 = DisplayUtils.dp(8);
        int margin11 = DisplayUtils.dp(11);
        int dp = DisplayUtils.dp(16);
        int dp2 = DisplayUtils.dp(24);
        int buttonMarginBtm = DisplayUtils.dp(27);
        int btnHeight = DisplayUtils.dp(32);
        int closeWidth = DisplayUtils.dp(40);
        int btnWidth = DisplayUtils.dp(128);
        if (this.closeButton != null)
        {
            ViewGroup.LayoutParams lp = DimenUtil.setViewSize(this.closeButton, closeWidth, closeWidth);
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.topMargin = 0;
                mp.setMarginEnd(0);
                this.closeButton.setLayoutParams(lp);
            }
            this.closeButton.setPadding(margin11, margin11, margin11, margin11);
            final View view = this.closeButton;
            DimenUtil.setOnClickAction(view, new DimenUtil.Action2()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        PrivacyTipDialog.this.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (this.subtitleLayout != null)
        {
            ViewGroup.LayoutParams lp = this.subtitleLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
                marginParams.topMargin = closeWidth;
                marginParams.setMarginStart(dp);
                marginParams.setMarginEnd(dp);
                this.subtitleLayout.setLayoutParams(lp);
            }
        }
        if (this.subtitle != null)
        {
            this.subtitle.setMinHeight(dp2);
            DisplayUtils.setTextSizeSp(this.subtitle, 16);
        }
        if (this.subtitleLink != null)
        {
            this.subtitleLink.setMinHeight(dp2);
            DisplayUtils.setTextSizeSp(this.subtitleLink, 16);
        }
        if (this.buttonLayout != null)
        {
            ViewGroup.LayoutParams lp = this.buttonLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                ViewGroup.MarginLayoutParams parambs = (ViewGroup.MarginLayoutParams) lp;
                parambs.bottomMargin = buttonMarginBtm;
                this.buttonLayout.setLayoutParams(lp);
            }
        }
        // Both buttons are sized 128 by 32dp with 14sp text. The second also gets an 8dp start
        // margin so it sits apart from the first.
        DimenUtil.setViewSize(this.button1, btnWidth, btnHeight);
        DisplayUtils.setTextSizeSp(this.button1, 14);
        if (this.button2 != null)
        {
            ViewGroup.LayoutParams lp = DimenUtil.setViewSize(this.button2, btnWidth, btnHeight);
            if (lp instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams) lp).setMarginStart(margin16);
                this.button2.setLayoutParams(lp);
            }
            DisplayUtils.setTextSizeSp(this.button2, 14);
        }
    }

    /**
     * Must run after setupWindow, because the no-title feature has to be requested before
     * setContentView. Views are looked up by resource name, and each later block checks its view
     * for null before using it.
     */
    private void initViews()
    {
        // Holds View.VISIBLE (0) for the second button and is switched to View.GONE (8) only when
        // there is no cancel callback.
        int i = 0;
        setContentView(ResourceHelper.getResId("layout", "mumu_sdk_dialog_login_tip"));
        this.closeButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_close_btn"));
        this.subtitleLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle_layout"));
        this.subtitle = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle"));
        this.subtitleLink = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_subtitle_link"));
        this.buttonLayout = findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_btn_layout"));
        this.button1 = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_1"));
        this.button2 = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_button_2"));
        layoutViews();
        View view = this.closeButton;
        DimenUtil.setOnClickAction(view, new DimenUtil.Action2()
        {
            @Override
            public void execute()
            {
                try
                {
                    PrivacyTipDialog.this.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        if (this.subtitle != null)
        {
            this.subtitle.setText(this.title);
        }
        if (this.subtitleLink != null)
        {
            int i2;
            TextView textView = this.subtitleLink;
            // 0 is View.VISIBLE and 8 is View.GONE. The link line takes up space only when a link
            // callback exists, but its text is set either way.
            if (this.linkCallback != null)
            {
                i2 = 0;
            }
            else
            {
                i2 = 8;
            }
            DimenUtil.setViewVisibility(textView, i2);
            this.subtitleLink.setText(this.linkText);
            if (this.linkCallback != null)
            {
                view = this.subtitleLink;
                DimenUtil.setOnClickAction(view, new DimenUtil.Action2()
                {
                    @Override
                    public void execute()
                    {
                        PrivacyTipDialog.this.linkCallback.onLinkClick(PrivacyTipDialog.this.subtitleLink);
                    }
                });
            }
        }
        if (this.button1 != null)
        {
            int i2;
            View button1 = this.button1;
            // The first button appears only when there is a confirm callback; without one it is
            // GONE and gets no click action.
            if (this.confirmCallback != null)
            {
                i2 = 0;
            }
            else
            {
                i2 = 8;
            }
            DimenUtil.setViewVisibility(button1, i2);
            if (this.confirmTextRes != -1)
            {
                this.button1.setText(this.confirmTextRes);
            }
            if (this.confirmCallback != null)
            {
                DimenUtil.setOnClickAction(this.button1, new DimenUtil.Action2()
                {
                    @Override
                    public void execute()
                    {
                        // confirmed must be set before dismiss so that the dismiss callback sees
                        // true; onConfirm also runs before the dialog closes.
                        PrivacyTipDialog.this.confirmed = true;
                        PrivacyTipDialog.this.confirmCallback.onConfirm();
                        PrivacyTipDialog.this.dismiss();
                    }
                });
            }
        }
        if (this.button2 != null)
        {
            View button2 = this.button2;
            if (this.cancelCallback == null)
            {
                i = 8;
            }
            DimenUtil.setViewVisibility(button2, i);
            if (this.cancelTextRes != -1)
            {
                this.button2.setText(this.cancelTextRes);
            }
            if (this.cancelCallback != null)
            {
                DimenUtil.setOnClickAction(this.button2, new DimenUtil.Action2()
                {
                    @Override
                    public void execute()
                    {
                        // Runs the cancel callback, then dismisses with confirmed still false.
                        PrivacyTipDialog.this.cancelCallback.onCancel();
                        PrivacyTipDialog.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Runs from onStart, once the window exists. For example, width 400 gives a window of dp(400)
     * by dp(160), and width 0 becomes dp(344) by dp(160). The height is fixed at 160dp here.
     */
    private void applyWindowSize()
    {
        Window window = getWindow();
        if (window == null)
        {
            return;
        }
        try
        {
            int w = this.width;
            if (w <= 0)
            {
                w = 344;
            }
            window.setLayout(DisplayUtils.dp(w), DisplayUtils.dp(160));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupWindow()
    {
        // Because the dialog is not cancelable, the back key and touches outside do not close it;
        // only the buttons and the close button call dismiss.
        setCancelable(false);
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, which
        // is why onCreate calls this before initViews.
        requestWindowFeature(1);
        Window window = getWindow();
        if (window != null)
        {
            // Colour 0 is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Every closing path ends here. The callback receives the confirmed flag after the window has
     * already been dismissed.
     */
    public void dismiss()
    {
        super.dismiss();
        if (this.dismissCallback != null)
        {
            this.dismissCallback.onDismissed(this.confirmed);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // Enter and numpad Enter act as a click on the first button
            if (event.getKeyCode() == 66 || event.getKeyCode() == 160)
            {
                if (this.button1 != null)
                {
                    this.button1.performClick();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The key event is still passed to super, so normal key handling runs after the simulated
        // click.
        return super.dispatchKeyEvent(event);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupWindow();
        initViews();
    }

    /**
     * The window size is set here, after onCreate has inflated the content.
     */
    protected void onStart()
    {
        super.onStart();
        applyWindowSize();
    }
}
