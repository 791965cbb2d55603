/*
 * A bottom-anchored panel that shows a hide icon and a title. The constructor inflates the layout
 * and sizes both by device build, and createLayoutParams builds the window parameters for adding
 * the panel to an activity's window. setIconHovered swaps the icon between its normal and hovered
 * drawables, and the three getters report the icon's centre and radius. Every resource is looked
 * up by name through ResourceHelper, so ResourceHelper.init must have run first; otherwise each
 * lookup returns 0.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatingHideView extends RelativeLayout {

    private ImageView iconView;
    private int iconRes;

    public FloatingHideView(Context context) {
        this(context, null);
    }

    public FloatingHideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts as the normal drawable, so a call to setIconHovered(false) right after
        // construction changes nothing.
        this.iconRes = ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide");

        // Any failure here, including one thrown inside applyDimens, is logged and can leave
        // iconView null; the getters then return -1 or 0.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_floating_hide"), this, true);
            this.iconView = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_hide_icon"));

            this.applyDimens();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Builds parameters for a full-width panel window at the bottom of the screen, made
     * non-focusable so that key input stays with the activity.
     */
    public static WindowManager.LayoutParams createLayoutParams(Activity activity, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        DisplayCutoutHelper.applyCutoutMode(activity, params);

        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // A height of 0 means the dimension resource is used; any other value is taken as a full
        // height and cut to one third, so 1800 becomes 600. If the height is 0 and the activity is
        // null, the height stays 0.
        if (height == 0 && activity != null) {
            final Resources resources = activity.getResources();
            if (resources != null) {
                height = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_floating_hide_dialog_height"));
            }
        } else {
            height = height / 3;
        }
        params.height = height;
        return params;
    }

    private void applyDimens() {
        // Special builds use the simulator dimensions for both the icon size and the title's top
        // margin.
        boolean isSimulator = DeviceChecker.isSpecialBuild();
        int res = ResourceHelper.getResId("dimen", isSimulator ? "mumu_sdk_float_bt_size_simulator" : "mumu_sdk_float_bt_size");

        if (this.iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();

                if (layoutParams != null) {
                int size = getResources().getDimensionPixelSize(res);
                layoutParams.width = layoutParams.height = size;
                iconView.setLayoutParams(layoutParams);
            }
        }

        TextView tvTitle = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_hide_title"));
        if (tvTitle != null) {
            // The cast needs the title's parent to supply margin params; a ClassCastException here
            // is caught by the constructor's try.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = getResources()
                        .getDimensionPixelSize(ResourceHelper.getResId("dimen", isSimulator ? "mumu_sdk_dp_21" : "mumu_sdk_dp_15"));
                tvTitle.setLayoutParams(layoutParams);
            }
        }
    }

    public void setIconHovered(boolean hovered) {

        // Both early returns skip reloading the drawable when the requested state is already
        // shown.
        if (hovered && this.iconRes == ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide_hovered")) {
            return;
        }
        if (!hovered && this.iconRes == ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide")) {
            return;
        }
        this.iconRes = hovered ?
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide_hovered") :
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_floating_hide");

        if (this.iconView != null) {
            try {
                this.iconView.setImageResource(this.iconRes);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    public float getHideIconCenterX() {
        // Returns -1 when there is no icon. Otherwise it adds the left padding and half the width
        // to x, so x 100, padding 10 and width 80 give 150.
        return this.iconView != null ? this.iconView.getX() + this.iconView.getPaddingLeft() + this.iconView.getWidth() * 0.5F : -1.0F;
    }

    public float getHideIconCenterY() {
        return this.iconView != null ? this.iconView.getY() + this.iconView.getPaddingTop() + this.iconView.getHeight() * 0.5F : -1.0F;
    }

    public int getHideIconRadius() {
        // Integer half of the width, so a width of 81 gives 40; returns 0 when there is no icon.
        return this.iconView != null ? this.iconView.getWidth() / 2 : 0;
    }
}
