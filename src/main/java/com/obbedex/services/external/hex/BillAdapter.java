/*
 * Shows order records as list rows, with setData supplying the list and a display mode and getView
 * filling one row per order. Mode 1 shows the order price and payment method, and any other mode
 * shows only a coin amount whose format depends on the order type. Status text is chosen from both
 * status and pay type, while status colour depends on status alone. Child views are looked up once
 * per inflated row and cached in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据显示Adapter
 */

public class BillAdapter extends BaseAdapter {

    /**
     * Kept for formatting string resources and resolving colours while rows are bound.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts as an empty list so getCount returns 0 before setData is called; getCount and getView
     * read it directly, so it must not be null.
     */
    private List<OrderInfo2> items = new ArrayList<>();
    /**
     * Value 1 selects the price-and-payment-method layout; every other value selects the
     * coin-amount layout.
     */
    private int mode;

    public BillAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are what getCount and getView will read.
     */
    public void setData(List<OrderInfo2> items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_bill_item_view"), parent, false);
            holder.name = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_name"));
            holder.time = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_time"));
            holder.sdkCoinNum = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_sdk_coin_num"));
            holder.normalCoinNum = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_normal_coin_num"));
            holder.payMethodName = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_pay_method_name"));
            holder.status = (TextView) convertView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_bill_item_status"));
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set as its tag when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        OrderInfo2 item = items.get(position);
        if (item != null) {
            holder.name.setText(item.productName);
            holder.time.setText(item.occurredTime);
            // Every field's visibility is set in both branches because a recycled row may last
            // have been bound in the other mode.
            if (mode == 1) {
                holder.sdkCoinNum.setVisibility(View.GONE);
                holder.normalCoinNum.setVisibility(View.VISIBLE);
                holder.payMethodName.setVisibility(View.VISIBLE);
                // The price is passed as text to the format string, so an orderPrice of 30 becomes
                // the argument "30".
                holder.normalCoinNum.setText(context.getString(ResourceHelper.getResId("string", "mumu_sdk_bill_page_goods_price_format"), String.valueOf(item.orderPrice)));
                holder.payMethodName.setText(item.payMethod);
            } else {
                holder.sdkCoinNum.setVisibility(View.VISIBLE);
                holder.normalCoinNum.setVisibility(View.GONE);
                holder.payMethodName.setVisibility(View.GONE);
                // Order type 0 uses the recharge format; any other type, such as 1 or 2, uses the
                // "_other" format with the same coin argument.
                if (item.orderType == 0) {
                    holder.sdkCoinNum.setText(context.getString(ResourceHelper.getResId("string", "mumu_sdk_bill_page_recharge_price_format"), String.valueOf(item.coin)));
                } else {
                    holder.sdkCoinNum.setText(context.getString(ResourceHelper.getResId("string", "mumu_sdk_bill_page_recharge_price_format_other"), String.valueOf(item.coin)));
                }
            }
            holder.status.setText(getStatusText(item.status, item.orderPayType));
            holder.status.setTextColor(getStatusColor(item.status));
        }
        return convertView;
    }

    /**
     * Status 0 gives "unfinished" for pay types 0 and 1; status 1 gives "success" for pay type 1
     * and "payment successful" for pay type 0; any other pair, such as status 2 or pay type 3,
     * falls through to "unknown".
     */
    private String getStatusText(int status, int orderPayType) {
        if (orderPayType == 1){
            if (status == 0) {
                return "未完成";
            } else if (status == 1) {
                return "成功";
            }
        } else if (orderPayType == 0) {
            if (status == 0) {
                return "未完成";
            } else if (status == 1) {
                return "支付成功";
            }
        }
        return "未知";
    }

    /**
     * Only status 0 gets the bill-status colour; every other status, including ones shown as
     * unknown, gets the brand colour.
     */
    private int getStatusColor(int status) {
        return context.getResources().getColor(ResourceHelper.getResId("color", status == 0 ? "mumu_sdk_global_bill_status" : "mumu_sdk_global_brand"));
    }

    /**
     * Caches the six text views of one row so they are looked up only when the row is inflated.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView time;
        public TextView sdkCoinNum;
        public TextView normalCoinNum;
        public TextView payMethodName;
        public TextView status;
    }

}
