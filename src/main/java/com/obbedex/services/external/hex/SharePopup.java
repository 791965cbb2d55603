/*
 * Builds a drop-down popup that lists share names, each row with a select action and a remove
 * action, and reports the user's choices through ShareLoginPopupCallback. create assembles a
 * FrameLayout holding a background view, a MuMuListView fed by ShareLoginAdapter, and a
 * MuMuVerticalScrollBar bound to that list. showBelow then anchors the popup under a view. Each
 * row is a ShareLoginPopupItem whose clicks go to a callback the adapter creates. That callback
 * forwards to the caller's callback and, on remove, drops the name from the adapter's copy of the
 * list and shrinks the background. The caller's callback also gets onDismiss when the popup
 * closes.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow that keeps the vertical offset that showBelow uses for its drop-down.
 */
public class SharePopup extends PopupWindow {
    /**
     * Vertical gap below the anchor; create passes 8dp.
     */
    private final int yOffset;

    public SharePopup(int width, int height, int yOffset) {
        super(width, height);
        this.yOffset = yOffset;
    }

    /**
     * Returns null when context is null or when any build step throws, including a null list,
     * whose size() call raises inside the try. The popup always takes 340x300dp, while the
     * background view is only as tall as the rows need: three names give 3*40 + 2*8 = 136dp, and
     * ten names would give 416dp, so they are capped at 300dp.
     */
    public static SharePopup create(Context context, List<String> list, final ShareLoginPopupCallback shareLoginPopupCallback) {
        if (context == null) {
            return null;
        }
        try {
            int popupWidth = DisplayUtils.dp2px(340);
            int popupHeight = DisplayUtils.dp2px(300);
            int dropDownOffset = DisplayUtils.dp2px(8);
            int itemHeight = DisplayUtils.dp2px(40);
            int verticalPadding = DisplayUtils.dp2px(8);
            int backgroundHeight = Math.min(popupHeight, (list.size() * itemHeight) + (verticalPadding * 2));
            final SharePopup sharePopup = new SharePopup(popupWidth, popupHeight, dropDownOffset);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight));
            View view = new View(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backgroundHeight));
            // The background view carries the drawable, not the list, so the visible panel follows
            // backgroundHeight while the list spans the full 300dp.
            view.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_popup"));
            frameLayout.addView(view);
            MuMuVerticalScrollBar muMuVerticalScrollBar = new MuMuVerticalScrollBar(context);
            int barWidth = DisplayUtils.dp2px(8);
            int thumbHeight = DisplayUtils.dp2px(118);
            // The bar spans the popup height less the top and bottom padding, 300 - 16 = 284dp,
            // and the margins below place it inside that padding.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(barWidth, popupHeight - (verticalPadding * 2));
            layoutParams.gravity = Gravity.END;
            layoutParams.topMargin = verticalPadding;
            layoutParams.bottomMargin = verticalPadding;
            muMuVerticalScrollBar.setLayoutParams(layoutParams);
            muMuVerticalScrollBar.createThumb(barWidth, thumbHeight);
            muMuVerticalScrollBar.setScrollRate(0.5f);
            MuMuListView muMuListView = new MuMuListView(context);
            muMuListView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, popupHeight));
            muMuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The adapter receives a copy of the list, so removals inside the popup leave the
            // caller's list unchanged. It also gets the background view, which it shrinks after a
            // removal.
            muMuListView.setAdapter(new ShareLoginAdapter(new ArrayList<>(list), itemHeight, verticalPadding, view, muMuVerticalScrollBar, shareLoginPopupCallback));
            muMuListView.setDivider(null);
            Resources resources = context.getResources();
            if (resources != null) {
                // Only set when resources are available; otherwise the list keeps its default
                // cache color hint.
                muMuListView.setCacheColorHint(resources.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_transparent")));
            }
            // The list's own scrollbar is off because the separate MuMuVerticalScrollBar added to
            // the frame stands in for it.
            muMuListView.setVerticalScrollBarEnabled(false);
            // The same padding is used in backgroundHeight, so the rows stay inside the
            // background's top and bottom edges.
            muMuListView.setPadding(0, verticalPadding, 0, verticalPadding);
            // Dismiss the popup once a touch on the list ends.
            muMuListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent == null) {
                        return false;
                    }
                    // Every branch returns false and leaves the event unconsumed, so the list
                    // still scrolls and its rows still receive the touch.
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    try {
                        if (sharePopup.isShowing()) {
                            sharePopup.dismiss();
                            return false;
                        }
                        return false;
                    } catch (Exception e) {
                        Logger2.log(e);
                        return false;
                    }
                }
            });
            // The bar is added to the frame after the list, so it is drawn above the list.
            muMuVerticalScrollBar.bindListView(muMuListView);
            frameLayout.addView(muMuListView);
            frameLayout.addView(muMuVerticalScrollBar);
            sharePopup.setContentView(frameLayout);
            // Outside touches and focus let the popup close when the user taps elsewhere or
            // presses back, and closing runs the dismiss listener below.
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The caller's callback may be null; then dismissal is silent.
                    ShareLoginPopupCallback callback = shareLoginPopupCallback;
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
            return sharePopup;
        } catch (Exception e) {
            Logger2.log(e);
            return null;
        }
    }

    /**
     * Does nothing for a null anchor. Showing is posted to the anchor's queue so it runs on the UI
     * thread after pending work such as layout. Any failure is logged instead of thrown.
     */
    public void showBelow(final View view) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {

            @Override
            public void run() {
                try {
                    SharePopup.this.showAsDropDown(view, 0, SharePopup.this.yOffset);
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }
        });
    }

    /**
     * Receives the share name of a row when it is selected or removed, and a notice when the popup
     * closes.
     */
    public interface ShareLoginPopupCallback {
        void onDismiss();

        void onRemove(String shareName);

        void onSelect(String shareName);
    }

    /**
     * Serves share names to the list and builds rows that forward their actions to the caller's
     * callback.
     */
    public static class ShareLoginAdapter extends BaseAdapter {
        private final ShareLoginPopupCallback callback;
        private final ArrayList<String> items;
        private final int itemHeight;
        private final int itemPadding;
        /**
         * Despite its name, create passes the background view here, and removeItem shrinks this
         * view's height.
         */
        private final View listView;
        private final MuMuVerticalScrollBar scrollBar;

        public ShareLoginAdapter(ArrayList<String> items, int itemHeight, int itemPadding, View view, MuMuVerticalScrollBar muMuVerticalScrollBar, ShareLoginPopupCallback shareLoginPopupCallback) {
            this.items = items;
            this.itemHeight = itemHeight;
            this.itemPadding = itemPadding;
            this.listView = view;
            this.scrollBar = muMuVerticalScrollBar;
            this.callback = shareLoginPopupCallback;
        }

        /**
         * Removes only the first entry equal to shareName; null entries are skipped and an unknown
         * name changes nothing. After notifying the list, it posts a resize of the background so
         * the resize runs after the data change: with two names left the new height is 2*40 + 2*8
         * = 96dp. The height only shrinks, so a list still taller than the 300dp cap keeps the
         * cap.
         */
        public void removeItem(String shareName) {
            int index;
            try {
                if (this.items == null) {
                    return;
                }
                int i = 0;
                while (true) {
                    if (i >= this.items.size()) {
                        index = -1;
                        break;
                    } else if (this.items.get(i) != null && this.items.get(i).equals(shareName)) {
                        index = i;
                        break;
                    } else {
                        i++;
                    }
                }
                if (index != -1) {
                    this.items.remove(index);
                    notifyDataSetChanged();
                    View view = this.listView;
                    if (view != null) {
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    int size = (ShareLoginAdapter.this.items.size() * ShareLoginAdapter.this.itemHeight) + (ShareLoginAdapter.this.itemPadding * 2);
                                    ViewGroup.LayoutParams layoutParams = ShareLoginAdapter.this.listView.getLayoutParams();
                                    if (layoutParams != null && size < layoutParams.height) {
                                        layoutParams.height = size;
                                        ShareLoginAdapter.this.listView.setLayoutParams(layoutParams);
                                    }
                                    if (ShareLoginAdapter.this.scrollBar != null) {
                                        ShareLoginAdapter.this.scrollBar.updateVisibility();
                                    }
                                } catch (Exception e) {
                                    Logger2.log(e);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger2.log(e);
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareLoginPopupItem shareLoginPopupItem = null;
            if (convertView instanceof ShareLoginPopupItem) {
                shareLoginPopupItem = (ShareLoginPopupItem) convertView;
            } else if (parent != null) {
                shareLoginPopupItem = new ShareLoginPopupItem(parent.getContext());
                shareLoginPopupItem.setMuMuVerticalScrollBar(this.scrollBar);
                shareLoginPopupItem.setShareLoginPopupCallback(new ShareLoginPopupCallback() {

                    @Override
                    public void onDismiss() {
                        if (ShareLoginAdapter.this.callback != null) {
                            ShareLoginAdapter.this.callback.onDismiss();
                        }
                    }

                    @Override
                    public void onRemove(String shareName) {
                        if (ShareLoginAdapter.this.callback != null) {
                            ShareLoginAdapter.this.callback.onRemove(shareName);
                        }
                        // Forwards first and then updates the adapter, so the caller sees onRemove
                        // before the row leaves the list.
                        ShareLoginAdapter.this.removeItem(shareName);
                    }

                    @Override
                    public void onSelect(String shareName) {
                        if (ShareLoginAdapter.this.callback != null) {
                            ShareLoginAdapter.this.callback.onSelect(shareName);
                        }
                    }
                });
            }
            // Guards against a position left over after a removal; a row with an out-of-range
            // position keeps its old name.
            if (shareLoginPopupItem != null && position >= 0 && position < this.items.size()) {
                shareLoginPopupItem.setShareName(this.items.get(position));
            }
            return shareLoginPopupItem;
        }
    }

    /**
     * One row: a name that selects on click and a remove button, both reporting the row's current
     * shareName.
     */
    public static class ShareLoginPopupItem extends RelativeLayout {
        private ShareLoginPopupCallback callback = null;
        private TextView nameView = null;
        private MuMuVerticalScrollBar scrollBar = null;
        private String shareName = null;

        public ShareLoginPopupItem(Context context) {
            super(context);
            init();
        }

        /**
         * Does nothing for a null context. Because inflate attaches to this row, root is the row
         * itself, so the layout params and background apply to the whole row. When the row has no
         * params yet, it gets MATCH_PARENT by 40dp, which matches the adapter's row height.
         */
        private void bindViews(Context context) {
            final View view;
            if (context != null) {
                View root = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_share_login_popup_item"), this, true);
                if (root == null) {
                    return;
                }
                this.nameView = (TextView) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_share_name"));
                View removeButton = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_share_remove"));
                final int padding = DisplayUtils.dp2px(5);
                int marginEnd = DisplayUtils.dp2px(7);
                int marginStart = DisplayUtils.dp2px(12);
                final int removeSize = DisplayUtils.dp2px(26);
                final int itemHeight = DisplayUtils.dp2px(40);
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                }
                root.setLayoutParams(layoutParams);
                root.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_bg_share_popup_item"));
                DimenUtil.setOnClickAction(root, new DimenUtil.Action2() {

                    @Override
                    public void execute() {
                        // Skips the callback until both setShareName and
                        // setShareLoginPopupCallback have run.
                        if (!(ShareLoginPopupItem.this.shareName == null || ShareLoginPopupItem.this.callback == null)) {
                            ShareLoginPopupItem.this.callback.onSelect(ShareLoginPopupItem.this.shareName);
                        }
                    }
                });
                TextView textView = this.nameView;
                if (textView != null) {
                    ViewGroup.LayoutParams nameParams = textView.getLayoutParams();
                    // The start margin is only set when the inflated layout gives margin-capable
                    // params.
                    if (nameParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) nameParams).setMarginStart(marginStart);
                        this.nameView.setLayoutParams(nameParams);
                    }
                    DisplayUtils.setTextSize(this.nameView, 16);
                }
                if (removeButton != null) {
                    ViewGroup.LayoutParams removeParams = removeButton.getLayoutParams();
                    // The 26dp size, 7dp end margin and 5dp padding apply only with margin params;
                    // the click action is attached either way.
                    if (removeParams instanceof ViewGroup.MarginLayoutParams) {
                        removeParams.width = removeSize;
                        removeParams.height = removeSize;
                        view = removeButton;
                        ((ViewGroup.MarginLayoutParams) removeParams).setMarginEnd(marginEnd);
                        view.setLayoutParams(removeParams);
                        view.setPadding(padding, padding, padding, padding);
                    } else {
                        view = removeButton;
                    }
                    DimenUtil.setOnClickAction(view, new DimenUtil.Action2() {

                        @Override
                        public void execute() {
                            if (!(ShareLoginPopupItem.this.shareName == null || ShareLoginPopupItem.this.callback == null)) {
                                ShareLoginPopupItem.this.callback.onRemove(ShareLoginPopupItem.this.shareName);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Build failures are logged, so a broken layout leaves an empty row instead of an
         * exception from the constructor.
         */
        private void init() {
            try {
                bindViews(getContext());
            } catch (Exception e) {
                Logger2.log(e);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            MuMuVerticalScrollBar muMuVerticalScrollBar = this.scrollBar;
            if (muMuVerticalScrollBar != null) {
                muMuVerticalScrollBar.updateVisibility();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            MuMuVerticalScrollBar muMuVerticalScrollBar = this.scrollBar;
            if (muMuVerticalScrollBar != null) {
                muMuVerticalScrollBar.updateVisibility();
            }
        }

        public void setMuMuVerticalScrollBar(MuMuVerticalScrollBar muMuVerticalScrollBar) {
            this.scrollBar = muMuVerticalScrollBar;
        }

        public void setShareLoginPopupCallback(ShareLoginPopupCallback shareLoginPopupCallback) {
            this.callback = shareLoginPopupCallback;
        }

        /**
         * Can be called before the views exist; the name is kept for clicks even if nameView is
         * missing.
         */
        public void setShareName(String shareName) {
            this.shareName = shareName;
            TextView textView = this.nameView;
            if (textView != null) {
                textView.setText(shareName);
            }
        }
    }
}
