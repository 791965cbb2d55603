package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表，对外提供滚动范围，供 MuMuVerticalScrollBar 绘制滚动条
 */
public class MuMuListView extends ListView {

    public MuMuListView(Context context) {
        super(context);
    }

    public MuMuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
