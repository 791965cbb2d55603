/*
 * Runs a payment on a cloud phone and waits for its outcome. onCreateView reads the arguments,
 * registers a handler for pay result messages and, one second later, sends the pay request. A
 * successful send arms a five-second watchdog that actively queries the order, and each
 * non-terminal answer re-arms it. Pushed results and query answers both pass through
 * handlePayMessage, which drops the pending query and hands terminal codes to onPayResult. Back
 * press offers a retention page before exiting, while the close button exits at once;
 * onDestroyView cancels posted work, the result handler and any pending query.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.cloudphone.pay.CloudPhonePayManager;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

public class CloudPhonePayFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Registered in onCreateView for pushed pay results; queryOrder's callback routes its answers
     * through the same method.
     */
    private final CloudPhoneRespHandler respHandler = this::handlePayMessage;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so removeCallbacks can find the posted watchdog, which keeps at most one
     * pending at a time.
     */
    private final Runnable watchdog = this::onWatchdogFired;
    private int payType;
    private LoginInfo loginInfo;
    /**
     * newInstance sets this directly on the instance rather than putting it in the arguments
     * bundle, so readArguments never restores it.
     */
    private Const.PayChannel payChannel;
    // pay price, passed on to the retention page
    private int payPrice;
    // id of the pending query order message
    private String orderId;
    // when set, leaving the page does not check for pay retention
    private boolean skipQuery;

    public static CloudPhonePayFragment newInstance(LoginInfo loginInfo, Const.PayChannel payChannel,
                                                    int payType, int payPrice) {
        CloudPhonePayFragment body = new CloudPhonePayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_login_info", loginInfo);
        bundle.putInt("PAY_TYPE", payType);
        bundle.putInt("pay_price_int", payPrice);
        body.setArguments(bundle);
        body.payChannel = payChannel;
        return body;
    }

    /**
     * Each message first cancels and forgets the pending order query, so a pushed result and a
     * query answer are never both left outstanding. Code 2 means still paying: the watchdog is
     * re-armed to query again in five seconds and nothing is reported. Any other code, for example
     * 1 for success, goes to onPayResult with the parsed message.
     */
    private void handlePayMessage(CloudPhoneMsg msg) {
        if (!isAdded()) {
            return;
        }
        CloudPhoneManager.getInstance().cancelPendingMsg(this.orderId);
        this.orderId = null;
        int code = CloudPhonePayManager.parseResultCode(msg);
        if (code == 2) {
            Logger2.info("CLOUD_PHONE_PAY", ": non-terminal result, re-arm watchdog");
            scheduleWatchdog();
            return;
        }
        String payMsg = CloudPhonePayManager.parseResultMsg(msg);
        onPayResult(Const.toSDKChannel(this.payChannel), code, payMsg);
    }

    /**
     * Removing first keeps a single pending watchdog, and each call moves the deadline to five
     * seconds from now.
     */
    private void scheduleWatchdog() {
        handler.removeCallbacks(this.watchdog);
        handler.postDelayed(this.watchdog, 5000L);
    }

    private void onWatchdogFired() {
        if (!isAdded()) {
            return;
        }
        Logger2.info("CLOUD_PHONE_PAY", ": watchdog fired, actively query order");
        PayContext.OrderInfo orderInfo = getPayParam();
        // Without order info there is nothing to query yet, so polling continues every five
        // seconds until getPayParam returns one.
        if (orderInfo == null) {
            scheduleWatchdog();
            return;
        }
        queryOrder();
    }

    /**
     * Falls back to the session's valid login when the bundle holds no LoginInfo. skipQuery is
     * copied from the pay context's retention flag, so a flow whose retention was already handled
     * is not offered it again.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            payType = arguments.getInt("PAY_TYPE");
            Serializable extra = arguments.getSerializable("extra_login_info");
            loginInfo = (extra instanceof LoginInfo)
                    ? (LoginInfo) extra
                    : UserSessionManager.getInstance().getValidLogin();
            payPrice = arguments.getInt("pay_price_int");
        }
        PayContext payContext = getPayData();
        if (payContext != null) {
            skipQuery = payContext.isRetentionHandled();
        }
    }

    /**
     * Runs when the user confirms leaving in the back-press dialog. It exits directly when there
     * is no activity, when skipQuery is set, when there is no pay context, or when the retention
     * request fails. Otherwise it fetches retention info and lets handleRetention decide.
     */
    private void queryPayData() {
        PayContext payContext = getPayData();
        if (mAc == null || skipQuery) {
            exitPay();
            return;
        }
        if (payContext == null) {
            exitPay();
        } else {
            OrderRequest.fetchRetention(payContext, payType, new ApiResponseCallback<RetentionInfo>(mAc) {
                @Override
                public void onSuccess(RetentionInfo retentionInfo) {
                    handleRetention(retentionInfo);
                }

                @Override
                public void onError(int error, String msg) {
                    exitPay();
                }
            });
        }
    }

    /**
     * Shows the retention page only when order info exists and the server says retention is
     * needed. That page replaces this fragment and receives the login, pay type, price and this
     * class name. Every other case exits.
     */
    private void handleRetention(RetentionInfo retentionInfo) {
        PayContext.OrderInfo orderInfo = getPayParam();
        if (orderInfo == null || retentionInfo == null || !retentionInfo.needPayRetention()) {
            exitPay();
        } else {
            PayRetentionFragment retentionFrag = PayRetentionFragment.newInstance(retentionInfo, loginInfo,
                    payType, payPrice, CloudPhonePayFragment.class.getName());
            BaseActivityApi base_ac = getBaseActivityApi();
            if (base_ac != null) {
                base_ac.replaceFragment(retentionFrag, mAc);
            }
        }
    }

    // query order to check whether or not payment is completed
    private void queryOrder() {
        PayContext.OrderInfo orderInfo = getPayParam();
        if (orderInfo == null) {
            return;
        }
        // The returned message id is kept so handlePayMessage and onDestroyView can cancel this
        // query. Errors and timeouts re-arm the watchdog, so polling goes on until a terminal
        // result arrives or the view is destroyed.
        orderId = CloudPhonePayManager.queryOrder(orderInfo.orderId, new CloudPhoneRespCallback() {
            @Override
            public void onError(String errInfo) {
                Logger2.info("CLOUD_PHONE_PAY", ": query order error = " + errInfo + ", re-arm watchdog");
                scheduleWatchdog();
            }

            @Override
            public void onRespMsgReceived(CloudPhoneMsg respMsg) {
                handlePayMessage(respMsg);
            }

            @Override
            public void onTimeout() {
                Logger2.info("CLOUD_PHONE_PAY", ": query order timeout, re-arm watchdog");
                scheduleWatchdog();
            }
        });
    }

    /**
     * Submits coupons only when an activity, a pay context and order info all exist, then closes
     * the flow as canceled in every case.
     */
    private void exitPay() {
        if (mAc != null) {
            PayContext payData = getPayData();
            if (payData != null && getPayParam() != null) {
                PaymentUtils.submitCoupons(mAc, payType, payData);
            }
        }
        closePay(PayResult.CANCELED);
    }

    /**
     * Posted from onCreateView one second after the page opens. An absent or invalid order exits
     * at once. A failed send is reported as code 0 (failure), but only while the fragment is still
     * attached. A successful send starts the watchdog.
     */
    private void sendPayRequest() {
        PayContext payData = getPayData();
        if (payData == null || !payData.isOrderValid()) {
            exitPay();
            return;
        }
        PayChannel channel = Const.toSDKChannel(this.payChannel);
        JSONObject payJson = CloudPhonePayManager.buildPayJson(
                getActivity(), payData, channel, payType);
        boolean sendSuccess = CloudPhonePayManager.sendPay(payJson);
        if (sendSuccess) {
            scheduleWatchdog();
        } else {
            if (isAdded()) {
                Logger2.info("CLOUD_PHONE_PAY", ": send pay failed");
                onPayResult(Const.toSDKChannel(this.payChannel), 0, "send pay failed");
            }
        }
    }

    /**
     * Code 0 sets the failed state and reports failure, 1 sets success, 2 reports paying, 3 exits
     * as canceled, and other codes are only logged. The result dialog is shown before the activity
     * check, so it still appears when getBaseActivityApi returns null.
     */
    public void onPayResult(PayChannel channel, int code, String msg) {
        Logger2.info(String.format(Locale.getDefault(),
                "cloud phone pay result : [code : %d], [msg: %s]",
                code, msg));
        Const.PayChannel localChannel = Const.toLocalChannel(channel);
        LegacySdkApi.showDialog(mAc, code, msg, skipQuery);
        BaseActivityApi baseAc = getBaseActivityApi();
        if (baseAc == null) {
            return;
        }
        switch (code) {
            case 0:
                baseAc.setPayState(PayStatus.FAILED);
                baseAc.handlePayResult(PayResultBuilder.build(localChannel, PayResult.FAILED, msg), mAc);
                break;

            case 1:
                baseAc.setPayState(PayStatus.SUCCESS);
                getPayData();
                PayContext.OrderInfo payParam = getPayParam();
                
                // For pay type 2, a success opens a result page instead of reporting success to
                // the activity. That page is told whether the current sub-account has a pay
                // password, and a buy_coin_success event is logged, carrying the order id when
                // there is one.
                if (payType == 2) {
                    HashMap<String, Object> eventMap = new HashMap<>();
                    if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                        eventMap.put("payment_order_id", payParam.orderId);
                    }
                    
                    AnalyticsEvents.trackEventMap("buy_coin_success", eventMap);
                    
                    UserInfo2 userInfo = UserSessionManager.getInstance()
                            .getSubAccountByUid(UserSessionManager.getInstance().getUid());
                    boolean hasPassword = userInfo != null && userInfo.isSetPayPsw();
                    PayResultFragment successView = PayResultFragment.newInstance(hasPassword);
                    baseAc.pushFragmentOptionalStack(successView, true, mAc);
                } else {
                    baseAc.handlePayResult(PayResultBuilder.build(localChannel, PayResult.SUCCESS, msg), mAc);
                }
                
                // Channel events are logged for every pay type, but only for the ALIAPPPAY and
                // WEIXINH5PAY channels.
                HashMap<String, Object> eventMap = new HashMap<>();
                if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                    eventMap.put("payment_order_id", payParam.orderId);
                }
                
                if (PayChannel.ALIAPPPAY.equals(channel)) {
                    AnalyticsEvents.trackEventMap("payment_alipay_app", eventMap);
                } else if (PayChannel.WEIXINH5PAY.equals(channel)) {
                    AnalyticsEvents.trackEventMap("payment_weixin_h5", eventMap);
                }
                break;

            case 2:
                baseAc.handlePayResult(PayResult.PAYING, mAc);
                break;

            case 3:
                exitPay();
                break;

            default:
                Logger2.error("pay code not supported");
                break;
        }
    }

    /**
     * Always consumes back. The stop-confirm button runs queryPayData, which may lead to a
     * retention page; the other button only closes the dialog, and the payment keeps running.
     */
    @Override
    public boolean onBackPressed() {
        new SdkAlertDialog.Builder(getActivity())
                .setMessage(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm")))
                .setNegativeButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryPayData();
                    }
                })
                .setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info("CLOUD_PHONE_PAY", ": enter into cloud phone pay page");
        resizeFragmentContainer(getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_width")), getResources()
                .getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_height")));
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_cloud_phone_pay"), container, false);
        NewTitleBarView titleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        // Closing from the title bar exits directly, skipping the retention check that back press
        // goes through.
        titleBarView.setCloseClickListener(v -> exitPay());
        // Arguments are read before the delayed send, which needs payType. The handler is
        // registered before sending, so a result pushed right after the send reaches respHandler.
        readArguments();
        CloudPhoneManager.getInstance().registerRespHandler("/cloud_phone/pay/result", this.respHandler);
        handler.postDelayed(this::sendPayRequest, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the still-pending send and the watchdog together, since both were posted to this
        // handler.
        handler.removeCallbacksAndMessages(null);
        CloudPhoneManager.getInstance().unregisterRespHandler("/cloud_phone/pay/result");
        // Cancels the order query whose id is still held, if any.
        CloudPhoneManager.getInstance().cancelPendingMsg(this.orderId);
    }
}
