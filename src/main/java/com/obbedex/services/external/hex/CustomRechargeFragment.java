package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 钱包自定义金额充值：输入金额（元），按兑换比例显示可得平台币，下单后进入支付页
 */
public class CustomRechargeFragment extends BaseFragment {
    private static final String EXTRA_RATE = "rate";
    private static final String EXTRA_CHOICE_ID = "choice_id";

    private View rootView;
    private EditText amountInput;
    private TextView coinsText;
    private int rate;
    private int choiceId;

    public static CustomRechargeFragment newInstance(int rate, int choiceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_RATE, rate);
        bundle.putInt(EXTRA_CHOICE_ID, choiceId);
        CustomRechargeFragment fragment = new CustomRechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rate = getArguments().getInt(EXTRA_RATE);
        choiceId = getArguments().getInt(EXTRA_CHOICE_ID);
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_custom_recharge"), container, false);
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_custom_recharge_title_bar_view"));
            titleBar.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_custom_recharge_title")));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            amountInput = (EditText) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_custom_recharge_input"));
            coinsText = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_custom_recharge_coins"));
            amountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    coinsText.setText(String.format("%s%s", getAmount() * rate,
                            getString(ResourceHelper.getResId("string", "mumu_sdk_coin_unit"))));
                }
            });
            rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_custom_recharge_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createOrder();
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private int getAmount() {
        String text = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void createOrder() {
        int amount = getAmount();
        if (amount <= 0) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_custom_recharge_amount_invalid")));
            return;
        }
        double price = amount;
        HttpApi.getInstance().fetchPayOrders(price, amount * rate, choiceId, new ApiResponseCallback<OrderInfo>(mAc) {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                if (!isAdded()) {
                    return;
                }
                LaunchManager.launchPay(mAc, orderInfo.data.orderId, String.valueOf(orderInfo.data.productId),
                        orderInfo.data.productName, String.valueOf(orderInfo.data.productPrice),
                        orderInfo.data.notify_url, null, "", "", 2);
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.show(msg);
            }
        });
    }
}
