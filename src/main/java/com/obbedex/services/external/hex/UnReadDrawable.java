package com.obbedex.services.external.hex;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 悬浮球上的未读数红点：圆形红底白字，超过上限显示 "99+"，无数字时只画一个小红点
 */
public class UnReadDrawable extends Drawable {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int maxCount = 99;
    private int count;
    private boolean animated;
    private float scale = 1f;

    public UnReadDrawable() {
        bgPaint.setColor(Color.parseColor("#FF4D4F"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidateSelf();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidateSelf();
    }

    public void setSize(int size) {
        this.size = size;
        invalidateSelf();
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCount(int count) {
        boolean changed = this.count != count;
        this.count = count;
        if (changed && animated && count > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scale = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animator.start();
        } else {
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * scale;
        if (count <= 0) {
            canvas.drawCircle(cx, cy, radius / 2f, bgPaint);
            return;
        }
        canvas.drawCircle(cx, cy, radius, bgPaint);
        String text = count > maxCount ? maxCount + "+" : String.valueOf(count);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bgPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
