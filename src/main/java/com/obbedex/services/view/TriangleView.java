/*
 * A view that draws one filled, anti-aliased triangle in a color read from a color resource at
 * construction, which setColor can change later. onMeasure sizes the view from the parent's
 * constraints, with 48 by 24 pixels as the default. It stores the result in fields that
 * drawTriangle uses for the vertices. setMode picks the direction: 0 points the tip left, and any
 * other value points it right.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.services.external.hex.ResourceHelper;

public class TriangleView extends View {

    private int color;
    private Paint paint;
    private Path path;
    /**
     * These defaults are in raw pixels, not dp, and are used when the parent leaves the size open.
     */
    private final int fixedWidth = 48;
    private final int fixedHeight = 24;

    //测量后的宽度
    private int measuredWidth = 0;

    //测量后的高度
    private int measuredHeight = 0;
    private int mode;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    //根据父容器测量值、模式和默认尺寸，来确定填充View的实际尺寸
    private int measureSize(int measureSpec, int size) {
        // EXACTLY takes the parent's size, AT_MOST takes the smaller of the parent's limit and the
        // default, and UNSPECIFIED keeps the default. For example, an AT_MOST width of 30 gives
        // min(30, 48) = 30.
        int spec = MeasureSpec.getMode(measureSpec) ;
        int specSize = MeasureSpec.getSize(measureSpec) ;
        switch (spec) {
            case MeasureSpec.AT_MOST:
                //代表的是WRAP_CONTENT,这种模式一般做最小值的判断。
                size = Math.min(specSize, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                //一般用于自定义的View或者系统内部的View
                break;
            case MeasureSpec.EXACTLY:
                //代表的就是MATCH_PARENT或者一个精确值(比如100dp等)
                size = specSize ;
                break;
            default:
                size = 0 ;
                break;
        }

        return size ;

    }

    private void initPaint(Context context, AttributeSet attrs) {

        color = context.getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_black_88"));

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();

    }


    private void drawTriangle(Canvas canvas) {

        // The shared path is cleared on every draw, so segments from earlier frames do not pile
        // up.
        path.reset();
        // Mode 0 puts the tip at the middle of the left edge and the base on the right edge. With
        // the default 48x24 size, the vertices are (0,12), (48,0) and (48,24).
        if (mode == 0) {
            path.moveTo(0, measuredHeight / 2f );
            path.lineTo(measuredWidth, 0);
            path.lineTo(measuredWidth, measuredHeight );
        } else {
            path.moveTo(0, 0);
            path.lineTo(measuredWidth, measuredHeight / 2f);
            path.lineTo(0, measuredHeight);
        }

        path.close();

        canvas.drawPath(path, paint);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The results are kept in fields because drawTriangle reads them, and setMeasuredDimension
        // replaces what super.onMeasure just recorded.
        measuredWidth = measureSize(widthMeasureSpec, fixedWidth);
        measuredHeight = measureSize(heightMeasureSpec, fixedHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * Only 0 selects the left-pointing shape; every other value draws the right-pointing one.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
