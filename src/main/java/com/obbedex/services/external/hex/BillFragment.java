/*
 * Shows a two-tab list of bill records. A RecordListPresenter is given this fragment as its
 * ItemListController, and the overridden controller methods update the views. onCreateView
 * inflates the layout, wires the views in initViews and starts the first load behind the loading
 * view. currentTab is the shared state: it starts at 2 (no tab), changes only in updateTabColors,
 * and decides which results reach the adapter and which tab load-more asks for. The view methods
 * switch among a loading view, a failure view with a reload button, and a detail area holding
 * either the list or the empty text.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;

import java.util.List;

public class BillFragment extends BaseFragment implements ItemListController, View.OnClickListener {
    /**
     * Tab indexes, used as the index passed to the presenter and received in setItems and
     * setSelectedIndex.
     */
    private static final int SDK_COIN = 0;
    private static final int NORMAL_COIN = 1;
    // no tab chosen yet
    private static final int INIT = 2;
    private TextView emptyText;
    private ViewGroup detailContainer;
    private LoadMoreListView listView;
    private BillAdapter adapter;
    private BillPresenterApi presenter;
    private TextView sdkCoinTab, otherTab;
    /**
     * Starts at INIT, so results for either tab are accepted until one tab has been chosen.
     */
    private int currentTab = 2;
    private View rootView;
    private View loadingView, loadFailView;
    private TextView reloadButton;

    /**
     * Ids other than 0 or 1 return before refresh, leaving colours, presenter and load-more
     * untouched. A valid id shows that tab's cached data, then ends any pending load-more.
     */
    private void selectTab(int id) {
        switch (id) {
            case 0:
                updateTabColors(0);
                presenter.showCachedData(0);
                break;
            case 1:
                updateTabColors(1);
                presenter.showCachedData(1);
                break;
            default:
                return;
        }

        refresh();
    }

    /**
     * Any index other than 0 or 1 resets currentTab to INIT, so the next results of either tab are
     * accepted again.
     */
    private void updateTabColors(int index) {
        if (index == 0) {
            sdkCoinTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_brand")));
            otherTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_30")));
            currentTab = 0;
        } else if (index == 1) {
            sdkCoinTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_30")));
            otherTab.setTextColor(getActivity().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_brand")));
            currentTab = 1;
        } else {
            currentTab = 2;
        }
    }

    private void initViews() {
        // The presenter exists before any view is looked up, and reloadBills and the load-more
        // listener both need it.
        presenter = new RecordListPresenter(getActivity(), this);

        detailContainer = (ViewGroup) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_detail_container"));
        sdkCoinTab = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_sdk_coin_tab"));
        otherTab = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_other_tab"));

        loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_loading"));
        loadFailView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_load_fail_container"));
        reloadButton = (TextView) loadFailView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_reload_btn"));
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadBills();
            }
        });
        emptyText = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_empty_content"));
        reloadButton = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_reload_btn"));

        listView = (LoadMoreListView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_list_view"));
        adapter = new BillAdapter(getActivity());
        listView.setAdapter(adapter);
        // Load-more asks only for the current tab; while currentTab is INIT nothing is requested.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (currentTab == SDK_COIN) {
                    presenter.loadMore(0);
                } else if (currentTab == NORMAL_COIN) {
                    presenter.loadMore(1);
                }
            }
        });
        // Clicks on the root reach onClick, whose ids match neither tab, so there they fall to the
        // empty else branch.
        rootView.setOnClickListener(this);
        TextView titleBar = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_back"));
        titleBar.setText(ResourceHelper.getResId("string", "mumu_sdk_wallet_bill"));

        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.onBackPressed();
            }
        });
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When closeWithCheckPayStatus returns true the activity is left open.
                if (closeWithCheckPayStatus()) {
                    return;
                }
                mAc.finish();
            }
        });
        otherTab.setOnClickListener(this);
        sdkCoinTab.setOnClickListener(this);
    }

    /**
     * Serves both the first load from onCreateView and the retry button on the failure view.
     */
    private void reloadBills() {
        showLoading();
        presenter.loadInitial();
    }

    public static BillFragment newInstance() {
        return new BillFragment();
    }

    @Override
    public void setSelectedIndex(int index) {
        // Once a tab is chosen, empty results for the other tab are ignored: with currentTab 1,
        // setSelectedIndex(0) returns here, while with currentTab INIT it selects tab 0.
        if (currentTab != index && currentTab != INIT) {
            return;
        }
        updateTabColors(index);
        emptyText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.GONE);
        if (index == SDK_COIN) {
            emptyText.setText(ResourceHelper.getResId("string", "mumu_sdk_sdk_bill_page_no_bill_sdk_coin"));
        } else if (index == NORMAL_COIN) {
            emptyText.setText(ResourceHelper.getResId("string", "mumu_sdk_sdk_bill_page_no_bill_normal_coin"));
        } else {
            return;
        }
    }

    @Override
    public void setItems(List<OrderInfo2> items, int index) {
        // Null or empty results show the empty state, subject to the tab check in
        // setSelectedIndex.
        if (items == null || items.size() == 0) {
            setSelectedIndex(index);
        } else {
            showContent();
        }
        // Example: currentTab INIT and tab 1 results arrive first, so the second branch fills the
        // adapter and sets currentTab to 1; later tab 0 results fail both checks and only reach
        // refresh below.
        if (index == SDK_COIN && (currentTab == SDK_COIN || currentTab == INIT)) {
            adapter.setData(items, SDK_COIN);
            adapter.notifyDataSetChanged();
            refresh();
            updateTabColors(SDK_COIN);
            return;
        }
        if (index == NORMAL_COIN && (currentTab == NORMAL_COIN || currentTab == INIT)) {
            adapter.setData(items, NORMAL_COIN);
            adapter.notifyDataSetChanged();
            refresh();
            updateTabColors(NORMAL_COIN);
            return;
        }
        // Results for a tab not on screen stay out of the adapter; only the load-more footer is
        // finished.
        refresh();
    }

    @Override
    public void refresh() {
        // Only ends the list's load-more state; list data is changed in setItems.
        listView.finishLoadMore();
    }

    @Override
    public void clear2() {
        // Shows the failure view with its reload button and hides the loading view, detail area
        // and empty text.
        loadingView.setVisibility(View.GONE);
        detailContainer.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public boolean isAttached() {
        // Reports whether the fragment is currently added to its activity.
        return this.isAdded();
    }

    /**
     * Shows the list inside the detail area; emptyText ends up GONE, as the second call overrides
     * INVISIBLE.
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Hides the whole detail area rather than the list itself, so the list keeps its own
     * visibility for when the area returns.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getResId("id", "mumu_sdk_bill_sdk_coin_tab")) {
            selectTab(SDK_COIN);
        } else if (v.getId() == ResourceHelper.getResId("id", "mumu_sdk_bill_other_tab")) {
            selectTab(NORMAL_COIN);
        } else {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initViews, which looks every view up in rootView; reloadBills runs after
        // initViews because it needs the presenter and loadingView.
        rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_bill"), container, false);
        initViews();
        reloadBills();
        return rootView;
    }
}
