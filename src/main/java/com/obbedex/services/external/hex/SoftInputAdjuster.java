/*
 * Resizes a fullscreen activity's content when the soft keyboard covers part of the window. attach
 * registers a global layout listener on the first child of android.R.id.content. On each layout
 * pass, the visible window height is compared with the root view height, and the content is shrunk
 * or given back its original height. Non-fullscreen activities, or a content frame with no child,
 * are left alone.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputAdjuster {

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;
    private int lastVisibleHeight;

    private SoftInputAdjuster(Activity activity) {

        if (!DimenUtil.isFullscreen(activity)) {
            return;
        }

        FrameLayout decorView = ((FrameLayout) activity.findViewById(android.R.id.content));
        this.contentView = decorView.getChildAt(0);

        if (this.contentView == null) {
            return;
        }

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        // Keeps the layout-param value, which may be MATCH_PARENT's -1, and restores it when the
        // keyboard hides.
        this.originalHeight = this.contentParams.height;
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public static void attach(Activity activity) {
        // The instance stays reachable through the listener it registered, so the unused result is
        // enough.
        new SoftInputAdjuster(activity);
    }

    private void adjustLayout() {

        int visibleHeight = getVisibleHeight();

        // Skips passes where the visible height has not changed, which also stops this method's
        // own requestLayout from resizing again.
        if (visibleHeight == this.lastVisibleHeight) {
            return;
        }

        int rootViewHeight = this.contentView.getRootView().getHeight();
        int heightDiff = rootViewHeight - visibleHeight;
        // A gap larger than a quarter of the root height counts as the keyboard being shown. With
        // a root of 2000 and a visible height of 1200, the gap is 800, which is more than 500, so
        // the height becomes 1200.
        if (heightDiff > rootViewHeight / 4) {
            this.contentParams.height = rootViewHeight - heightDiff;
        } else {
            this.contentParams.height = this.originalHeight;
        }

        this.contentView.requestLayout();
        this.lastVisibleHeight = visibleHeight;
    }
}
