/*
 * A two-tab title bar that inflates a layout holding a first and a second title with a divider
 * between them, plus back and close buttons. applyLayoutParams then sizes these views in code,
 * overriding the layout's dimensions. Construction runs inside initViewsSafely, so if setup
 * throws, the view fields stay null; direct uses of each view are guarded by null checks. Tapping
 * a title calls switchTo, which consults the optional guards from setTabGuards before
 * updateSelection marks one title selected and the other not. setTitleResources takes text and
 * icon resource ids for both tabs, with -1 meaning none.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;

public class TitleBarView2 extends RelativeLayout {
    /**
     * All of these stay null if initViews returns early or throws.
     */
    private View rootView = null;
    private View closeButton = null;
    private View titleLayout = null;
    private TextView firstTitle = null;
    private View titleSplit = null;
    private TextView secondTitle = null;
    private View backButton = null;

    /**
     * Optional vetoes for tab switching; when a guard is null, switching to that tab is always
     * allowed.
     */
    private FirstTabGuard firstTabGuard = null;
    private SecondTabGuard secondTabGuard = null;

    public TitleBarView2(Context context) {
        super(context);
        initViewsSafely();
    }

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewsSafely();
    }

    public TitleBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewsSafely();
    }

    /**
     * Any exception from inflation or setup is printed and swallowed, so an error here does not
     * propagate out of the constructor but may leave the bar empty.
     */
    private void initViewsSafely() {
        try {
            initViews(getContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(Context context) {
        if(context==null){
            return;
        }

        // With attachToRoot true, the layout's children are added to this bar and inflate returns
        // this bar. So rootView is this view, and the lookups below search its children.
        rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_title_bar_view_2"),
                this,
                true);

        if(rootView == null){
            return;
        }

        closeButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
        titleLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_layout"));
        firstTitle = (TextView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_first"));
        titleSplit = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_spilt"));
        secondTitle = (TextView)rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_second"));
        backButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn"));
        // Sizes are applied only after all lookups, because applyLayoutParams adjusts each of the
        // views found above.
        applyLayoutParams();
        if(firstTitle!=null) {
            // The first tab starts selected; switchTo or updateSelection change this later.
            firstTitle.setSelected(true);
        }
        // 设置点击事件
        if(firstTitle!=null) {
            // Title taps go through switchTo rather than updateSelection, so a guard can block the
            // change.
            DimenUtil.setOnClickAction(firstTitle, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    switchTo(true);
                }
            });
        }
        if(secondTitle!=null) {
            DimenUtil.setOnClickAction(secondTitle, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    switchTo(false);
                }
            });
        }
    }

    private void applyLayoutParams() {
        // Sizes are converted from dp once here and then written onto the views, replacing the
        // values set in the layout file.
        int oneDp = DisplayUtils.dp(1);
        int threeDp = DisplayUtils.dp(3);
        int elevenDp = DisplayUtils.dp(11);
        int twentyDp = DisplayUtils.dp(20);
        int thirtyTwoDp = DisplayUtils.dp(32);
        int thirtyEightDp = DisplayUtils.dp(38);
        int fourtyDp = DisplayUtils.dp(40);
        int fourtyOneDp = DisplayUtils.dp(41);
        int fifthySixDp = DisplayUtils.dp(56);
        int nintyFourDp = DisplayUtils.dp(94);

        if(rootView!=null) {
            // rootView is this bar, whose layout params may still be null during construction. In
            // that case new RelativeLayout params are created with full width and a 94dp height.
            ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
            if(rootLayoutParams!=null) {
                rootLayoutParams.height = nintyFourDp;
            }else{
                rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, nintyFourDp);
            }
            rootView.setLayoutParams(rootLayoutParams);
        }
        if(closeButton!=null){
            // setViewSize returns the view's params after sizing it to a 40dp square, and margins
            // are reset only when those params support margins. The 11dp padding on every side
            // leaves 40 - 2 × 11 = 18dp for the close icon itself.
            ViewGroup.LayoutParams layoutParams = DimenUtil.setViewSize(closeButton, fourtyDp, fourtyDp);
            if(layoutParams instanceof MarginLayoutParams){
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.setMarginEnd(0);
                closeButton.setLayoutParams(layoutParams);
            }
            closeButton.setPadding(elevenDp, elevenDp, elevenDp, elevenDp);
        }
        if(titleLayout!=null){
            ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
            if(layoutParams instanceof MarginLayoutParams){
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
                // The title row starts 56dp below its parent's top edge, inside the 94dp bar
                // height set above.
                marginLayoutParams.topMargin = fifthySixDp;
                titleLayout.setLayoutParams(layoutParams);
            }
        }
        if(firstTitle!=null){
            firstTitle.setMinHeight(thirtyEightDp);
            DisplayUtils.setTextSizeSp(firstTitle, 24);
        }
        if(titleSplit!=null){
            // The divider is 1dp wide and 20dp tall, with a 20dp start margin when its params
            // carry margins.
            ViewGroup.LayoutParams layoutParams = DimenUtil.setViewSize(titleSplit, oneDp, twentyDp);
            if(layoutParams instanceof MarginLayoutParams){
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
                marginLayoutParams.setMarginStart(twentyDp);
                titleSplit.setLayoutParams(layoutParams);
            }
        }
        if(secondTitle!=null){
            ViewGroup.LayoutParams layoutParams = secondTitle.getLayoutParams();
            if(layoutParams instanceof MarginLayoutParams){
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
                marginLayoutParams.setMarginStart(twentyDp);
            }
            secondTitle.setMinHeight(thirtyEightDp);
            DisplayUtils.setTextSizeSp(secondTitle, 24);
        }
        if(backButton!=null){
            // The back button is a 32dp square, placed 41dp from the start edge and 3dp from the
            // top when its params carry margins.
            ViewGroup.LayoutParams layoutParams = DimenUtil.setViewSize(backButton, thirtyTwoDp, thirtyTwoDp);
            if(layoutParams instanceof MarginLayoutParams){
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)layoutParams;
                marginLayoutParams.setMarginStart(fourtyOneDp);
                marginLayoutParams.topMargin = threeDp;
                backButton.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * res0 and res2 are the first and second title texts, res1 and res3 are their left-hand icons,
     * and -1 means not given. A title is shown if its text or its icon is given, and the divider
     * follows the second title. With both tabs present, text gets 4dp top and 2dp bottom padding
     * and icons are 28dp with an 8dp gap. With one tab, padding is 0 and icons are 36dp with a
     * 16dp gap. For example, (t, i, -1, -1) hides the second title and the divider and draws a
     * 36dp icon beside t.
     */
    public void setTitleResources(int res0, int res1, int res2, int res3) {
        boolean hasFirst = (res0 != -1 || res1 != -1);
        boolean hasSecond = (res2 != -1 || res3 != -1);
        int firstVisible = hasFirst ? View.VISIBLE : View.GONE;
        int secondVisible = hasSecond ? View.VISIBLE : View.GONE;
        DimenUtil.setViewVisibility(firstTitle, firstVisible);
        DimenUtil.setViewVisibility(secondTitle, secondVisible);
        DimenUtil.setViewVisibility(titleSplit, secondVisible);

        int paddingTop = (hasFirst && hasSecond) ? DisplayUtils.dp(4) : DisplayUtils.dp(0);
        int paddingBottom = (hasFirst && hasSecond) ? DisplayUtils.dp(2) : DisplayUtils.dp(0);

        // Padding is applied only together with text, so a tab given just an icon keeps its
        // earlier padding.
        if(res0!=-1) {
            if (firstTitle != null) {
                firstTitle.setText(res0);
                firstTitle.setPadding(0, paddingTop, 0, paddingBottom);
            }
        }
        if(res2!=-1) {
            if (secondTitle != null) {
                secondTitle.setText(res2);
                secondTitle.setPadding(0, paddingTop, 0, paddingBottom);
            }
        }
        Resources resources = getResources();
        if(resources!=null) {
            if(res1!=-1 || res3!=-1) {
                int drawablePadding = (hasFirst && hasSecond) ? DisplayUtils.dp(8) : DisplayUtils.dp(16);
                int drawableSize = (hasFirst && hasSecond) ? DisplayUtils.dp(28) : DisplayUtils.dp(36);
                if(res1!=-1) {
                    if(firstTitle!=null){
                        firstTitle.setCompoundDrawablePadding(drawablePadding);
                        // setCompoundDrawables draws each drawable at its own bounds, so the
                        // bounds are set to the computed square before the drawable is attached.
                        Drawable drawable = resources.getDrawable(res1);
                        if(drawable!=null){
                            drawable.setBounds(0,0, drawableSize, drawableSize);
                            firstTitle.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                }
                if(res3!=-1) {
                    if(secondTitle!=null){
                        secondTitle.setCompoundDrawablePadding(drawablePadding);
                        Drawable drawable = resources.getDrawable(res3);
                        if(drawable!=null){
                            drawable.setBounds(0,0, drawableSize, drawableSize);
                            secondTitle.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null action hides the back button with GONE and clears its listener; any other action
     * shows the button and runs on click.
     */
    public void setBackAction(DimenUtil.Action2 action) {
        if (backButton == null) {
            return;
        }
        DimenUtil.setViewVisibility(backButton, action != null ? View.VISIBLE : View.GONE);
        if (action != null) {
            DimenUtil.setOnClickAction(backButton, action);
        } else {
            backButton.setOnClickListener(null);
        }
    }

    /**
     * Either guard may be null, and each call replaces both guards at once.
     */
    public void setTabGuards(FirstTabGuard firstTabGuard, SecondTabGuard secondTabGuard){
        this.firstTabGuard = firstTabGuard;
        this.secondTabGuard = secondTabGuard;
    }

    /**
     * A missing guard counts as permission. When a guard returns false, the selection stays as it
     * was and nothing else happens.
     */
    public void switchTo(boolean isFirst){
        boolean canSwitch;
        if(isFirst){
            canSwitch = (firstTabGuard!=null)?firstTabGuard.canSwitchToFirst():true;
        }else{
            canSwitch = (secondTabGuard!=null)?secondTabGuard.canSwitchToSecond():true;
        }
        if(canSwitch) {
            updateSelection(isFirst);
        }
    }

    /**
     * Returns false, rather than failing, when the first title view does not exist.
     */
    public boolean isFirstSelected() {
        if (firstTitle == null) {
            return false;
        }
        return firstTitle.isSelected();
    }

    public void setCloseAction(DimenUtil.Action2 action) {
        if (closeButton == null) {
            return;
        }
        // Unlike setBackAction, a null action makes the close button INVISIBLE, so it keeps its
        // space in the layout.
        DimenUtil.setViewVisibility(closeButton, action != null ? View.VISIBLE : View.INVISIBLE);
        if (action != null) {
            DimenUtil.setOnClickAction(closeButton, action);
        } else {
            closeButton.setOnClickListener(null);
        }
    }

    /**
     * Sets both tabs in one step, so one is selected and the other is not. This public method
     * skips the guards that switchTo consults.
     */
    public void updateSelection(boolean isFirstSelected) {
        if(firstTitle!=null) {
            firstTitle.setSelected(isFirstSelected);
        }
        if(secondTitle!=null) {
            secondTitle.setSelected(!isFirstSelected);
        }
    }

    /**
     * GONE removes the button's space, unlike the INVISIBLE state left by setCloseAction(null).
     */
    public void hideCloseButton() {
        if (closeButton == null) {
            return;
        }
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Implemented by the owner to veto a switch to the first tab; only switchTo consults it.
     */
    public interface FirstTabGuard{
        boolean canSwitchToFirst();
    }

    public interface SecondTabGuard{
        boolean canSwitchToSecond();
    }
}
