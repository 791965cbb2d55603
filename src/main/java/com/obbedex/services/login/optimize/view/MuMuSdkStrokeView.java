/*
 * TextView that draws outlined text. Constructors set text size 18 and a black text colour. Each
 * onDraw first draws a 1-pixel white stroke pass, then restores the original colours and fill
 * style and draws the text normally on top. The white is read from resources once and cached in
 * two fields.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuSdkStrokeView extends TextView {

  /**
   * -1 is itself a valid ARGB value, so strokeColorLoaded, not this value, records whether the
   * colour was read.
   */
  private int strokeColor = -1;
  private boolean strokeColorLoaded = false;

  public MuMuSdkStrokeView(Context context) {
    super(context);
    applyStrokeStyle();
  }

  public MuMuSdkStrokeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyStrokeStyle();
  }

  public MuMuSdkStrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyStrokeStyle();
  }

  private void applyStrokeStyle() {
    DisplayUtils.applyTextSize(this, 18);

    Resources resources = this.getResources();
    if (resources != null) {
      setTextColor(resources.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_black")));
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    try {
      // Saved before the stroke colour replaces it, so the normal colours can be restored at the
      // end.
      ColorStateList textColor = this.getTextColors();

      Paint paint = this.getPaint();
      if (paint != null) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10.0F);

        // The colour is looked up only on the first draw that has resources and reused afterwards.
        if (!strokeColorLoaded) {
          Resources resources = this.getResources();
          if (resources != null) {
            strokeColor = resources.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white"));
            strokeColorLoaded = true;
          }
        }
        if (strokeColorLoaded) {
          this.setTextColor(strokeColor);
        }

        paint.setStrokeWidth(1.0F);
        super.onDraw(canvas);
        // Resets to fill so the final draw paints solid glyphs over the outline.
        paint.setStyle(Paint.Style.FILL);
      }

      // Puts back the full colour state list, not just the current colour.
      setTextColor(textColor);
    } catch (Exception e) {
      Logger2.logException(e);
    }

    // Runs even if the stroke pass threw, so the text is still drawn without an outline.
    super.onDraw(canvas);
  }
}
