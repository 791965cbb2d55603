/*
 * A radio button that, after its normal drawing, paints a filled rounded bar centred along its
 * bottom edge while it is checked. initPaint reads the paint colour, corner radius, bar width and
 * gap from the bottom from resources once. onDraw clamps the bar to the view's bounds, and
 * setChecked forces a redraw so the bar follows the checked state.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuSubtitleRadioButton extends RadioButton {
    private Paint paint;
    /**
     * Radius, width and margin are pixel sizes from dimension resources. The zero defaults hold
     * only until initPaint runs in each constructor.
     */
    private int cornerRadius = 0;
    private int indicatorWidth = 0;
    private int bottomMargin = 0;
    private RectF rect;

    public MuMuSubtitleRadioButton(Context context) {
        super(context);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        int color = context.getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_brand_1"));
        paint.setColor(color);

        // 圆角、指示器宽度、底部边距
        rect = new RectF();
        cornerRadius = context.getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_4"));
        indicatorWidth = context.getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_40"));
        bottomMargin = context.getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_4"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // 先绘制文字和背景

        // 只有选中状态才绘制
        if (isChecked() && paint != null) {
            // 指示器位置：底部居中
            int bottomY = getHeight() - bottomMargin;

            // 矩形坐标：[左, 上, 右, 下]
            float left = (getWidth() - indicatorWidth) / 2f;
            // The bar runs from bottomMargin above the bottom edge down to the edge, so its height
            // equals bottomMargin. For example, width 200, height 48, indicatorWidth 40 and
            // bottomMargin 4 give the rect 80, 44, 120, 48.
            float top = bottomY;
            float bottom = getHeight();

            // When the view is narrower than indicatorWidth, left goes negative. It is pinned to
            // 0, and right is then cut to the view width.
            if(left < 0){
                left = 0;
            }

            float right = left + indicatorWidth;

            if(right > getWidth()){
                right = getWidth();
            }

            // Covers a view shorter than bottomMargin, where the computed top would be negative.
            if(top < 0){
                top = 0;
            }

            rect.set(
                    left,top,right,bottom
            );

            // 绘制圆角矩形
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate(); // 重绘，展示/隐藏指示器
    }
}
