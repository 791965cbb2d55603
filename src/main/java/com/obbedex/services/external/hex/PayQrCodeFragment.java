/*
 * Shows a scan-to-pay QR code for one payment channel and relays the payment outcome to the host
 * activity. onCreateView shows the loading layout, reads the arguments and calls startPay.
 * startPay either reuses a cached QR payload or starts an SDK payment whose callback code 4
 * carries that payload. handleQrCodeUrl stores the payload in the shared PayContext and renders it
 * to a bitmap off the main thread, while onPayCallback maps later SDK codes to cancel, paying,
 * success or failure. Close and back go through fetchOrder, which may show a retention page before
 * cancelling, and PayContext.inProgress gates both result delivery and status polling.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.NewTitleBarView;

import java.util.HashMap;
import java.util.Locale;

public class PayQrCodeFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Set only by newInstance and held in this field, not in the arguments Bundle.
     */
    private Const.PayChannel payChannel;
    private ImageView qrCodeView;
    private TextView msgView;
    private View loadingLayout;
    private View loadedLayout;
    private View loadErrorLayout;

    /**
     * The latest bitmap-rendering task. Each new payload cancels the previous task before
     * replacing it, and onDestroy cancels it too.
     */
    private AsyncTask<Void, Void, Bitmap> qrCodeTask;
    /**
     * Read in readArguments and 0 when the key is absent. Value 2 takes the success path that
     * pushes a PayResultFragment instead of handing a result to the activity.
     */
    private int payType;
    private LoginInfo loginInfo;
    private int payPrice;

    public static PayQrCodeFragment newInstance(LoginInfo loginInfo, Const.PayChannel payChannel, int payType, int price) {
        PayQrCodeFragment fragment = new PayQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_login_info", loginInfo);
        bundle.putInt("PAY_TYPE", payType);
        bundle.putInt("pay_price_int", price);
        fragment.setArguments(bundle);
        fragment.payChannel = payChannel;
        return fragment;
    }

    private TextView loadingTextView;
    /**
     * Copied from PayContext.isRetentionHandled in readArguments. When true, startPay may reuse a
     * cached payload and fetchOrder cancels without requesting retention info.
     */
    private boolean orderReady;

    /**
     * Sets the bitmap and the channel-specific scan hint, then switches to the loaded layout. Any
     * exception is printed and skips the visibility switch, so the layouts stay as they were.
     */
    private void showQrCode(Bitmap bitmap) {
        try {
            Resources resources = getResources();
            qrCodeView.setImageBitmap(bitmap);
            msgView.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_scan_open_app"), payChannel.getName()));

            msgView.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_scan_open_app"), payChannel.getName()));
            Drawable scanDrawable = resources.getDrawable(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_scan"));
            if (scanDrawable != null) {
                // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they
                // are set first to a square whose side comes from a dimension resource.
                int scanDrawSize = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_24"));
                scanDrawable.setBounds(0, 0, scanDrawSize, scanDrawSize);
                msgView.setCompoundDrawablesRelative(scanDrawable, null, null, null);

            }

            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.VISIBLE);
            loadErrorLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is dropped without notice when either the activity API or mAc is null.
     */
    private void notifyPayStatus(PayResult result) {
        BaseActivityApi activityIntf = getBaseActivityApi();
        if (activityIntf != null && mAc != null) {
            activityIntf.handlePayResult(result, mAc);
        }
    }

    /**
     * Receives the retention answer from fetchOrder. Missing order parameters, missing info or no
     * retention needed all cancel the payment. Otherwise a PayRetentionFragment, given this
     * class's name, replaces this page.
     */
    private void handleOrder(RetentionInfo retentionInfo) {
        PayContext.OrderInfo orderInfo = getPayParam();
        if (orderInfo == null || retentionInfo == null || !retentionInfo.needPayRetention()) {
            cancelPay();
        } else {
            PayRetentionFragment payRetentionFragment = PayRetentionFragment
                    .newInstance(retentionInfo, loginInfo, payType, payPrice, PayQrCodeFragment.class.getName());
            BaseActivityApi activityIntf = getBaseActivityApi();
            if (activityIntf != null) {
                activityIntf.replaceFragment(payRetentionFragment, mAc);
            }
        }
    }

    /**
     * Handles a QR payload delivered by startPay, where an empty payload shows the error layout.
     * Otherwise the payload is stored as the PayContext description, so a later startPay with
     * orderReady can reuse it. It is rendered only for the two QR channels, and any other channel
     * shows the error layout.
     */
    private void handleQrCodeUrl(final String qrCodeUrl) {
        Logger2.logWithTag("PAY_QR_CODE", " : onGetQrCodeUrl  = " + qrCodeUrl + "    mPayChannel = " + payChannel);
        if (TextUtils.isEmpty(qrCodeUrl)) {
            showLoadError();
        } else {
            if (mAc != null) {
                PayContext data = getPayData();
                if (data != null) {
                    data.setPayDescription(qrCodeUrl);
                }
            }
            if (payChannel == Const.PayChannel.WEIXIN_QR_CODE || payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                final int size = getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_qr_code_size"));

                // A cancelled AsyncTask never runs onPostExecute, so only the newest payload
                // reaches the views.
                if (qrCodeTask != null) {
                    qrCodeTask.cancel(true);
                }
                Logger2.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  start");
                qrCodeTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        // Runs off the main thread, and width and height use the same dimension,
                        // so the bitmap is square.
                        return QrCodeGenerator.createQrCodeBitmap(qrCodeUrl, size, size);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        Logger2.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  end");
                        // Any channel other than WEIXIN_QR_CODE uses the second key. Only the two
                        // QR channels start this task.
                        String key = payChannel == Const.PayChannel.WEIXIN_QR_CODE ? "payment_qrcoe_wechat" : "payment_qrcoe_ali";
                        if (bitmap == null) {
                            showLoadError();
                        } else {
                            AnalyticsEvents.trackEvent(key);
                            showQrCode(bitmap);
                        }
                    }
                };

                qrCodeTask.execute();
            } else {
                showLoadError();
            }
        }
    }

    /**
     * Shows only the error layout, and exceptions are printed rather than thrown.
     */
    private void showLoadError() {
        try {
            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreateView after loadingTextView is looked up, which lets the gift-card
     * loading text be applied. Bundle.getInt yields 0 for missing keys, so payType and payPrice
     * default to 0. A login entry that is not a LoginInfo falls back to the session's valid login.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            payType = bundle.getInt("PAY_TYPE");
            Object ob = bundle.getSerializable("extra_login_info");
            if (ob instanceof LoginInfo) {
                loginInfo = (LoginInfo) ob;
            } else {
                loginInfo = UserSessionManager.getInstance().getValidLogin();
            }
            payPrice = bundle.getInt("pay_price_int");
        }
        if (mAc != null) {
            PayContext data = getPayData();
            if (data != null) {
                orderReady = data.isRetentionHandled();
                if (data.getOrder() != null) {
                    int mode = data.getPayMode();
                    // The alternate loading text applies only when pay type is not 2, mode is 3
                    // and the order is fully rebated. For example, type 1 with mode 3 and rebated
                    // changes the text, while type 2 leaves it unchanged.
                    if (payType != 2 && mode == 3 && data.isFullyRebated()) {
                        if (loadingTextView != null) {
                            loadingTextView.setText(ResourceHelper.getResId("string", "mumu_sdk_pay_qrcode_loading_with_gift_card"));
                        }
                    }
                }


            }
        }
    }

    /**
     * Runs on the close button and on a confirmed back. Retention info is requested only when mAc
     * and PayContext exist and retention has not been handled. Every other case, including a
     * request error, ends in cancelPay.
     */
    private void fetchOrder() {
        PayContext data = getPayData();
        if (mAc != null && !orderReady && data != null) {
            OrderRequest.requestRetention(data, payType, new ApiResponseCallback<RetentionInfo>(mAc) {
                @Override
                public void onSuccess(RetentionInfo retentionInfo) {
                    handleOrder(retentionInfo);
                }

                @Override
                public void onError(int code, String msg) {
                    cancelPay();
                }
            });
        } else {
            cancelPay();
        }
    }

    /**
     * Coupons are submitted only when order parameters exist. Resetting inProgress then makes the
     * PayCallback ignore later results and the polling Condition return false. CANCELED is still
     * notified when mAc or the context is missing.
     */
    private void cancelPay() {
        if (mAc != null) {
            PayContext data = getPayData();
            if (data != null) {
                if (getPayParam() != null) {
                    PaymentUtils.submitCoupons(mAc, payType, data);
                }
                data.resetInProgress();
            }
        }
        notifyPayStatus(PayResult.CANCELED);
    }

    /**
     * Without a valid order in PayContext, the payment is cancelled at once.
     */
    public void startPay(final Const.PayChannel payChannel, final Const.QrCodeCallBack qrCodeCallBack) {
        final PayContext data = mAc != null ? getPayData() : null;
        if (data == null || !data.isOrderValid()) {
            cancelPay();
        } else {
            // Results that arrive after inProgress is reset are ignored.
            PayCallback payCallBack = new PayCallback() {
                @Override
                public void onResult(int code, String msg, String payDescription) {
                    Logger2.logWithTag("PAY_QR_CODE", " : payCallBack  = " + data.inProgress);
                    if (data.inProgress) {
                        // code 4 delivers the QR code content
                        if (code == 4) {
                            Logger2.logWithTag("PAY_QR_CODE", " : " + payDescription);
                            qrCodeCallBack.onSuccess(payDescription);
                        } else {
                            Logger2.log("other pay code: " + code);
                            onPayCallback(Const.toSDKChannel(payChannel), code, msg);
                        }
                    }
                }
            };
            // Checked by the SDK before querying pay status. It is true only while the payment is
            // in progress and this fragment is attached, and an exception counts as false.
            Condition condition = new Condition() {
                @Override
                public boolean check() {
                    boolean z = false;
                    try {
                        Logger2.log("canQueryStatus : " + data.inProgress + " " + isAdded());
                        if (data.inProgress && isAdded()) {
                            z = true;
                        }
                        return z;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            };

            String payDescription = data.payDescription;
            // A new order is placed unless retention was handled and a payload is cached. For
            // example, orderReady true with payload "abc" takes the else branch and shows "abc"
            // without a new order.
            if (!orderReady || payDescription == null || payDescription.isEmpty()) {
                PayContext.OrderInfo orderInfo = getPayParam();

                LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                // Without a valid session login, the payment is cancelled instead of ordered.
                if (loginInfo == null) {
                    cancelPay();
                } else {
                    SdkFacade.getInstance().openSdkPage(getActivity(), loginInfo.getGameUid(), loginInfo.matrixToken);

                    PurchaseParams params = PaymentUtils.buildOrder(payType, Const.toSDKChannel(payChannel), data);
                    // inProgress is set before the call so that the callback and the Condition
                    // accept the first result.
                    data.inProgress = true;
                    Logger2.logWithTag("PAY_QR_CODE ", ": call pay func");
                    // The price string is parsed as a double and sent in CNY, together with the
                    // order id and product fields from getPayParam.
                    SdkFacade.getInstance().startPayWithAmountAndListener(getActivity(),
                            Const.toSDKChannel(payChannel),
                            orderInfo.orderId,
                            Double.parseDouble(orderInfo.price),
                            "CNY", orderInfo.productId,
                            orderInfo.productName,
                            params,
                            payCallBack, condition);
                }
            } else {
                // On the reuse path the cached payload is shown at once, then startPay is called
                // with the same callback and condition but no order details.
                data.inProgress = true;
                qrCodeCallBack.onSuccess(payDescription);
                SdkFacade.getInstance().startPay(getActivity(), Const.toSDKChannel(payChannel), payCallBack, condition);
            }
        }
    }

    /**
     * Maps an SDK result code to page state. LegacySdkApi.showDialog runs for every code before
     * the switch, and unsupported codes are only logged.
     */
    public void onPayCallback(PayChannel payChanel, int code, String msg) {
        Logger2.log(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));
        Const.PayChannel channel = Const.toLocalChannel(payChanel);

        LegacySdkApi.showDialog(mAc, code, msg, orderReady);

        BaseActivityApi activityIntf = getBaseActivityApi();
        switch (code) {
            case 3: // cancelled
                cancelPay();
                break;
            case 2: // paying
                notifyPayStatus(PayResult.PAYING);
                break;
            case 1: // success
                if (activityIntf != null) {
                    activityIntf.setPayState(PayStatus.SUCCESS);
                }
                PayContext data = getPayData();
                PayContext.OrderInfo payOrder = getPayParam();
                // Pay type 2 reports a coin purchase and pushes a PayResultFragment that is told
                // whether the current sub-account has a pay password set. Other types hand a built
                // SUCCESS result to the activity.
                if (payType == 2) {
                    HashMap<String, Object> buyCoinMap = new HashMap<>();
                    // The order id is added only when it is non-empty, so the map may be sent
                    // empty.
                    if (data != null && payOrder != null && !TextUtils.isEmpty(payOrder.orderId)) {
                        buyCoinMap.put("payment_order_id", payOrder.orderId);
                    }
                    AnalyticsEvents.trackEventMap("buy_coin_success", buyCoinMap);

                    UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                    boolean isSetSecPsw = userInfo != null && userInfo.isSetPayPsw();
                    PayResultFragment fragment = PayResultFragment.newInstance(isSetSecPsw);
                    if (activityIntf != null) {
                        activityIntf.pushFragmentOptionalStack(fragment, true, mAc);
                    }
                } else {
                    if (activityIntf != null) {
                        activityIntf.handlePayResult(PayResultBuilder.build(channel, PayResult.SUCCESS, msg), mAc);
                    }
                }
                HashMap<String, Object> payMap = new HashMap<>();
                // Here the id is put whenever the context and order exist, even if it is empty.
                if (data != null && payOrder != null) {
                    payMap.put("payment_order_id", payOrder.orderId);
                }
                // Only the two QR channels emit a channel event, and any other channel skips it.
                String payEvent = null;
                if (payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                    payEvent = "payment_alipay_qrcode";
                } else if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    payEvent = "payment_weixin_qrcode";
                }
                if (payEvent != null) {
                    AnalyticsEvents.trackEventMap(payEvent, payMap);
                }
                break;
            case 0: // failed
                if (activityIntf != null) {
                    activityIntf.setPayState(PayStatus.FAILED);
                    activityIntf.handlePayResult(PayResultBuilder.build(channel, PayResult.FAILED, msg), mAc);
                }
                break;
            default:
                Logger2.logError("pay code not supported");
                break;
        }
    }

    /**
     * Always consumes back. The stop-confirm button runs fetchOrder, and the other button just
     * dismisses the dialog.
     */
    @Override
    public boolean onBackPressed() {
        new SdkAlertDialog.Builder(getActivity())
                .setMessage(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm")))
                .setNegativeButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchOrder();
                    }
                })
                .setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;
    }

    /**
     * Sizes the container, inflates the layout and starts in the loading state. readArguments must
     * run after the loading text lookup and before startPay, since startPay relies on orderReady
     * and payType.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logWithTag("PAY_QR_CODE", ": enter into pay page");

        resizeFragmentContainer(getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_width")),
                getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_height")));

        View layoutView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_scan_pay"), container, false);
        NewTitleBarView titleBarView = (NewTitleBarView) layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOrder();
            }
        });
        qrCodeView = (ImageView) layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode"));
        loadingLayout = layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode_loading_layout"));
        loadedLayout = layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode_loaded_layout"));
        loadErrorLayout = layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode_load_error_layout"));
        msgView = (TextView) layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode_msg"));

        loadingTextView = (TextView) layoutView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode_loading_text_view"));

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadedLayout != null) {
            loadedLayout.setVisibility(View.GONE);
        }
        if (loadErrorLayout != null) {
            loadErrorLayout.setVisibility(View.GONE);
        }

        readArguments();

        startPay(payChannel, new Const.QrCodeCallBack() {
            @Override
            public void onSuccess(String qrUrl) {
                handleQrCodeUrl(qrUrl);
            }

            @Override
            public void onFailed() {
                showLoadError();
            }
        });
        return layoutView;
    }

    /**
     * Cancelling the render task here keeps onPostExecute from updating views after the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qrCodeTask != null) {
            qrCodeTask.cancel(true);
        }
    }

    /**
     * When the view is torn down, the SDK's startOrder is called for this channel, and any
     * exception is printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (payChannel != null) {
                SdkFacade.getInstance().startOrder(Const.toSDKChannel(payChannel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
