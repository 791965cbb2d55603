/*
 * Gift card selection step of a payment. The list shows the order's gift cards taken from
 * PayContext. Each selection change is sent to AccountApi.uploadBatch, and the returned rebate
 * updates the total line and the adapter. The selection stays locked while a request is pending
 * and unlocks on success or failure. Confirm saves the adapter's summary back into PayContext,
 * reports RESULT_OK to the target fragment and pops the back stack. Back leaves without a result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.NewTitleBarView;

import java.util.List;

import org.json.JSONArray;

public class RechargeFragmentFactory
        extends BaseFragment
        implements FragmentBackHandler {

    private TextView totalView;
    private MuMuListView listView;
    private GiftCardAdapter adapter;

    /**
     * totalView and listView must be assigned before initAdapter, because it calls showTotal and
     * setAdapter on them.
     */
    private void initViews(View parent) {
        if (parent == null) {
            return;
        }
        NewTitleBarView titleBarView = (NewTitleBarView) parent
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_title_bar_view"));
        totalView = (TextView) parent
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_total_view"));
        listView = (MuMuListView) parent
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_list_view"));
        MuMuVerticalScrollBar verticalScrollBar = (MuMuVerticalScrollBar) parent
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_list_scroll_bar"));
        View confirmBtn = parent
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_confirm_btn"));

        // The back button leaves without saving, and the close button is hidden.
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeFragmentFactory.this.finish(false);
            }
        });
        titleBarView.setCloseButton(false, null);
        initAdapter();
        Resources resources = getResources();
        int widthDimen = resources
                .getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_8"));
        int heightDimen = resources
                .getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_60"));
        // The same drawable serves as both thumb backgrounds; thumb size comes from two dimension
        // resources.
        int res = ResourceHelper.getResId("drawable", "mumu_sdk_normal_scrollbar");
        verticalScrollBar.createThumbWithBackgrounds(widthDimen, heightDimen, res, res);
        verticalScrollBar.setScrollRate(0.7f);
        verticalScrollBar.bindListView(listView);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeFragmentFactory.this.confirm();
            }
        });
    }

    /**
     * The amount due is the order price minus the server's total rebate, both in fen. For example,
     * price 10000 and rebate 2500 give 7500. With a null response, rebate and card count stay 0
     * and the full price shows. The template is filled with card count, rebate and total, and the
     * adapter receives the same response and total.
     */
    private void showTotal(GiftCardResponse response) {
        PayContext.OrderInfo payParam = getPayParam();
        // Without order info, nothing is shown and the adapter is not updated.
        if (payParam == null) {
            return;
        }
        int priceInFen = payParam.priceInFen;
        int totalRebate = 0;
        int cardCount = 0;
        if (response != null) {
            totalRebate = response.getTotalRebateInt();
            List<?> dataList = response.getGiftCardDataList();
            cardCount = dataList != null ? dataList.size() : 0;
        }
        int total = priceInFen - totalRebate; // 应付
        String embeddingAmountText = PaymentUtils.formatAmount(totalRebate);
        String totalText = PaymentUtils.formatAmount(total);
        Resources resources = getResources();
        String resString = resources
                .getString(ResourceHelper.getResId("string", "mumu_sdk_select_gift_card_total"));
        String formatTotalAndAmountText = String.format(resString, cardCount, embeddingAmountText, totalText);
        totalView.setText(formatTotalAndAmountText);
        if (adapter != null) {
            adapter.updateData(response, total);
        }
    }

    /**
     * Runs on every non-empty selection change. The adapter is locked first so the selection
     * cannot change while this batch is being priced; both callback paths unlock it.
     */
    private void fetchRebate(List<GiftCard> selected) {
        if (mAc == null) {
            return;
        }

        PayContext payData = getPayData();
        PayContext.OrderInfo payParam = getPayParam();
        if (payData == null || payParam == null) {
            return;
        }
        int payType = getPayType();
        if (adapter != null) {
            adapter.setSelectionLocked(true);
        }
        // Only the selected cards are sent, together with order id, price in fen and pay type. The
        // second argument is a fixed 0.
        JSONArray jsonArray = PaymentUtils.cardsToJson(selected);
        ActivityCallback<GiftCardResponse> callback = new ActivityCallback<GiftCardResponse>(mAc) {
            @Override
            public void onSuccess(GiftCardResponse data) {
                super.onSuccess(data);
                if (adapter != null) {
                    adapter.setSelectionLocked(false);
                }
                // Unlocks before the isAdded check so the adapter never stays locked; views are
                // only touched while the fragment is attached.
                if (!isAdded()) {
                    return;
                }
                showTotal(data);
            }

            @Override
            public void showToast(String toast) {
                if (adapter != null) {
                    adapter.setSelectionLocked(false);
                }
                super.showToast(toast);
            }
        };
        AccountApi
                .getInstance()
                .uploadBatch(payParam.orderId, 0, payParam.priceInFen, payType, jsonArray, callback);
    }

    /**
     * Only a forced finish reports back. The target fragment then gets REQUEST_GIFT_CARD,
     * RESULT_OK and an empty intent. Either way the top back-stack entry is popped.
     */
    private void finish(boolean force) {
        if (force && getTargetFragment() != null) {
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(REQUEST_GIFT_CARD, Activity.RESULT_OK, intent);
        }
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Saves the adapter's current summary into PayContext, which initAdapter reads as the starting
     * total next time, then finishes with a result. Does nothing without pay data or adapter.
     */
    private void confirm() {
        PayContext data = getPayData();
        if (data == null) {
            return;
        }
        if (adapter != null) {
            data.setGiftCardSummary(adapter.getGiftCardData());
            finish(true);
        }
    }

    /**
     * Builds the adapter from the order price and the cards in PayContext. An empty selection
     * leads to the over toast, and any other change leads to fetchRebate. showTotal runs after the
     * adapter exists so the saved summary also reaches it.
     */
    private void initAdapter() {
        PayContext payData = getPayData();
        PayContext.OrderInfo payParam = getPayParam();
        if (payData == null || payParam == null) {
            return;
        }
        int payAmountInFen = payParam.priceInFen;
        List<GiftCard> giftCardEnvelopes = payData.getGiftCardEnvelopes();
        boolean hasUnusable = payData.hasUnusableGiftCards();
        adapter = new GiftCardAdapter(getActivityContext(),
                giftCardEnvelopes,
                hasUnusable,
                payAmountInFen,
                new GiftCardAdapter.GiftCardSelectionListener() {
                    @Override
                    public void onSelectionEmpty() {
                        RechargeFragmentFactory.this.showOverToast();
                    }

                    @Override
                    public void onSelectionChanged(List<GiftCard> selected) {
                        RechargeFragmentFactory.this.fetchRebate(selected);
                    }
                });
        GiftCardResponse dataForOrder = payData.getGiftCardSummary();
        showTotal(dataForOrder);
        listView.setAdapter(adapter);
    }

    public static RechargeFragmentFactory newInstance() {
        return new RechargeFragmentFactory();
    }

    /**
     * Request code passed to the target fragment's onActivityResult on confirm.
     */
    private static final int REQUEST_GIFT_CARD = 3;

    /**
     * Skipped when detached because getResources needs an attached fragment. Otherwise the toast
     * is posted to the UI thread through mAc.
     */
    private void showOverToast() {
        if (!isAdded()) {
            return;
        }
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                String toast = res.getString(ResourceHelper.getResId("string", "mumu_sdk_select_gift_card_over_toast"));
                Toaster.showText(toast);
            }
        });
    }


    /**
     * Consumes the back press and leaves without a result, like the back button.
     */
    @Override
    public boolean onBackPressed() {
        finish(false);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_select_gift_card"), container, false);
        initViews(parent);
        return parent;
    }
}
