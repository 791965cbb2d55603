/*
 * Frame layout that, in each constructor, inflates its button layout into itself and links the
 * MuMuLoadingButton to its LoadingView. It then forces fixed sizes: 340×36 dp for the area, a 14
 * dp loader and text size 18. Errors are logged rather than thrown, which can leave the layout
 * partly built.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;

public class MuMuLoadingButtonLayout2 extends FrameLayout {

  public MuMuLoadingButtonLayout2(Context context) {
    super(context);
    this.initViewSafely();
  }

  public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initViewSafely();
  }

  public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initViewSafely();
  }

  /**
   * Any exception during inflation is logged so constructing the view never fails.
   */
  private void initViewSafely() {
    try {
      this.inflateAndLayout();
    } catch (Exception e) {
      Logger2.logException(e);
    }
  }

  private void inflateAndLayout() {
    Context context = this.getContext();
    if (context == null) {
      return;
    }

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    if (layoutInflater == null) {
      return;
    }

    // With attachToRoot true, inflate returns this layout itself, so later size changes apply to
    // the whole FrameLayout.
    View view = layoutInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_input_button2"), this, true);
    if (view == null) {
      return;
    }

    MuMuLoadingButton button = (MuMuLoadingButton)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
    LoadingView loadingView = (LoadingView)view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_loading"));
    if (button != null) {
      // The loading view may be null here; the button receives it either way.
      button.setLoadingView(loadingView);
    }

    // Fixed sizes for the button area and the loading indicator
    try {
      int loadingSize = DisplayUtils.dpToPx(14);
      int viewWidth =DisplayUtils.dpToPx(340);
      int viewHeight = DisplayUtils.dpToPx(36);

      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

      // Params may not be assigned yet while still inside the constructor, hence the fallback;
      // existing params are also overwritten with the fixed size.
      if(layoutParams == null){
        layoutParams = new LayoutParams(viewWidth, viewHeight);
      }
      layoutParams.width = viewWidth;
      layoutParams.height = viewHeight;
      view.setLayoutParams(layoutParams);

      DisplayUtils.applyTextSize(button, 18);

      if (loadingView != null) {
        ViewGroup.LayoutParams loadingViewLayoutParams = loadingView.getLayoutParams();
        // Only existing params on the loader are resized, but setSize is applied in both cases.
        if (loadingViewLayoutParams != null) {
          loadingViewLayoutParams.height = loadingSize;
          loadingViewLayoutParams.width = loadingSize;
          loadingView.setLayoutParams(loadingViewLayoutParams);
        }
        loadingView.setSize(loadingSize, loadingSize);
      }
    } catch (Exception e) {
      Logger2.logException(e);
    }
  }
}
