/*
 * Screen for paying an order with platform coin after the user enters a payment password.
 * onCreateView loads the login info, pay type and pay context into fields, then wires the commit
 * action, which branches on sdkCoinState. Type 2 checks the password and then submits a game
 * record; type 1 submits the payment and starts polling the order. Polling runs orderPollTask on a
 * main-thread Handler every 500 ms until status 4 reports success, status 2 or 3 reports failure,
 * or the request fails. The started and polling flags are shared with onStart and onStop, so
 * polling pauses while the screen is stopped and resumes on restart.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.Const;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 使用平台币支付
 */

public class SdkCoinPayFragment extends CommitPayPwdFragment {

    /**
     * Uses the main looper, so each poll run and the UI changes it makes happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onStop. A poll reply that arrives while this is false is dropped without
     * rescheduling, and onStart reposts the task if polling is still set.
     */
    private boolean started = true;
    /**
     * True from a successful coin submission until a final status or a request error. onStart
     * reads it to decide whether to resume polling.
     */
    private boolean polling;
    private int payType;
    private String orderId;
    private View changePwsButton;
    /**
     * payState holds the coin amount from the pay context, and sdkCoinState holds the coin type,
     * which picks the commit branch (1 or 2).
     */
    private int payState;
    private int sdkCoinState;
    private LoginInfo loginInfo = null;
    private int payAmount;
    private String goodsName;
    private TextView failTipsView;
    /**
     * Copied from the pay context's retention-handled flag. When true, closing skips the retention
     * request, and every result dialog receives it as its last argument.
     */
    private boolean useSdkCoin;

    public SdkCoinPayFragment() {
        layoutStyle = 1;
    }

    /**
     * The login info and pay type go into the argument Bundle under the keys that loadArguments
     * reads back, so they survive the fragment being recreated.
     */
    public static SdkCoinPayFragment newInstance(LoginInfo loginInfo, int payType) {
        SdkCoinPayFragment fragment = new SdkCoinPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_login_info", loginInfo);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only remainChance drives the tip. For any value of 0 or more, the formatted tip is shown and
     * repeated in a failure dialog; at exactly 0, input is also locked and commit disabled. A
     * negative value only clears the codes and resets the button text.
     */
    private void showPwdError(int errorCount, int remainChance) {
        clearCodes();
        commitButton.setText(mAc.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_pay_page_btn_content")));
        if (remainChance >= 0) {
            failTipsView.setVisibility(View.VISIBLE);
            failTipsView.setText(Html.fromHtml(mAc.getResources()
                    .getString(ResourceHelper.getResId("string", "mumu_sdk_commit_pay_pws_fial_tips"), remainChance)));
            if (remainChance == 0) {
                inputLocked = true;
                disableCommit();
            }
            if (failTipsView.getText() != null) {
                String content = failTipsView.getText().toString();
                showDialog(content);
            }
        }
    }

    /**
     * An empty message falls back to a fixed failure text, so the dialog is never blank. The 0
     * passed here matches the other failure calls, while the success path passes 1.
     */
    private void showDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            LegacySdkApi.showDialog(mAc, 0, msg, useSdkCoin);
        } else {
            LegacySdkApi.showDialog(mAc, 0, "平台币支付失败", useSdkCoin);
        }
    }

    /**
     * A null reply, or one that needs no retention, closes the page. Otherwise a retention page is
     * shown, built with the pay type, the amount and this class's name.
     */
    private void handleRetention(RetentionInfo retentionInfo) {
        if (retentionInfo == null || !retentionInfo.needPayRetention()) {
            closePage();
            return;
        }
        show(PayRetentionFragment.newInstance(retentionInfo, loginInfo, payType, payAmount, SdkCoinPayFragment.class.getName()));
    }

    /**
     * Puts a status text on a disabled commit button while a request runs. showError below is the
     * counterpart that re-enables the button.
     */
    private void showMessage(String msg) {
        disableCommit();
        commitButton.setText(msg);
    }

