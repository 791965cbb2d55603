/*
 * Layout that wraps a checkbox and lets a tap anywhere on the layout toggle it. The checkbox is
 * looked up only after inflation, so isChecked reports false until then.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ResourceHelper;

public class FloatingGuideCheckBoxView extends RelativeLayout {

  private CheckBox checkBox;

  public FloatingGuideCheckBoxView(Context context) {
    super(context);
  }

  public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returns false before onFinishInflate has run or when the layout has no view with the checkbox
   * id.
   */
  public boolean isChecked() {
    if (this.checkBox == null) {
      return false;
    }
    return this.checkBox.isChecked();
  }


  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Children exist only after inflation finishes, so the lookup cannot happen in the
    // constructors.
    this.checkBox = this.findViewById(ResourceHelper.getResId("id", "mumu_sdk_floating_check_box"));
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkBox != null) {
          // Guarded so that a layout without the checkbox ignores taps instead of throwing.
          checkBox.setChecked(!checkBox.isChecked());
        }
      }
    });
  }
}
