package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 按 Adapter 逐行生成子 View 的 LinearLayout，用于嵌在滚动容器里的短列表
 */
public class MuMuLinearListView extends LinearLayout {
    private BaseAdapter adapter;

    public MuMuLinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        rebuildViews();
    }

    /** 数据变化后重新生成所有行 */
    public void rebuildViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