    /**
     * Each run queries the order once, and only a non-final status reschedules it, 500 ms later.
     * Replies are ignored once the fragment is detached or stopped.
     */
    private Runnable orderPollTask = new Runnable() {
        @Override
        public void run() {
            // Without an order id there is nothing to query, so the chain ends here and the button
            // is re-enabled for a retry.
            if (TextUtils.isEmpty(orderId)) {
                showError(getString(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm")));
                return;
            }
            HttpApi.getInstance().queryByCode(orderId, new ApiResponseCallback<CodeQueryResponse>(mAc) {
                @Override
                public void onSuccess(CodeQueryResponse data) {
                    if (!isAdded()) {
                        return;
                    }
                    // While the screen is stopped, the reply is dropped without rescheduling.
                    // onStart restarts the chain because polling is still true.
                    if (!started) {
                        return;
                    }
                    // A null reply or null data ends the chain without changing polling or the
                    // button.
                    if (data != null && data.data != null) {
                        CodeQueryResponse.OrderStatusData content = data.data;
                        // Status 4 is the success path: stop polling, show the success dialog,
                        // track the event with the order id when known, pop this page and report
                        // SUCCESS on the SDK coin channel.
                        if (content.status == 4) {
                            polling = false;
                            // 显示成功弹窗
                            LegacySdkApi.showDialog(mAc, 1, "", useSdkCoin);
                            HashMap<String, Object> eventValues = new HashMap<>();
                            PayContext.OrderInfo orderInfo = getPayParam();
                            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderId)) {
                                eventValues.put("payment_order_id", orderInfo.orderId);
                            }
                            AnalyticsEvents.trackEventMap("funds_with_coin_pay_success", eventValues);
                            Activity ac = getActivityContext();
                            if (ac != null) {
                                // The back stack is popped immediately, before the result is
                                // handed on, so this page is already gone when handlePayResult
                                // runs.
                                ac.getFragmentManager().popBackStackImmediate();
                            }
                            getBaseActivityApi().handlePayResult(PayResultBuilder.build(Const.PayChannel.SDK_COIN, PayResult.SUCCESS, data.getMsg()), mAc);
                        } else if (content.status == 3 || content.status == 2) {
                            polling = false;
                            ToastUtil.show(data.getMsg());
                            showError(getString(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm")));
                            LegacySdkApi.showDialog(mAc, 0, data.getMsg(), useSdkCoin);
                        } else {
                            handler.postDelayed(orderPollTask, 500);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    // A request error also stops polling. A detached fragment, by contrast, just
                    // drops the reply and leaves the flag set.
                    polling = false;
                    LegacySdkApi.showDialog(mAc, 0, msg, useSdkCoin);
                    ToastUtil.show(msg);
                    showError(getString(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm")));
                }
            });
        }
    };

    /**
     * Runs on the password-checked path. The price is scaled to cents and truncated by intValue;
     * for example, 6.00 becomes 600. The second amount is payValue minus payState; for example,
     * 600 minus 100 is 500. A reply without an order id fails the payment; otherwise the returned
     * order is stored in the pay context and the page goes back. With no pay param the payment is
     * CANCELED.
     */
    private void submitPayment(final String code, int payValue, int payState) {
        PayContext.OrderInfo orderInfo = getPayParam();
        if (orderInfo != null) {
            int priceCents = new BigDecimal(orderInfo.price).multiply(new BigDecimal(100)).intValue();
            HttpApi.getInstance().submitGameRecord(priceCents, payValue - payState, orderInfo.orderId,
                    orderInfo.productId, orderInfo.productName, 1, new BigDecimal(orderInfo.price).floatValue(),
                    orderInfo.callbackUrl, orderInfo.serverId, orderInfo.roleId, "", code, new ApiResponseCallback<GameRecordResponse>(mAc) {
                        @Override
                        public void onSuccess(GameRecordResponse data) {
                            if (!isAdded()) return;
                            if (data == null || data.data == null || TextUtils.isEmpty(data.data.orderId)) {
                                closePay(PayResult.FAILED);
                            } else {
                                PayContext payData = getPayData();
                                if (payData != null) {
                                    payData.setOrderInfo(data.data);
                                }
                                backImmediate();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            if (!isAdded()) return;
                            ToastUtil.show(msg);
                            closePay(PayResult.FAILED);
                        }
                    });
        } else {
            closePay(PayResult.CANCELED);
        }
    }

    /**
     * Checks the entered code through fetchPhoneCode with the scene "pay_psw_change". Code 2102 is
     * handled as a wrong password, and any other non-null reply goes on to submitPayment. A null
     * reply does nothing.
     */
    private void verifyPassword(final String code, final int payValue, final int payState, final int sdkCoin) {
        HttpApi.getInstance().fetchPhoneCode(code, "pay_psw_change",
                new ApiResponseCallback<PayPswCheckResult>(mAc) {
                    @Override
                    public void onSuccess(PayPswCheckResult data) {
                        if (!isAdded()) {
                            return;
                        }
                        if (data != null) {
                            if (data.getCode() == 2102) {
                                showPwdError(data.errorCount, data.remainChance);
                                clearCodes();
                            } else {
                                submitPayment(code, payValue, payState);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.show(msg);
                        clearCodes();
                        showError(getString(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm")));
                    }
                });
    }

    private void showError(String msg) {
        enableCommit();
        commitButton.setText(msg);
    }

    /**
     * Bundle values are read first. The pay-context fields are filled only when mAc is non-null
     * and a pay context exists. Otherwise payState, sdkCoinState and payAmount stay 0, and a later
     * commit click can only reach the CANCELED branch.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            final Serializable obj = bundle.getSerializable("extra_login_info");
            // The instanceof check leaves loginInfo null when the extra is missing or of another
            // type.
            if (obj instanceof LoginInfo) {
                this.loginInfo = (LoginInfo) obj;
            }
            this.payType = bundle.getInt("PAY_TYPE");
        }
        if (mAc != null) {
            PayContext payData = getPayData();
            if (payData != null) {
                useSdkCoin = payData.isRetentionHandled();
                payState = payData.getCoinAmount();
                sdkCoinState = payData.getCoinType();
                PayContext.OrderInfo orderInfo = getPayParam();
                if (orderInfo != null) {
                    // Price in fen, shown on screen and sent as the pay amount in both commit
                    // branches.
                    payAmount = orderInfo.priceInFen;
                    goodsName = orderInfo.productName;
                }
            }
        }
    }

    private void showChangePwsButton() {
        changePwsButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCloseClicked() {
        // Falls back to getActivity when mAc is unset. With no activity, or when retention is
        // already handled, the page closes at once.
        final Activity ac = mAc != null ? mAc : getActivity();
        if (ac == null || useSdkCoin) {
            closePage();
        } else {
            // A failed retention lookup also just closes the page.
            OrderRequest.fetchRetention(getPayData(), payType, new ApiResponseCallback<RetentionInfo>(ac) {
                @Override
                public void onSuccess(RetentionInfo data) {
                    handleRetention(data);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    closePage();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resizeFragmentContainer(getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_width")), getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_height")));
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are loaded here, before payAmount and goodsName are written into the views
        // below, which would otherwise show default values.
        loadArguments();
        changePwsButton = layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_chage_pws_btn"));
        failTipsView = (TextView) layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_commit_sdk_pay_pws_fail_tips"));
        showChangePwsButton();
        // If the inherited input lock is already set, a remainChance of 0 is replayed, so the tip,
        // the lock and the dialog appear again.
        if (inputLocked) {
            showPwdError(5, 0);
        }
        changePwsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentifyFragment.startPayPswIdentify(mAc, "fragment_tag_goods_info", true);
            }
        });
        showHintAndAction(mAc.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_sdk_coin_commit_sdk_pay_psw_tips")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless both the pay context and its order info are
                // present.
                final PayContext payData = getPayData();
                final PayContext.OrderInfo orderInfo = getPayParam();
                if (payData == null || orderInfo == null) {
                    return;
                }
                // Type 2 verifies the password before submitting the game record, type 1 pays
                // straight away with the entered code, and any other type cancels.
                if (sdkCoinState == 2) {
                    verifyPassword(getCode(), payAmount, payState, sdkCoinState);
                } else if (sdkCoinState == 1) {
                    //当前支付方式是平台币
                    showMessage(mAc.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_sdk_coin_paying")));
                    // The entered code is sent with the payment. Code 2102 again means a wrong
                    // password, and any other non-null reply starts polling.
                    HttpApi.getInstance().submitPayment(payAmount, getCode(), orderInfo.orderId, orderInfo.productId,
                            orderInfo.productName, 1, new BigDecimal(orderInfo.price).floatValue(),
                            orderInfo.callbackUrl, orderInfo.serverId, orderInfo.roleId,
                            null, new ApiResponseCallback<OrderResponse>(mAc) {
                                @Override
                                public void onSuccess(OrderResponse data) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (data != null) {
                                        if (data.getCode() == 2102) {
                                            showPwdError(data.errorCount, data.remainChance);
                                            clearCodes();
                                        } else {
                                            // The nested data id is preferred when it is
                                            // non-empty; otherwise the top-level id is used. If
                                            // both are empty, the first poll run ends the chain.
                                            orderId = data.data != null && !TextUtils.isEmpty(data.data.orderId) ? data.data.orderId : data.orderId;
                                            polling = true;
                                            // Posted rather than run directly, so the first query
                                            // starts on the handler's next turn.
                                            handler.post(orderPollTask);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    ToastUtil.show(msg);
                                    clearCodes();
                                    showError(getString(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm")));
                                }
                            });
                } else {
                    Logger2.infoObjects("GoodsInfoFragment", "sdk coin pay pwd success, but payState is not right");
                    closePay(PayResult.CANCELED);
                }
            }
        });

        final ViewGroup.LayoutParams layoutParams = commitButton.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_52"));
        commitButton.setLayoutParams(layoutParams);
        commitButton.setText(mAc.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_pay_page_btn_content")));

        TextView payValueText = (TextView) layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_should_pay_value"));
        payValueText.setVisibility(View.VISIBLE);
        // Shows the raw fen amount followed by a space, without currency formatting.
        payValueText.setText(payAmount + " ");

        TextView payValueName = (TextView) layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_should_goods_name"));
        payValueName.setVisibility(View.VISIBLE);
        payValueName.setText(goodsName);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (polling) {
            // Pending runs are removed before reposting, so a restart does not leave two poll runs
            // queued.
            handler.removeCallbacks(orderPollTask);
            handler.post(orderPollTask);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        // Clearing started makes in-flight replies drop out, and removing the callbacks cancels
        // any queued run. polling stays true so that onStart can resume.
        handler.removeCallbacks(orderPollTask);
    }
}
