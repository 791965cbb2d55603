/*
 * Loads two paged record lists through AccountApi, coin transactions (type 0) and orders (type 1).
 * Both are converted to OrderInfo2 and handed to the ItemListController. loadInitial requests the
 * first page of both at once. dispatchData waits until both have succeeded, then shows coin
 * records first and falls back to orders. loadMore appends the next page only when a list's size
 * is a multiple of the page size 10. showCachedData shows what is already held without a request.
 * Callbacks return early whenever the controller is not attached.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ApiResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class RecordListPresenter implements BillPresenterApi {

    private Activity activity;

    private ItemListController listController;

    /**
     * Kept as ArrayList so loadMore can append pages to it in place.
     */
    private ArrayList<OrderInfo2> coinRecords; //0

    private List<OrderInfo2> orderRecords; //1

    /**
     * Both flags are set by the first-page callbacks and gate dispatchData: true on success, false
     * on error.
     */
    private boolean coinLoaded = false;

    private boolean orderLoaded = false;

    public RecordListPresenter(Activity activity, ItemListController listController) {
        this.listController = listController;
        this.activity = activity;
    }

    @Override
    public void loadInitial() {

        // Page index 0 with 10 records per page.
        AccountApi.getInstance().fetchRecord(0, 10, new ApiResponseCallback<TransactionListResponse>(activity)  {
            @Override
            public void onSuccess(TransactionListResponse result) {

                if (!listController.isAttached()) {
                    return;
                }
                // Set even when result or its items are null. coinRecords then stays null, and
                // dispatchData shows nothing.
                coinLoaded = true;
                if (result != null) {
                    ArrayList<TransactionListResponse.TransactionRecord> records = result.items;

                    if (records != null) {
                        RecordListPresenter.this.coinRecords = convertCoinRecords(records);
                    }
                }

                // Whichever first-page callback arrives second does the display. The first one
                // stops at the flag check.
                dispatchData(0);

            }

            @Override
            public void onError(int errorCode, String message) {

                if (!listController.isAttached()) {
                    return;
                }
                coinLoaded = false;
                // After an error this flag stays false, so the other request's later success shows
                // nothing.
                listController.clear2();
            }
        });


        AccountApi.getInstance().fetchQueryPage(0, 10, new ApiResponseCallback<OrderListResponse>(activity) {
            @Override
            public void onSuccess(OrderListResponse result) {

                if (!listController.isAttached()) {
                    return;
                }

                orderLoaded = true;
                if (result != null) {
                    ArrayList<OrderListResponse.OrderItem> items = result.items;

                    if (items != null) {
                        RecordListPresenter.this.orderRecords = convertOrders(items);
                    }
                }

                // Also passes 0, so the first display prefers coin records whichever response
                // arrives last.
                dispatchData(0);
            }

            @Override
            public void onError(int errorCode, String message) {


                if (!listController.isAttached()) {
                    return;
                }

                orderLoaded = false;
                listController.clear2();
            }
        });

    }



    // type 0 prefers coin records, type 1 prefers order records
    private void dispatchData(int type) {
        // Requires both flags and both lists to be non-null. When both lists are empty, only the
        // tab index is selected and no items are set.
        if (!orderLoaded || !coinLoaded) {
            return;
        }

        if (type == 0) {
            if (coinRecords == null || orderRecords == null ) {
                return;
            }
            if (coinRecords.size() > 0) {
                listController.setItems(coinRecords, 0);
            } else if (orderRecords.size() > 0) {
                listController.setItems(orderRecords, 1);
            } else {
                listController.setSelectedIndex(0);
            }
        } else if (type == 1) {
            if (orderRecords == null || coinRecords == null) {
                return;
            }
            if (orderRecords.size() > 0) {
                listController.setItems(orderRecords, 1);
            } else if (coinRecords.size() > 0) {
                listController.setItems(coinRecords, 0);
            } else {
                listController.setSelectedIndex(1);
            }
        }

    }

    @Override
    public void showCachedData(int type) {
        if (type == 0) {
            if (coinRecords != null && coinRecords.size() > 0) {
                listController.setItems(coinRecords, 0);
            } else {
                listController.setSelectedIndex(0);
            }
        } else if (type == 1) {
            if (orderRecords != null && orderRecords.size() > 0) {
                listController.setItems(orderRecords, 1);
            } else {
                listController.setSelectedIndex(1);
            }
        }
    }

    @Override
    public void loadMore(int type) {
        if (type == 0) {
            //         金币记录
            if (coinRecords == null || coinRecords.size() == 0 || !isPageBoundary(coinRecords.size())) {
                listController.refresh();
                return;
            }
            AccountApi.getInstance().fetchRecord(coinRecords.size() / 10, 10, new ApiResponseCallback<TransactionListResponse>(activity) {
                @Override
                public void onSuccess(TransactionListResponse result) {


                    if (!listController.isAttached()) {
                        return;
                    }

                    if (result == null || result.items == null) {
                        listController.refresh();
                        return;
                    }

                    List<OrderInfo2> list = convertCoinRecords(result.items);
                    // An empty page leaves the list unchanged and only refreshes the controller.
                    if (list.size() <= 0) {
                        listController.refresh();
                        return;
                    }

                    // Appends in place and passes the same list back, so the controller gets every
                    // page loaded so far.
                    coinRecords.addAll(list);

                    listController.setItems(coinRecords, 0);

                }

                @Override
                public void onError(int errorCode, String message) {

                    if (!listController.isAttached()) {
                        return;
                    }


                    listController.refresh();
                }
            });
        } else if (type == 1) {
            // 订单记录
            if (orderRecords == null || orderRecords.size() == 0 || !isPageBoundary(orderRecords.size())) {
                listController.refresh();
                return;
            }
            // The page index comes from the size: 30 orders request page 3.
            AccountApi.getInstance().fetchQueryPage(orderRecords.size() / 10, 10, new ApiResponseCallback<OrderListResponse>(activity) {
                @Override
                public void onSuccess(OrderListResponse result) {

                    if (!listController.isAttached()) {
                        return;
                    }
                    if (result == null || result.items == null) {
                        listController.refresh();
                        return;
                    }

                    List<OrderInfo2> list = convertOrders(result.items);
                    if (list.size() <= 0) {
                        listController.refresh();
                        return;
                    }

                    orderRecords.addAll(list);

                    listController.setItems(orderRecords, 1);

                }

                @Override
                public void onError(int errorCode, String message) {

                    if (!listController.isAttached()) {
                        return;
                    }

                    listController.refresh();
                }
            });
        }
    }


    /**
     * Tags each entry with orderPayType 1 and copies the price. The coin and order type fields are
     * left unset. Callers pass a non-null list.
     */
    private List<OrderInfo2> convertOrders(List<OrderListResponse.OrderItem> items) {
        List<OrderInfo2> result = new ArrayList<>();


        for (int i = 0; i < items.size(); i++) {
            OrderInfo2 data = new OrderInfo2();
            OrderListResponse.OrderItem item = items.get(i);
            data.orderPayType =  1;
            data.orderPrice = item.orderPrice;
            data.occurredTime = item.occurredTime;
            data.orderId = item.orderId;
            data.payMethod = item.pay_method;
            data.productName = item.productName;
            data.status = item.status;
            result.add(data);
        }

        return result;
    }

    /**
     * Tags each entry with orderPayType 0 and copies the coin amount and order type, but not a
     * price.
     */
    private ArrayList<OrderInfo2> convertCoinRecords(List<TransactionListResponse.TransactionRecord> items) {
        ArrayList<OrderInfo2> result = new ArrayList<>();


        for (int i = 0; i < items.size(); i++) {
            OrderInfo2 data = new OrderInfo2();
            TransactionListResponse.TransactionRecord item = items.get(i);

            data.orderPayType = 0;
            data.coin = item.coin;
            data.occurredTime = item.occurredTime;
            data.orderId = item.orderId;
            data.orderType = item.orderType;
            data.payMethod = item.pay_method;
            data.productName = item.productName;
            data.status = item.status;
            result.add(data);
        }

        return result;
    }

    //是否是P*10页面
    private boolean isPageBoundary(int size) {
        // True for sizes such as 10 or 30, false for 25. Zero also passes, so callers rule out
        // empty lists first.
        return size % 10 == 0;
    }
}
