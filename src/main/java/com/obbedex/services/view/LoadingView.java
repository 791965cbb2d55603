/*
 * Spinner wrapper that inflates a progress-bar layout and keeps its rotation in step with this
 * view's visibility. setVisibility(VISIBLE) starts a linear rotate animation on the inner bar, and
 * any other value clears the animation and hides the bar. show and hide change only the inner bar,
 * so a direct hide call leaves the outer view visible with no spinner.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResourceHelper;

/**
 * 加载的时候需要使用该view
 */
public class LoadingView extends LinearLayout {
    private View progressBar;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        progressBar = LayoutInflater.from(context).inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_custom_service_progress_bar"), this, false);
        addView(progressBar);

        // Starts spinning at construction when the view begins visible, for example from XML
        // defaults, because the overridden setVisibility is not called then.
        if (getVisibility() == View.VISIBLE) {
            show();
        }
    }

    public final void hide() {
        // The null check turns calls made before initView assigns the bar into no-ops.
        if (progressBar == null) {
            return;
        }
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 设置view中loading的尺寸（像素）
     */
    public void setSize(int width, int height) {
        // Only changes existing layout params. If the bar has none, nothing happens, and any
        // exception is logged rather than thrown.
        if (progressBar == null) {
            return;
        }
        try {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                progressBar.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    public final void show() {
        if (progressBar == null) {
            return;
        }

        // A new Animation is loaded on each show. The LinearInterpolator keeps the rotation at
        // constant speed instead of easing at each cycle.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getResId("anim", "mumu_sdk_rotate"));
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnimation(animation);
    }

    @Override
    public final void setVisibility(int visibility) {
        // super runs first so this view's own visibility changes before the inner bar is started
        // or stopped; INVISIBLE and GONE both stop the animation.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            show();
        } else {
            hide();
        }
    }

}
