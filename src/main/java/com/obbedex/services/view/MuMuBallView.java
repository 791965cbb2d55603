/*
 * Floating ball view with an unread badge, a lock marker and a queue of tip bubbles that are shown
 * one at a time on the left or right. Every state setter stores its flag and calls refreshViews,
 * which rebuilds all icon visibility, images and child gravity from the fields. Bubbles enter
 * through setBubbleInfo or addUnlockTip, appear through showNextBubble, and advance when a tip is
 * clicked or closed. Window insets go to a cutout helper, whose callback onInsetsChanged refreshes
 * edge-docked balls. Ball and bubble clicks both open their URL through openUrl.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.DeviceChecker;
import com.obbedex.services.external.hex.DisplayCutoutHelper;
import com.obbedex.services.external.hex.EventReporter;
import com.obbedex.services.external.hex.H5LaunchHandler;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.PopupInfo;
import com.obbedex.services.external.hex.PopupInfo.Bubble;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.TimeKeeper;
import com.obbedex.services.external.hex.UnReadDrawable;

import java.util.ArrayList;

public class MuMuBallView extends RelativeLayout implements DisplayCutoutHelper.CutoutCallback {

    private ImageView rightIcon, leftIcon, centerIcon, newIcon;
    private View lockView;
    private MuMuBallTipsViewLeft leftTips;
    private MuMuBallTipsViewRight rightTips;

    /**
     * Docking side. refreshViews recognises Gravity.CENTER, START and END; any other value leaves
     * all three ball icons hidden.
     */
    private int gravity = Gravity.CENTER;

    private boolean hasRedDot = false;
    private boolean isLocked = false;

    /**
     * Pending bubbles, taken from the front by showNextBubble. Stays null until setBubbleInfo
     * receives items or addUnlockTip creates it.
     */
    private ArrayList<Bubble> bubbleQueue;
    /**
     * Bubble whose tip is on screen now; tip clicks and closes are reported and opened against it.
     */
    private Bubble currentBubble;

    /**
     * Ball diameter in pixels, read from one of two dimension resources in the constructor.
     */
    private float size;
    private String lockTipText, unlockTipText;
    /**
     * Badge number. Together with hasRedDot it decides whether newIcon is shown.
     */
    private int unReadCount;
    /**
     * Built lazily by the first setUnReadCount call and reused after that.
     */
    private UnReadDrawable unReadDrawable;

    /**
     * Built with this view as its callback, so cutout changes come back through onInsetsChanged.
     */
    private DisplayCutoutHelper.CutoutInsetsListener insetsHelper = new DisplayCutoutHelper.CutoutInsetsListener(this);

    public MuMuBallView(Context context) {
        this(context, null);
    }

    public MuMuBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_ball_layout"), this, true);
        newIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_new"));
        lockView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_lock"));
        leftTips = (MuMuBallTipsViewLeft) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_left"));
        rightTips = (MuMuBallTipsViewRight) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_view_right"));

        centerIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_center"));
        leftIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_left"));
        rightIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_right"));

        // The device check only picks which dimension resource gives the ball size.
        boolean isSpecialBuild = DeviceChecker.isSpecialBuild();
        centerIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_floatbt_for_mumu_normal_new"));
        leftIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_float_button_for_mumu_hide_new"));
        rightIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_float_button_for_mumu_hide_right_new"));
        size = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen",
                isSpecialBuild ? "mumu_sdk_float_bt_size_simulator" : "mumu_sdk_float_bt_size"));
        // The center icon is a size-by-size square and the side icons are half as wide at full
        // height. Size 48 gives 24x48, and an odd size such as 45 gives a width of 22. The casts
        // require these icons to sit in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
        params.width = params.height = (int) size;
        centerIcon.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) rightIcon.getLayoutParams();
        params.width = ((int) size) / 2;
        params.height = (int) size;
        rightIcon.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) leftIcon.getLayoutParams();
        params.width = ((int) size) / 2;
        params.height = (int) size;
        leftIcon.setLayoutParams(params);

        lockTipText = context.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_lock"));
        unlockTipText = context.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));

        // Applies the starting state (centered, unlocked, no badge) before the view is first
        // drawn.
        refreshViews();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Bubbles with empty tips are ignored. Otherwise the tap is logged with the bubble URL first,
     * and then the URL is opened.
     */
    private void tapBubble(final Bubble bubble) {
        if (bubble == null || TextUtils.isEmpty(bubble.tips)) {
            return;
        }
        TimeKeeper.getInstance().logLap(
                "bubble_tap",
                bubble.url);
        openUrl(bubble.url);
    }

    /**
     * Derives the whole icon state from gravity, isLocked, hasRedDot and unReadCount. It only sets
     * view state, so repeated calls give the same result.
     */
    private void refreshViews() {
        centerIcon.setVisibility(gravity == Gravity.CENTER ? VISIBLE : GONE);
        leftIcon.setVisibility(gravity == Gravity.START ? VISIBLE : GONE);
        rightIcon.setVisibility(gravity == Gravity.END ? VISIBLE : GONE);

        // The badge shows for a positive count or for the red dot. With a red dot and no count,
        // the drawable is given count 0.
        if (unReadCount > 0 || hasRedDot) {
            newIcon.setVisibility(VISIBLE);

            if (unReadCount > 0) {
                setUnReadCount(unReadCount);
            } else if (hasRedDot){
                setUnReadCount(0);
            }
        } else {
            newIcon.setVisibility(INVISIBLE);
        }
        lockView.setVisibility(isLocked ? VISIBLE : INVISIBLE);

        // The normal drawable is used only when the ball is centered and unlocked. A locked or
        // edge-docked ball uses the hide drawable.
        centerIcon.setImageResource(
                isLocked ? (ResourceHelper.getResId("drawable", "mumu_sdk_floatbt_for_mumu_hide_new"))
                        : (gravity == Gravity.CENTER ? ResourceHelper.getResId("drawable", "mumu_sdk_floatbt_for_mumu_normal_new")
                                : ResourceHelper.getResId("drawable", "mumu_sdk_floatbt_for_mumu_hide_new"))
                );

        // The badge sits on the side away from the docked edge: END when centered or docked at
        // START, and START when docked at END.
        ViewGroup.LayoutParams newIconParams = newIcon.getLayoutParams();
        if (newIconParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams redNew = (FrameLayout.LayoutParams) newIconParams;
            if (gravity == Gravity.CENTER || gravity == Gravity.START) {
                redNew.gravity = Gravity.END;
            } else {
                redNew.gravity = Gravity.START;
            }
            newIcon.setLayoutParams(redNew);
        }

        ViewGroup.LayoutParams lockParams = lockView.getLayoutParams();
        if (lockParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lock = (FrameLayout.LayoutParams) lockParams;
            // The lock marker goes in the bottom corner opposite the docked edge. Docking at END,
            // for example, puts it at START|BOTTOM.
            int anotherSide = gravity == Gravity.END ? Gravity.START : Gravity.END;
            lock.gravity = anotherSide |  Gravity.BOTTOM;
            lockView.setLayoutParams(lock);
        }

        // This step must run last. When the ball is docked against an edge that has a cutout safe
        // inset, it overrides the half icon chosen above and shows the full center icon instead.
        if (gravity == Gravity.END && insetsHelper.getSafeInsetRight() > 0
                || gravity == Gravity.START && insetsHelper.getSafeInsetLeft() > 0) {
            leftIcon.setVisibility(GONE);
            rightIcon.setVisibility(GONE);
            centerIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * A client feature flag chooses whether the URL opens through H5LaunchHandler or
     * LaunchLifecycleView.
     */
    private void openUrl(String url) {
        if (ClientFeatureFlags.isLifecycleViewDisabled()) {
            H5LaunchHandler.launchH5Url(getContext(), url);
        } else {
            LaunchLifecycleView.launch(url);
        }
    }

    /**
     * The badge is set to the queue size before the head is removed, so it counts the bubble about
     * to show plus those still waiting. With 3 queued, the badge reads 3 and 2 remain.
     */
    private void showNextBubble() {
        if (bubbleQueue != null && bubbleQueue.size() > 0) {
            setUnReadCount(bubbleQueue.size());
            currentBubble = bubbleQueue.remove(0);

            // The side comes from the floating window's isTipsToRight. If the manager or the
            // window is absent, the tip goes on the left.
            if (FloatingBallManager.getInstance() != null
                    && FloatingBallManager.getInstance().getFloatingWindow() != null
                    && FloatingBallManager.getInstance().getFloatingWindow().isTipsToRight()) {
                rightTips.setVisibility(VISIBLE);
                leftTips.setVisibility(GONE);
            } else {
                rightTips.setVisibility(GONE);
                leftTips.setVisibility(VISIBLE);
            }
            setTipsText(currentBubble.tips);

            // Both tip views get the type, so a later side switch shows the same style.
            leftTips.setTipType(currentBubble.bubbleType);
            rightTips.setTipType(currentBubble.bubbleType);

            if (currentBubble != null) {
                AnalyticsEvents.reportBubbleType("bubble_show", currentBubble.bubbleType);
            }
        } else {
            // An empty or null queue clears the badge and hides both tips. currentBubble keeps its
            // last value.
            setUnReadCount(0);
            leftTips.setVisibility(GONE);
            rightTips.setVisibility(GONE);
        }
    }

    /**
     * The text size is 20% of the cell height, rounded, so a height of 50 gives 10. The max count
     * is set to 99.
     */
    private UnReadDrawable createUnReadDrawable(int cellHeight, boolean animated) {
        UnReadDrawable ret = new UnReadDrawable();
        ret.setTextSize((int) Math.round(cellHeight * 0.2f));
        ret.setMaxCount(99);
        ret.setSize(cellHeight);
        ret.setAnimated(animated);

        return ret;
    }

    /**
     * Stores the count and builds the drawable from newIcon's layout height if it does not exist
     * yet. newIcon then shows for a positive count or the red dot, and is GONE otherwise.
     */
    private void setUnReadCount(int count) {
        unReadCount = count;
        if (unReadDrawable == null) {
            unReadDrawable = createUnReadDrawable(newIcon.getLayoutParams().height, true);
            unReadDrawable.setAnimated(true);
        }

        if (unReadDrawable != null) {
            unReadDrawable.setCount(count);
            newIcon.setImageDrawable(unReadDrawable);
        }
        newIcon.setVisibility(count > 0 || hasRedDot ? VISIBLE : GONE);
    }

    public void setBallGravity(int gravity) {
        this.gravity = gravity;
        refreshViews();
    }

    @Override
    public void onInsetsChanged(int bottom, int right) {
        if (gravity == Gravity.CENTER) return;
        Logger2.debug("MuMuBallView", "onWindowInsetsChange", bottom, right);
        refreshViews();
    }

    /**
     * The queue is replaced only when info has items. Null or empty info keeps the existing queue
     * and just shows its next bubble.
     */
    public void setBubbleInfo(PopupInfo info) {
        if (info != null && info.items != null && info.items.size() > 0) {
            bubbleQueue = info.items;
        }

        // One listener serves both tip views. A container click opens the current bubble and then
        // advances; a close only reports and advances.
        MuMuBallTipsViewRight.TipsClickListener listener = new MuMuBallTipsViewRight.TipsClickListener() {
            @Override
            public void onContainerClick() {
                tapBubble(currentBubble);
                if (currentBubble != null) {
                    AnalyticsEvents.reportBubbleType("bubble_click", currentBubble.bubbleType);
                }
                showNextBubble();
            }

            @Override
            public void onCloseClick() {
                if (currentBubble != null) {
                    AnalyticsEvents.reportBubbleType("bubble_close", currentBubble.bubbleType);
                }
                showNextBubble();
            }
        };

        leftTips.setClickListener(listener);
        rightTips.setClickListener(listener);

        showNextBubble();
    }

    public void setTipsText(String text) {
        leftTips.setContent(text);
        rightTips.setContent(text);
    }

    /**
     * 设置气泡显示位置, 外部保证气泡已经显示
     * @param toRight true: 右侧显示, false: 左测显示
     */
    public void setTipsSide(boolean toRight) {
        // Does nothing unless a tip is already visible, so it can move a tip but never reveal one.
        if (!isTipsShowing()) return;

        if (toRight) {
            leftTips.setVisibility(GONE);
            rightTips.setVisibility(VISIBLE);
        } else {
            leftTips.setVisibility(VISIBLE);
            rightTips.setVisibility(GONE);
        }
    }

    public boolean isTipsShowing() {
        return leftTips.getVisibility() == VISIBLE || rightTips.getVisibility() == VISIBLE;
    }

    public void addUnlockTip(boolean fromBindTip) {
        // When fromBindTip is true, nothing happens. Otherwise a type-7 bubble is built with the
        // unlock text and an empty URL.
        if (!fromBindTip) {
            Bubble b = new Bubble();
            b.bubbleType = 7;
            b.tips = getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));
            b.url = "";

            // While a tip is visible, the bubble is appended behind the queued ones and the badge
            // is raised by one. Otherwise it is wrapped in a new PopupInfo and shown at once
            // through setBubbleInfo.
            if (leftTips.getVisibility() == VISIBLE || rightTips.getVisibility() == VISIBLE) {
                if (bubbleQueue == null) {
                    bubbleQueue = new ArrayList<PopupInfo.Bubble>();
                }
                bubbleQueue.add(b);
                setUnReadCount(++unReadCount);
            } else {
                PopupInfo info = new PopupInfo();
                info.showRedDot = hasRedDot ? 2 : 1;
                info.items.add(b);
                info.popupUrl = "";
                setBubbleInfo(info);
            }
        }
    }

    public void setQueuedTipSide(boolean toRight) {
        // Unlike setTipsSide, this acts only while bubbles are still queued, whatever is currently
        // visible.
        if (bubbleQueue == null || bubbleQueue.size() == 0) return;

        if (toRight) {
            leftTips.setVisibility(GONE);
            rightTips.setVisibility(VISIBLE);
        } else {
            leftTips.setVisibility(VISIBLE);
            rightTips.setVisibility(GONE);
        }
    }

    public void onBallClick() {
        // The red dot is cleared and the view refreshed before the Activity check. So a
        // non-Activity context still loses the dot even though nothing opens.
        TimeKeeper.getInstance().start();
        hasRedDot = false;
        refreshViews();
        if (!(getContext() instanceof Activity)) {
            return;
        }
        AnalyticsEvents.trackEvent("usercenter_bubble");

        // The entry URL is logged as a lap of the timer started above, then opened, and the click
        // is reported.
        String url = SdkPrefs.getEntryUrl();
        TimeKeeper.getInstance().logLap(
                "ball_tap",
                url);

        openUrl(url);

        EventReporter.reportBallClick();
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
        refreshViews();
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
        refreshViews();
    }

    public int getLeftTipsWidth() {
        // Returns the width from the last layout pass, or 0 when the tip is hidden or missing.
        if (leftTips != null && leftTips.getVisibility() == VISIBLE) {
            return leftTips.getWidth();
        }
        return 0;
    }

    public int getRightTipsWidth() {
        if (rightTips != null && rightTips.getVisibility() == VISIBLE) {
            return rightTips.getWidth();
        }
        return 0;
    }

    public int getViewWidth() {
        // Returns the ball diameter, truncated to whole pixels.
        return (int) size;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The cutout helper reads the insets before the default handling runs.
        insetsHelper.applyInsets(insets);

        return super.onApplyWindowInsets(insets);
    }
}
