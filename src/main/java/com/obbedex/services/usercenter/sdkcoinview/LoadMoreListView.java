/*
 * Extends ListView so that when scrolling comes to rest with the last row visible, it shows a
 * footer row and asks a listener for more data once. onScroll caches the current item count
 * because onScrollStateChanged does not receive it, and the idle check compares that count with
 * the last visible position. A loading flag blocks further requests until the caller invokes
 * finishLoadMore, which also removes the footer.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbedex.services.external.hex.ResourceHelper;

/**
 * Description：自定义带加载更多的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private View footerView;//底部布局

    /**
     * Set when a request fires and cleared only by finishLoadMore, so no further load request
     * fires until the caller calls it.
     */
    private boolean isLoading = false;//是否正在加载
    private int totalItemCount;

    private OnLoadMoreListener loadMoreListener;

    private Context mContext;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        footerView = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_list_foot_view"), null);
        setOnScrollListener(this);
    }

    public void finishLoadMore() {
        isLoading = false;
        removeFooterView(footerView);
    }

    //滑动过程中回调
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    //状态改变过程中回调
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleItemIndex = view.getLastVisiblePosition();
        // Example: with 20 items, the request fires only when scrolling stops with position 19 on
        // screen and no load is pending.
        if (!isLoading && scrollState == SCROLL_STATE_IDLE && lastVisibleItemIndex == totalItemCount - 1) {
            isLoading = true; //防止重复调用
            addFooterView(footerView);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        loadMoreListener = l;
    }

}
