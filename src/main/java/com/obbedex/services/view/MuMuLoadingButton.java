package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 带加载状态的按钮：加载中隐藏文字、显示 LoadingView，并且不响应点击
 */
public class MuMuLoadingButton extends TextView {
    private LoadingView loadingView;
    private boolean loading = false;
    private CharSequence savedText;

    public MuMuLoadingButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setGravity(Gravity.CENTER);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        if (loading) {
            return;
        }
        savedText = getText();
        super.setText("");
        loading = true;
        setClickable(false);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        super.setText(savedText);
        setClickable(true);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (loading) {
            // 加载中只记下文字，结束后再显示
            savedText = text;
            return;
        }
        super.setText(text, type);
    }
}
