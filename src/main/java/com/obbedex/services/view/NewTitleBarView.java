/*
 * A title bar with a back button, a centred title and a close button, all taken from an inflated
 * layout. Each setter shows or hides one of the three views and, where it takes one, attaches the
 * given click listener. When made visible, the back button also gets an arrow icon on its start
 * side. All setters rely on initViews having found the three ids in the layout.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;

public class NewTitleBarView extends RelativeLayout {

    private TextView titleBackButton;
    private TextView titleCenterView;
    private View closeButton;

    public NewTitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate adds the layout to this view and returns this view
        // itself. So contentView is the bar, and the lookups search its new children.
        View contentView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_new_title_bar_view"),this,true);

        titleBackButton = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_back_btn"));
        titleCenterView = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_center_view"));
        closeButton = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
    }

    /**
     * Sets only the listener and leaves visibility alone, unlike setCloseButton.
     */
    public void setCloseClickListener(OnClickListener onClickListener)
    {
        closeButton.setOnClickListener(onClickListener);
    }

    public void setBackButton(boolean isVisible,OnClickListener clickListener)
    {
        // The listener at the end is set in both cases, and passing null clears it.
        titleBackButton.setVisibility(isVisible? View.VISIBLE:View.GONE);
        if(isVisible)
        {
            // The icon is applied only when showing. Hiding leaves any icon set earlier.
            Drawable backDrawable = getResources().getDrawable(ResourceHelper.getResId("drawable", "mumu_sdk_icon_back_arrow"));
            if(backDrawable != null)
            {
                int drawableSizePixel = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_back_arrow_size"));
                // setCompoundDrawablesRelative uses the drawable's bounds as given, so they are
                // set to a square of the dimension resource size. Relative placement puts the
                // arrow at the start, which is the right side in right-to-left layouts.
                backDrawable.setBounds(0,0,drawableSizePixel,drawableSizePixel);
                titleBackButton.setCompoundDrawablesRelative(backDrawable,null,null,null);

            }
        }
        titleBackButton.setOnClickListener(clickListener);
    }

    /**
     * The text is set whether the title is shown or hidden.
     */
    public void setTitle(boolean isVisible, String title)
    {
        titleCenterView.setVisibility(isVisible? View.VISIBLE:View.GONE);
        titleCenterView.setText(title);
    }

    public void setCloseButton(boolean isVisible,OnClickListener clickListener)
    {
        closeButton.setVisibility(isVisible? View.VISIBLE:View.GONE);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Takes a raw View visibility constant such as View.GONE and leaves the listener alone.
     */
    public void setCloseBtnVisibility(int visible){
        closeButton.setVisibility(visible);
    }
}
