/*
 * A vertical scroll bar laid over a MuMuListView. It starts hidden, holds a thumb view made by
 * createThumb or createThumbWithBackgrounds, and is linked to a list by bindListView. List
 * scrolling moves the thumb in proportion to the list's scroll offset. Dragging the thumb scrolls
 * the list by the matching share of its scroll range and moves the thumb directly. Visibility
 * comes from a delayed check of whether the list can scroll, and the attached flag together with
 * the handler keeps that check from running after detachment.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuVerticalScrollBar extends FrameLayout {

    /**
     * Created lazily on the main looper by updateVisibility. It only ever carries the delayed
     * visibility check, so clearing all its callbacks cancels that check.
     */
    private Handler                     handler                 = null;
    private MuMuListView                listView                = null;
    private View                        thumbView               = null;
    /**
     * Generated drawables, cached after first use. They are used only when the matching resource
     * id is -1.
     */
    private Drawable                    unselectedThumb         = null;
    private Drawable                    selectedThumb           = null;
    /**
     * -1 means no background resource was given, so the generated drawable is used instead.
     */
    private int                         unselectedThumbRes      = -1;
    private int                         selectedThumbRes        = -1;
    /**
     * The list's scroll range, captured on ACTION_DOWN over the thumb and reused for every move of
     * that drag.
     */
    private float                       lastScrollRange         = 0;
    private float                       lastTouchY              = 0;
    /**
     * Multiplier on drag distance. At 1, a drag across the full bar height scrolls by one full
     * captured range.
     */
    private float                       scrollRate              = 1;

    /**
     * True from construction, cleared on detach and set again on attach. updateVisibility and its
     * posted runnable skip their work while it is false.
     */
    private boolean                     attached                = true;

    public MuMuVerticalScrollBar(Context context) {
        super(context);
        hideInitially();
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideInitially();
    }

    public MuMuVerticalScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hideInitially();
    }

    /**
     * The bar stays GONE until updateVisibility finds the bound list scrollable.
     */
    private void hideInitially()
    {
        setVisibility(View.GONE);
    }

    private void setThumbSelected(boolean selected)
    {
        Resources resources = getResources();
        // Does nothing before a thumb has been created.
        if(resources == null || thumbView == null)
        {
            return;
        }
        try {
            if(selected)
            {
                // A caller-supplied resource wins. Otherwise a gradient drawable is built once and
                // reused on later calls.
                if(selectedThumbRes != -1)
                {
                    thumbView.setBackgroundResource(selectedThumbRes);
                }
                else
                {
                    if(selectedThumb == null) {
                        selectedThumb = DimenUtil.createGradientDrawable(resources
                                , ResourceHelper.getResId("color", "mumu_sdk_global_white_30")
                                , Color.WHITE, DisplayUtils.dpToPixels(6));
                    }
                    thumbView.setBackground(selectedThumb);
                }
            }
            else
            {
                if(unselectedThumbRes != -1)
                {
                    thumbView.setBackgroundResource(unselectedThumbRes);
                }
                else
                {
                    if(unselectedThumb == null) {
                        unselectedThumb = DimenUtil.createGradientDrawable(resources
                                , ResourceHelper.getResId("color", "mumu_sdk_global_white_10")
                                , Color.WHITE, DisplayUtils.dpToPixels(6));
                    }
                    thumbView.setBackground(unselectedThumb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createThumb(int thumbWidth, int thumbHeight)
    {
        createThumbWithBackgrounds(thumbWidth, thumbHeight, -1, -1);
    }

    /**
     * Each call adds a new thumb view with top and centre-horizontal gravity. Later moves change
     * only its Y through setY, so the gravity fixes its start point and horizontal centring.
     */
    public void createThumbWithBackgrounds(int thumbWidth, int thumbHeight, int unselectedRes, int selectedRes)
    {
        try {
            Context context = getContext();
            if(context == null)
                return;

            unselectedThumbRes = unselectedRes;
            selectedThumbRes = selectedRes;

            thumbView = new View(context);
            LayoutParams thumbLayout = new LayoutParams(thumbWidth, thumbHeight);
            thumbLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            thumbView.setLayoutParams(thumbLayout);
            addView(thumbView);

            // The thumb starts with the unselected background.
            setThumbSelected(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AbsListView keeps a single scroll listener, so this replaces any the list already had, then
     * a visibility check is scheduled. A null list clears the binding and returns before either
     * step.
     */
    public void bindListView(final MuMuListView listView)
    {
        this.listView = listView;
        if(listView == null)
            return;

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    int extent = listView.getVerticalScrollExtent();
                    int range = listView.getVerticalScrollRange();
                    int offset = listView.getVerticalScrollOffset();

                    // This is the scrollable distance in the list's own units. Zero or less means
                    // everything fits, so the thumb is left where it is. For example, range 1000,
                    // extent 400 and offset 300 give 600 and a rate of 0.5.
                    int mayScrollRange = range - extent;
                    if(mayScrollRange <= 0)
                        return;

                    float rate = offset / (float)mayScrollRange;
                    if(thumbView != null) {
                        // Thumb travel is the bar height minus the thumb height. With a 500 px bar
                        // and a 100 px thumb, a rate of 0.5 puts the thumb at 200. The clamp keeps
                        // the thumb inside the bar.
                        float mayScrollPixel = getHeight() - thumbView.getHeight();
                        float thumbOffset = mayScrollPixel * rate;
                        if(thumbOffset < 0)
                            thumbOffset = 0;
                        else if(thumbOffset > mayScrollPixel)
                            thumbOffset = mayScrollPixel;
                        thumbView.setY(thumbOffset);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        updateVisibility();
    }

    /**
     * Cancels any pending check so only the latest one runs. After 200 ms it shows the bar if the
     * list can scroll either way and hides it otherwise. Below KitKat the bar is simply hidden.
     * With no list bound, the posted check changes nothing.
     */
    public void updateVisibility()
    {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(!attached)
            return;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            if(handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view may be detached during the delay.
                    if(!attached)
                        return;

                    if(listView != null) {
                        try {
                            boolean show = (listView.canScrollVertically(1) || listView.canScrollVertically(-1));
                            DimenUtil.setViewVisibility(MuMuVerticalScrollBar.this, (show ? View.VISIBLE : View.GONE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);
        }
        else {
            DimenUtil.setViewVisibility(this, View.GONE);
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if(event == null)
            return super.dispatchHoverEvent(null);
        // Without a thumb, hover events pass through unchanged.
        if(thumbView == null)
            return super.dispatchHoverEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
            {
                float y = event.getY();
                // A hit test in this view's coordinates against the thumb's current top and bottom
                // edges.
                boolean selected = (y >= thumbView.getY() && y <= (thumbView.getY() + thumbView.getHeight()));
                setThumbSelected(selected);
            }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            {
                setThumbSelected(false);
            }
                break;
            default:
                break;
        }

        // Every hover event is still forwarded to the default dispatch after the thumb look is
        // updated.
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(!attached)
        {
            attached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(attached)
        {
            attached = false;
        }
        // Drops the pending visibility check so it cannot run against a detached view.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to default handling until a list and a thumb exist. It does the same while
        // the bar has no height, which the move step would divide by.
        if(listView == null || thumbView == null || event == null) {
            return super.onTouchEvent(event);
        }
        int height = getHeight();
        if(height <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                float y = event.getY();
                boolean inMuMuVerticalScrollBar = (y >= thumbView.getY() && y <= (thumbView.getY() + thumbView.getHeight()));
                // Only a press on the thumb starts a drag. A press elsewhere goes to default
                // handling, and the thumb does not jump to the press point.
                if(inMuMuVerticalScrollBar)
                {
                    setThumbSelected(true);
                    lastTouchY = event.getY();
                    lastScrollRange = listView.getVerticalScrollRange();
                }
                else {
                    return super.onTouchEvent(event);
                }
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                float y = event.getY();
                // Movement is incremental: each MOVE uses only the distance since the last event.
                // For example, a bar height of 500, a 50 px move and scrollRate 1 give a rate of
                // 0.1. With a captured range of 1000, the list scrolls by 100 and the thumb moves
                // 50 px.
                float offset = y - lastTouchY;
                float rate = (offset / height) * scrollRate;
                lastTouchY = y;
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                {
                    // Adding 0.5 before the int cast rounds positive offsets to the nearest
                    // integer. scrollListBy needs API 19, so older versions only move the thumb.
                    int realOffset = (int)((lastScrollRange * rate) + 0.5f);
                    listView.scrollListBy(realOffset);
                }

                float mayScrollPixel = height - thumbView.getHeight();
                // The thumb follows the finger, scaled by scrollRate. It is clamped between the
                // top and the lowest position where it still fits.
                float newDrawY = thumbView.getY() + (height * rate);
                if(newDrawY < 0)
                    newDrawY = 0;
                else if(newDrawY > mayScrollPixel)
                    newDrawY = mayScrollPixel;
                thumbView.setY(newDrawY);
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                setThumbSelected(false);
            }
                break;
            default:
                break;
        }
        // Each event that reaches the switch is reported as handled, including MOVE, UP and
        // CANCEL.
        return true;
    }

    /**
     * Scales both the list scroll and the thumb movement per pixel of drag, from the next MOVE
     * onward.
     */
    public void setScrollRate(float rate) {
        scrollRate = rate;
    }
}
