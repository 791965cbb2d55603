/*
 * Runs the goods-payment page. The order comes from the shared PayContext returned by getPayData.
 * The page fetches the available pay methods and discount data, lets the user pick one discount
 * mode (coupon 0, coins 1, none 2, gift card 3) and one pay channel, and hands the payment to a
 * follow-up fragment or to PayDummyActivity. onCreateView reads the arguments, binds the views and
 * calls requestPayMethods. That call's success path renders the methods, then CouponHelper and
 * SdkCoinHelper each fetch their data and finish with chooseDefaultPayMode or refreshPayUI.
 * Selection state lives in PayContext and in selectedChannel, and refreshPayUI redraws the radios,
 * labels and total from them. Results return through onActivityResult and onPayResult, which
 * report to the host activity API.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 商品信息界面
 * <p>
 * 支付模式：0 优惠券，1 金币，2 不使用优惠，3 现金礼卡
 * <p>
 * payType：1 游戏内购买，2 购买金币
 */
public class GoodsInfoFragment extends BaseFragment implements FragmentBackHandler {


    /**
     * Product name and price text copied from the order in readArguments. When no discount changes
     * the total, priceText is shown unchanged inside the price format string.
     */
    private String itemName;
    private String priceText;
    /**
     * Channel stored by the last PayMethodClickListener click. The pay button ignores clicks while
     * this is null, and applyMixPay launches with whatever value it holds.
     */
    private PayChannel selectedChannel;
    /**
     * Read from PAY_TYPE, defaulting to 1. With 2, refreshPayUI hides every discount row, the
     * coupon and gift-card arrows ignore clicks, and launchDummyPayActivity drops the coupon.
     */
    private int payType;
    /**
     * Copied from ctx.isRetentionHandled(). When true, startPayment skips the retention request
     * and cancels at once. The value is also passed to the legacy payment flag and to the result
     * dialog.
     */
    private boolean payInProgress;

    /**
     * Result-area views. hideResultViews hides the goods info, retry, empty-methods and loading
     * views together, and each caller then shows the one that fits.
     */
    private View goodsInfoContainer;
    private View retryView;
    private View emptyPayMethodsView;
    private View rootView;
    private TextView totalPriceText;
    /**
     * Holds a fixed set of PayMethodView children from the layout. refreshPayMethods reuses them
     * in order and never adds any, so methods beyond the child count are not shown.
     */
    private LinearLayout payMethodsContainer;

    /**
     * Each discount row has three parts: a container that selects its mode when clicked, a radio
     * image redrawn by refreshPayUI, and a label styled by updateDeductView.
     */
    private View couponContainer;
    private ImageView couponRadio;
    private TextView couponNotifyText;

    private View giftCardContainer;
    private ImageView giftCardRadio;
    private TextView giftCardNotifyText;

    /**
     * Coin row. The description shows the balance; the deduct label shows the coins used and is
     * hidden unless coin mode is selected.
     */
    private ViewGroup sdkCoinContainer;
    private ImageView sdkCoinRadio;
    private TextView sdkCoinDesText;
    private TextView sdkCoinDeductText;

    private ViewGroup nothingContainer;
    private ImageView nothingRadio;

    private LoadingView loadingView;
    /**
     * Set from the order's priceInFen. It serves as the coin amount needed, as the base for the
     * remaining-to-pay arithmetic, and as an argument to the follow-up fragments and the coupon
     * fetch.
     */
    private int totalSdkCoin;
    /**
     * Set first from the arguments, with the session's valid login as fallback. readArguments then
     * overwrites it with the session login on every path that reaches its end.
     */
    private LoginInfo loginInfo;

    /**
     * Inner helpers that work on this fragment's PayContext. requestPayMethods calls their refresh
     * methods after the pay methods load.
     */
    private final CouponHelper couponHelper = new CouponHelper();
    private final SdkCoinHelper sdkCoinHelper = new SdkCoinHelper();

    /**
     * The PAY_TYPE and extra_login_info keys must match the ones readArguments reads back.
     */
    public static GoodsInfoFragment newInstance(LoginInfo loginInfo, int payType) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putInt("PAY_TYPE", payType);
        args.putSerializable("extra_login_info", loginInfo);
        fragment.setArguments(args);
        return fragment;
    }


    // === 初始化 ===

    private void bindViews(View topContainer) {
        // Every view is found by resource name through ResourceHelper. This must run after
        // readArguments, because it writes itemName, priceText and the uid from loginInfo into the
        // header.
        if (topContainer == null) return;

        goodsInfoContainer = topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_goods_info_container"));

        couponContainer = topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_container"));
        couponRadio = (ImageView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_coupon_radio"));
        View couponArrowContainer = topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_coupon_extra_Layout"));
        couponNotifyText = (TextView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_coupon_notify"));

        giftCardContainer = topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_gift_card_container"));
        giftCardRadio = (ImageView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_gift_card_radio"));
        View giftCardArrowContainer = topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_gift_card_extra_layout"));
        giftCardNotifyText = (TextView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_gift_card_notify"));

        sdkCoinContainer = (ViewGroup) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_container"));
        sdkCoinRadio = (ImageView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_sdk_coin_radio"));
        sdkCoinDesText = (TextView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_sdk_coin_des"));
        sdkCoinDeductText = (TextView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_sdk_coin_deduct"));

        nothingContainer = (ViewGroup) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_nothing_container"));
        nothingRadio = (ImageView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_nothing_radio"));

        payMethodsContainer = (LinearLayout) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_container"));
        totalPriceText = (TextView) topContainer.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_price"));

        NewTitleBarView titleBarView = (NewTitleBarView) topContainer
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        // The title-bar back button runs startPayment, the same step as confirming the stop dialog
        // in onBackPressed. startPayment either offers retention or cancels.
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment();
            }
        });

        TextView userIdText = (TextView) topContainer
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_user_id"));
        // Only the user-id view is null-checked here. The item-name and price views are used
        // directly, so the layout must contain them.
        if (userIdText != null && loginInfo != null) {
            int uid = loginInfo.getUid();
            userIdText.setText(getString(
                    ResourceHelper.getResId("string", "mumu_sdk_user_center_id_goods_info_page"), uid));
        }

        int res = ResourceHelper.getResId("id", "mumu_sdk_pay_item_name");
        TextView textView = (TextView) topContainer.findViewById(res);
        textView.setText(itemName);
        res = ResourceHelper.getResId("id", "mumu_sdk_pay_price");
        textView = (TextView) topContainer.findViewById(res);
        // The price is shown through a format string that takes priceText as its argument.
        String format = getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal"), priceText);
        textView.setText(format);

        // 0 优惠券，3 现金礼卡，1 金币，2 不使用优惠
        View.OnClickListener smallPayModeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all four rows by comparing the clicked view's id with each
                // row id. selectPayMode then stores the mode in ctx and redraws.
                int viewId = view.getId();
                if (viewId == ResourceHelper.getResId("id", "mumu_sdk_coupon_container")) {
                    selectPayMode(0);
                } else if (viewId == ResourceHelper.getResId("id", "mumu_sdk_gift_card_container")) {
                    selectPayMode(3);
                } else if (viewId == ResourceHelper.getResId("id", "mumu_sdk_coin_container")) {
                    selectPayMode(1);
                } else if (viewId == ResourceHelper.getResId("id", "mumu_sdk_nothing_container")) {
                    selectPayMode(2);
                }
            }
        };

        couponContainer.setOnClickListener(smallPayModeClickListener);
        giftCardContainer.setOnClickListener(smallPayModeClickListener);
        sdkCoinContainer.setOnClickListener(smallPayModeClickListener);
        nothingContainer.setOnClickListener(smallPayModeClickListener);

        couponArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For coin purchases (payType 2) the coupon list is not opened. refreshPayUI also
                // hides the rows in that case.
                if (2 == GoodsInfoFragment.this.payType) return;
                AnalyticsEvents.trackEvent("payment_coupon");
                couponHelper.openCouponList();
            }
        });

        giftCardArrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 == GoodsInfoFragment.this.payType) return;
                // The gift-card arrow opens the page built by RechargeFragmentFactory with this
                // fragment as target. The result is handled in onActivityResult.
                sdkCoinHelper.openSdkCoinPage();
            }
        });
    }

    /**
     * Styles one discount label in one of two looks. The label is selected only when usePaidStyle
     * is true and it is not weak, where weak means freeAmount <= 0 while originalAmount > 0. The
     * selected look shows freeAmount and the unselected look shows originalAmount. Example:
     * usePaidStyle true, free 0, original 500 is weak, so the unselected look shows 500. Example:
     * usePaidStyle true, free 300 is selected and shows 300.
     */
    private void updateDeductView(TextView deductView, int freeAmount, int originalAmount, boolean usePaidStyle) {
        boolean weakStyle = usePaidStyle && freeAmount <= 0 && originalAmount > 0;
        boolean disabledStyle = !usePaidStyle || weakStyle;
        boolean selectedStyle = !disabledStyle;

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_notify_view_padding"));
        // Both looks get the same horizontal padding, so only text, size, color and weight differ
        // between them.
        deductView.setPaddingRelative(padding, 0, padding, 0);
        deductView.setSelected(selectedStyle);

        String contentFormatRes;
        if (selectedStyle) {
            contentFormatRes = "mumu_sdk_pay_deduct_price_selected";
        } else {
            contentFormatRes = "mumu_sdk_pay_deduct_price_unselected";
        }
        int valueToShow;
        if (selectedStyle) {
            valueToShow = freeAmount;
        } else {
            valueToShow = originalAmount;
        }
        // The chosen format string gets the amount formatted by PaymentUtils, so selected and
        // unselected labels can word the same value differently.
        String text = String.format(getString(ResourceHelper.getResId("string", contentFormatRes)),
                PaymentUtils.formatAmount(valueToShow));
        deductView.setText(text);

        String textSizeRes;
        if (selectedStyle) {
            textSizeRes = "mumu_sdk_pay_mode_selected_text_size";
        } else {
            textSizeRes = "mumu_sdk_pay_mode_unselected_text_size";
        }
        deductView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", textSizeRes)));

        String colorRes;
        if (selectedStyle) {
            colorRes = "mumu_sdk_global_tips";
        } else {
            colorRes = "mumu_sdk_pay_notify_unselected_text_color";
        }
        deductView.setTextColor(resources.getColor(ResourceHelper.getResId("color", colorRes)));

        // Typeface style 1 is bold and 0 is normal, so only the selected look is bold.
        deductView.setTypeface(null, selectedStyle ? 1 : 0);

        // Only the coin label is hidden when unselected. The coupon and gift-card labels stay
        // visible in both looks.
        if (deductView == sdkCoinDeductText) {
            sdkCoinDeductText.setVisibility(usePaidStyle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新金币余额状态到 PayContext
     */
    private void applySdkCoinInfo(OrderStatusResponse statusRsp) {
        // Derives the coin status by comparing the balance with totalSdkCoin. Example with price
        // 600: balance 0 gives 3, balance 400 gives 2, balance 600 or more gives 1. A zero balance
        // gives 3 even when the price is 0.
        if (statusRsp == null) return;
        PayContext ctx = getPayData();
        int balance = statusRsp.coinBalance;
        // 1 金币足够，2 金币不足，3 没有金币
        int coinStatus = 1;
        if (balance == 0) {
            coinStatus = 3;
        } else if (balance < totalSdkCoin) {
            coinStatus = 2;
        }

        // Coin payment counts as available only if the list holds an enabled item keyed
        // payment_sdk_coin. An empty or null list leaves it false.
        boolean sdkCoinAvailable = false;
        List<OrderStatusResponse.PayMethodItem> payMethodList = statusRsp.items;
        if (payMethodList != null && !payMethodList.isEmpty()) {
            for (OrderStatusResponse.PayMethodItem item : payMethodList) {
                if (item.enabled && "payment_sdk_coin".equals(item.key)) {
                    sdkCoinAvailable = true;
                    break;
                }
            }
        }
        // Without a ctx the computed state is dropped and nothing is stored.
        if (ctx != null) {
            ctx.setCoinState(new SdkCoinState(balance, coinStatus, sdkCoinAvailable));
        }
    }


    // === 支付流程路由 ===

    /**
     * 拉起第三方支付
     * 根据通道选择 CloudPhonePayFragment、PayQrCodeFragment 或 DummyPayActivity
     */
    private void launchPayFragment(PayChannel channel) {
        // Picks the next step by channel. ALIAPPPAY and WEIXINH5PAY go to CloudPhonePayFragment
        // when canPayWithCloudPhone allows it; otherwise PayDummyActivity starts with request code
        // 1, and its result arrives in onActivityResult. The two QR channels go to
        // PayQrCodeFragment, and any other channel does nothing. Fragments are pushed here,
        // whereas doPay enters them.
        BaseFragment fragment = null;
        switch (channel) {
            case ALIAPPPAY:
            case WEIXINH5PAY:
                PayContext ctx = getPayData();
                if (canPayWithCloudPhone(channel, ctx)) {
                    fragment = CloudPhonePayFragment.newInstance(loginInfo,
                            Const.toLocalChannel(channel), payType, totalSdkCoin);
                } else {
                    launchDummyPayActivity(this, 1,
                            channel, "pay_result_code",
                            "pay_result_msg",
                            "pay_result_channel");
                    // Leaves fragment null, so nothing is pushed after the switch.
                    break;
                }
                break;
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                fragment = PayQrCodeFragment.newInstance(loginInfo,
                        Const.toLocalChannel(channel), payType, totalSdkCoin);
                break;
            default:
                break;
        }
        if (fragment != null) {
            BaseActivityApi api = getBaseActivityApi();
            api.pushFragment(fragment, mAc);
        }
    }

    private void handlePayRetention(RetentionInfo retentionInfo) {
        // A null answer, or one that needs no retention, ends as a cancel. Otherwise the retention
        // fragment replaces this page and receives this class's name.
        if (retentionInfo == null || !retentionInfo.needPayRetention()) {
            cancelPayment();
        } else {
            PayRetentionFragment fragment = PayRetentionFragment.newInstance(retentionInfo, loginInfo, payType, totalSdkCoin,
                    GoodsInfoFragment.class.getName());
            BaseActivityApi api = getBaseActivityApi();
            api.replaceFragment(fragment, this.mAc);
        }
    }

    private void selectPayMethodByKey(String payMethodKey) {
        // Selects by calling performClick on the first child with a matching key, so
        // PayMethodClickListener stores the key, channel and selectedChannel just as a tap would.
        // Every child is cast to PayMethodView, so the container must hold only those. A key that
        // matches no child leaves the selection as it was.
        if (TextUtils.isEmpty(payMethodKey) || payMethodsContainer == null ||
                payMethodsContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < payMethodsContainer.getChildCount(); ++i) {
            PayMethodView payMethodView = (PayMethodView) payMethodsContainer.getChildAt(i);
            if (TextUtils.equals(payMethodKey, payMethodView.getPayMethodKey())) {
                payMethodView.performClick();
                return;
            }
        }
    }

    private boolean canPayWithCloudPhone(PayChannel payChannel, PayContext ctx) {
        // Allowed only with a bound cloud-phone channel and an ALIAPPPAY or WEIXINH5PAY channel.
        // It is then refused only when gift-card mode 3 fully rebates the order; a null ctx
        // passes.
        if (!CloudPhoneChannel.getInstance().isBound()) return false;
        if (payChannel != PayChannel.ALIAPPPAY && payChannel != PayChannel.WEIXINH5PAY) return false;
        return ctx == null || ctx.getPayMode() != 3 || !ctx.isFullyRebated();
    }


    // === 优惠方式选择 ===

    private void selectPayMode(int payMode) {
        // With no ctx the mode is not stored. refreshPayUI then sees the missing ctx and closes
        // the page as canceled.
        PayContext ctx = getPayData();
        if (ctx != null) {
            ctx.setPayMode(payMode);
        }
        refreshPayUI();
    }


    // === 支付方式渲染 ===

    private void refreshPayMethods(OrderStatusResponse statusRsp) {
        // Renders the server's pay methods into the fixed child views. A null response or an empty
        // list shows the empty view. Otherwise it stores the coin info and binds the pay button,
        // keeps enabled items whose key is in SUPPORTED_PAY_METHOD, hides every child, and fills
        // the children in order for the four known keys.
        if (statusRsp == null) {
            showEmptyPayMethods();
            return;
        }
        ArrayList<OrderStatusResponse.PayMethodItem> payMethodItems = statusRsp.items;
        if (payMethodItems == null || payMethodItems.isEmpty()) {
            showEmptyPayMethods();
            return;
        }

        // Stores the coin balance, status and availability in ctx before any redraw. The helpers
        // started in onSuccess redraw later and read the coin state from ctx.
        applySdkCoinInfo(statusRsp);
        bindPayButton();

        final ArrayList<OrderStatusResponse.PayMethodItem> supportedItems = new ArrayList();
        for (final OrderStatusResponse.PayMethodItem item : payMethodItems) {
            if (OrderStatusResponse.PayMethodItem.SUPPORTED_PAY_METHOD.contains(item.key) && item.enabled) {
                supportedItems.add(item);
            }
        }
        // A response whose items are all unsupported or disabled ends on the empty-methods view,
        // and the children keep their old state.
        if (supportedItems.size() == 0) {
            hideResultViews();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        int payMethodsViewCount = payMethodsContainer.getChildCount();
        for (int i = 0; i < payMethodsViewCount; ++i) {
            // Every child goes INVISIBLE first, so bindings from an earlier render are not shown.
            // Only children past the last shown one later become GONE.
            payMethodsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        int showIndex = 0;
        for (final OrderStatusResponse.PayMethodItem item : supportedItems) {
            // Stops when the views run out. Example: five known items and four children show only
            // the first four.
            if (showIndex >= payMethodsViewCount) break;

            final PayMethodView payMethodView = (PayMethodView) payMethodsContainer.getChildAt(showIndex);
            payMethodView.setVisibility(View.VISIBLE);
            ImageView iconView = (ImageView) payMethodView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_icon"));
            TextView textView = (TextView) payMethodView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_name"));
            payMethodView.loadIcon(item.label);
            if ("payment_alipay_app".equals(item.key)) {
                payMethodView.setPayMethodKey(item.key);
                iconView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_alipay"));
                textView.setText(item.name);
                payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALIAPPPAY, item.key));
            } else if ("payment_weixin_qrcode".equals(item.key)) {
                payMethodView.setPayMethodKey(item.key);
                iconView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_wechat"));
                textView.setText(item.name);
                payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINQRPAY, item.key));
            } else if ("payment_alipay_qrcode".equals(item.key)) {
                payMethodView.setPayMethodKey(item.key);
                iconView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_alipay"));
                textView.setText(item.name);
                payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALISUPERQRPAY, item.key));
            } else if ("payment_weixin_h5".equals(item.key)) {
                payMethodView.setPayMethodKey(item.key);
                iconView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_wechat"));
                textView.setText(item.name);
                payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINH5PAY, item.key));
            } else {
                // An unknown key keeps showIndex unchanged, so the next known item reuses this
                // child.
                continue;
            }
            payMethodView.setVisibility(View.VISIBLE);
            ++showIndex;
        }

        // Unused children become GONE only when at least one method was shown. With none shown
        // they stay INVISIBLE and the empty view appears below.
        if (showIndex < payMethodsViewCount && showIndex > 0) {
            for (int i = showIndex; i < payMethodsViewCount; ++i) {
                payMethodsContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // A channel already stored in ctx wins over the server's default, so a choice survives a
        // retry or reload.
        String defaultPayChannel = statusRsp.defaultChoice;
        PayContext ctx = getPayData();
        if (ctx != null && !TextUtils.isEmpty(ctx.getPayChannel())) {
            defaultPayChannel = ctx.getPayChannel();
        }
        selectPayMethodByKey(defaultPayChannel);

        // Clears the loading view before showing either the goods info or the empty view.
        hideResultViews();
        if (showIndex == 0) {
            emptyPayMethodsView.setVisibility(View.VISIBLE);
        } else {
            goodsInfoContainer.setVisibility(View.VISIBLE);
        }

    }

    // === 执行支付 ===
    private void doPay(PayChannel channel) {
        // Runs only after the consume-limit check passes, and reports the submission first. Coin
        // mode 1 enters SdkCoinPayFragment when the coin status is 1 or 2, and otherwise closes as
        // canceled. Other modes route by channel as launchPayFragment does, except that a fully
        // rebated gift-card order on ALIAPPPAY or WEIXINH5PAY goes to PayQrCodeFragment.
        PayContext ctx = getPayData();

        // Coin purchases open an extra legacy page before the payment is submitted.
        if (2 == payType) {
            LegacySdkApi.startPage(mAc, ctx);
        }

        // 获取当前选择的支付方式名称
        String payModeName = ctx.getPayModeName();

        // An empty string is passed for any coin status other than 1, 2 or 3.
        String coinStatusText = getSdkCoinStatusText();

        LegacySdkApi.submitPayment(ctx, channel, payType, payModeName, coinStatusText);

        int payMode = ctx.getPayMode();
        if (payMode == 1) {
            int coinType = ctx.getCoinType();
            if (coinType == 1 || coinType == 2) {
                // The coin fragment is entered with true, unlike the channel fragments below,
                // which use the one-argument entry.
                entry(SdkCoinPayFragment.newInstance(loginInfo, payType), true);
            } else {
                Logger2.debug("GoodsInfoFragment", "doPay: sdk coin mode state error");
                closePay(PayResult.CANCELED);
            }
        } else {
            BaseFragment fragment = null;
            switch (channel) {
                case ALIAPPPAY:
                case WEIXINH5PAY:
                    // This check must come first. canPayWithCloudPhone refuses the fully rebated
                    // case, so without it that order would fall through to PayDummyActivity.
                    if (payMode == 3 && ctx.isFullyRebated()) {
                        fragment = PayQrCodeFragment.newInstance(loginInfo,
                                Const.toLocalChannel(channel), payType, totalSdkCoin);
                    } else if (canPayWithCloudPhone(channel, ctx)) {
                        fragment = CloudPhonePayFragment.newInstance(loginInfo,
                                Const.toLocalChannel(channel), payType, totalSdkCoin);
                    } else {
                        launchDummyPayActivity(this, 1, channel,
                                "pay_result_code", "pay_result_msg",
                                "pay_result_channel");
                        break;
                    }
                    break;
                case ALISUPERQRPAY:
                case WEIXINQRPAY:
                    fragment = PayQrCodeFragment.newInstance(loginInfo,
                            Const.toLocalChannel(channel), payType, totalSdkCoin);
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                entry(fragment);
            }
        }

    }

    // === 支付密码校验 ===
    private boolean needsPayPassword(int payMode) {
        // Only coin mode 1 can need a password. The result is true when the current uid's
        // sub-account is found and has no pay password set. A missing sub-account returns false,
        // and the payment proceeds.
        if (payMode == 1) {
            UserInfo2 userInfo2 = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
            // 如果走的是金币支付，并且没有设置过支付密码，就返回true，需要去设置
            return userInfo2 != null && !userInfo2.isSetPayPsw();
        }
        return false;
    }

    private void resetPayMethodViews() {
        // Unselects every PayMethodView child, hidden ones included, so only the one clicked next
        // appears selected.
        int viewCount = payMethodsContainer.getChildCount();
        if (viewCount <= 0) return;
        for (int i = 0; i < viewCount; ++i) {
            View childView = payMethodsContainer.getChildAt(i);
            if (childView instanceof PayMethodView) {
                ((PayMethodView) childView).showUnselected();
            }
        }
    }

    private void applyMixPay() {
        // Called once from onCreateView after requestPayMethods. When a mix-pay parameter exists,
        // requestPayMethods has already returned without fetching. This step then syncs and clears
        // the order info in ctx and launches with the current selectedChannel.
        PayContext ctx = getPayData();
        PayContext.OrderInfo orderInfoParam = getMixPayParam();
        if (ctx != null && orderInfoParam != null) {
            ctx.syncOrderInfo();
            ctx.clearOrderInfo();
            launchPayFragment(this.selectedChannel);
        }
    }

    private String getSdkCoinStatusText() {
        // Returns null without a ctx, and an empty string for any coin status other than 1, 2 or
        // 3.
        PayContext ctx = getPayData();
        if (ctx == null) return null;
        int state = ctx.getCoinType();
        int resId;
        if (state == 1) {
            resId = ResourceHelper.getResId("string", "mumu_sdk_coin_enough");
        } else if (state == 2) {
            resId = ResourceHelper.getResId("string", "mumu_sdk_coin_no_enough");
        } else if (state == 3) {
            resId = ResourceHelper.getResId("string", "mumu_sdk_coin_no_coin");
        } else {
            return "";
        }
        return getString(resId);
    }

    private int getPayScene() {
        // The pay scene passed to the consume-limit check is 2 for coin purchases and 1 for
        // everything else.
        int payScene = 1;
        if (2 == payType) {
            payScene = 2;
        }
        return payScene;
    }

    // === UI 辅助 ===

    private void hideResultViews() {

        // The goods info goes INVISIBLE so it keeps its layout space, while the other three go
        // GONE.
        goodsInfoContainer.setVisibility(View.INVISIBLE);

        retryView.setVisibility(View.GONE);

        emptyPayMethodsView.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
    }

    private void bindPayButton() {
        // Called on each pay-methods refresh. setOnClickListener replaces the earlier listener
        // rather than adding another, and a missing rootView leaves the button unbound.
        if (rootView != null) {
            MuMuLoadingButton payButton = (MuMuLoadingButton) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayContext payData;
                    // Clicks do nothing until a channel has been chosen and the activity is
                    // attached.
                    if (selectedChannel != null && mAc != null) {
                        payData = getPayData();
                        LegacySdkApi.setPaymentFlag(payData, payInProgress);
                        BaseActivityApi api = getBaseActivityApi();
                        // When coin mode needs a password, the setup guide is pushed onto the back
                        // stack instead of paying, and the method returns before the loading view
                        // shows.
                        if (api != null && payData != null && needsPayPassword(payData.getPayMode())) {
                            api.pushFragmentWithBackStack(SetPswGuideFragment.newInstance(),
                                    true, "PayPswSetGuideFragment", mAc);
                            return;
                        }
                        // The loading view stays up until the consume-limit callback answers.
                        loadingView.show();
                        loadingView.setVisibility(View.VISIBLE);
                        PayContext.OrderInfo param = getPayParam();
                        if (param != null) {
                            // The limit check gets the order's price string and the pay scene. A
                            // positive result pays with selectedChannel as it is at callback time;
                            // a negative one shows the returned message.
                            ScreenTimeManager.controller.checkConsumeLimit(param.price,
                                    getPayScene(), new ScreenTimeManager.ConsumeLimitCallback() {
                                @Override
                                public void onResult(boolean limitResult, String message) {
                                    loadingView.setVisibility(View.INVISIBLE);
                                    loadingView.hide();
                                    if (limitResult) {
                                        doPay(selectedChannel);
                                    } else {
                                        ScreenTimeManager.controller.showNotice(mAc, message, false);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 进入界面后默认选择支付方式
     */
    private void chooseDefaultPayMode() {
        // For in-game purchases the larger discount wins: coupon mode 0 when its deduct is at
        // least the gift-card rebate, otherwise gift card 3. Example: deduct 300 and rebate 500
        // gives 3; deduct 500 and rebate 500 gives 0, since ties go to the coupon. With neither
        // discount, coins 1 are chosen if there is a balance, else none 2. Coin purchases get 2.
        PayContext ctx = getPayData();
        if (ctx == null) {
            return;
        }
        if (payType == 1) {
            int deductPrice = ctx.getDeductPrice();
            int rebatePrice = ctx.getGiftCardRebate();
            if (deductPrice > 0 || rebatePrice > 0) {
                ctx.setPayMode(deductPrice >= rebatePrice ? 0 : 3);
            } else {
                if (ctx.hasCoinBalance()) {
                    ctx.setPayMode(1);
                } else {
                    ctx.setPayMode(2);
                }
            }
        } else {
            ctx.setPayMode(2);
        }
        refreshPayUI();
    }

    private void showEmptyPayMethods() {
        hideResultViews();
        this.emptyPayMethodsView.setVisibility(View.VISIBLE);
    }

    // === 参数读取 ===

    private void readArguments() {
        // The whole body sits in one try block, so an exception at any step skips the rest,
        // including the pay-state update, and is only printed.
        try {
            Bundle args = getArguments();
            if (args != null) {
                Serializable extra = args.getSerializable("extra_login_info");
                if (extra instanceof LoginInfo) {
                    loginInfo = (LoginInfo) extra;
                } else {
                    loginInfo = UserSessionManager.getInstance().getValidLogin();
                }
                // A missing key leaves payType as in-game purchase 1.
                payType = args.getInt("PAY_TYPE", 1);
            }

            // BaseActivity 设置支付状态
            BaseActivityApi baseActivityApi = getBaseActivityApi();
            if (baseActivityApi != null) {
                PayContext ctx = getPayData();
                if (ctx != null) {
                    // payInProgress decides later whether startPayment requests retention.
                    payInProgress = ctx.isRetentionHandled();
                    PayContext.OrderInfo param = ctx.getOrder();
                    if (param != null) {
                        itemName = param.productName;
                        priceText = param.price;
                        // The order's price in fen becomes totalSdkCoin, the base for all the
                        // remaining-to-pay arithmetic.
                        totalSdkCoin = param.priceInFen;
                        String url = param.productId;
                        // A non-empty productId is opened through the legacy API with the item
                        // name.
                        if (null != url && !url.isEmpty()) {
                            LegacySdkApi.openUrl(mAc, url, itemName);
                        }
                    }
                }
                // Marks the host as paying and sets its display mode to payType. This happens only
                // when the host API exists.
                baseActivityApi.setPayState(PayStatus.PAYING);
                baseActivityApi.setDisplayMode(payType);
            }

            // Replaces loginInfo with the session's valid login whenever the method reaches this
            // line, whatever the arguments held.
            loginInfo = UserSessionManager.getInstance().getValidLogin();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // === 行为 ===

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and asks for confirmation. The negative button runs
        // startPayment; the positive one passes a null listener and only dismisses.
        new SdkAlertDialog.Builder(getActivity())
                .setMessage(getActivity().getString(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm")))
                .setNegativeButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPayment();
                            }
                        })
                .setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is resized to the payment dimensions before inflating.
        resizeFragmentContainer(
                getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_width")),
                getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_pay_fragment_height")));

        this.rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_goods_info"), container, false);
        // readArguments must run before bindViews, because the header needs itemName, priceText
        // and loginInfo.
        readArguments();
        bindViews(this.rootView);

        // The loading, retry and empty views are bound before requestPayMethods, because
        // requestPayMethods calls hideResultViews on them at once.
        loadingView = (LoadingView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_loading"));
        retryView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_retry_view"));
        emptyPayMethodsView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_empty_pay_methods_view"));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayMethods();
            }
        });
        requestPayMethods();
        // Runs right after the fetch starts and does something only when a mix-pay parameter is
        // present.
        applyMixPay();
        return this.rootView;
    }


    // === 请求支付方式 ===

    private void requestPayMethods() {
        // With a mix-pay parameter nothing is fetched and the result views keep their layout
        // state. Otherwise loading shows while the order status is requested for payType.
        if (getMixPayParam() != null) {
            Logger2.info("GoodsInfoFragment", "requestPayMethods: do nothing for mix pay");
            return;
        }
        hideResultViews();
        loadingView.setVisibility(View.VISIBLE);
        AccountApi.getInstance().fetchOrderStatus(payType, new ApiResponseCallback<OrderStatusResponse>(mAc) {
            @Override
            public void onSuccess(OrderStatusResponse orderStatusResponse) {
                // isAdded guards every view access after the fragment may have been detached
                // during the request.
                if (!isAdded()) return;
                refreshPayMethods(orderStatusResponse);
                // Each helper may run chooseDefaultPayMode when its own data arrive, so the final
                // mode depends on which answer comes last.
                couponHelper.refreshCoupons();
                sdkCoinHelper.refreshSdkCoinBalance();
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) return;
                hideResultViews();
                // The retry view calls requestPayMethods again when clicked.
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    // === 支付结果 ===

    /**
     * 拉起 DummyPayActivity 进行支付
     *
     */
    public void launchDummyPayActivity(Fragment fragment, int requestCode, PayChannel payChannel,
                                       String resultCodeKey, String resultMessageKey, String resultPayParamKey) {
        // Needs a valid order in ctx. Otherwise nothing starts, and onActivityResult never gets a
        // result for request code 1.
        PayContext ctx = getPayData();
        if (ctx != null && ctx.isOrderValid()) {
            PayContext.OrderInfo param = ctx.getOrder();
            if (param == null) {
                return;
            }
            CouponChoice.CouponInfo coupon = ctx.getSelectedCoupon();
            // Coin purchases never carry a coupon to the payment.
            if (payType == 2) {
                coupon = null;
            }

            PayDummyActivity.PayParam mumuPayParam = new PayDummyActivity.PayParam();
            mumuPayParam.channel = payChannel;
            mumuPayParam.title = param.customData;
            mumuPayParam.subject = param.serverId;
            mumuPayParam.body = param.roleId;
            mumuPayParam.notifyUrl = param.callbackUrl;
            mumuPayParam.orderId = param.orderId;
            mumuPayParam.amount = param.price;
            mumuPayParam.productId = param.productId;
            mumuPayParam.productName = param.productName;
            mumuPayParam.resultCodeKey = resultCodeKey;
            mumuPayParam.resultMessageKey = resultMessageKey;
            mumuPayParam.resultPayParamKey = resultPayParamKey;
            mumuPayParam.extend = coupon != null ? coupon.getCouponId() : null;
            mumuPayParam.status = coupon != null ? coupon.getDeductPrice() : 0;
            mumuPayParam.width = payType;
            mumuPayParam.height = ctx.getPayMode();

            // The result returns to the given fragment's onActivityResult with the given request
            // code. This class always passes itself and 1.
            PayDummyActivity.startPayForResult(fragment, requestCode,
                    com.obbedex.services.external.hex.PaymentUtils.buildPayParams(payType, payChannel, ctx));
        }
    }

    public void onPayResult(PayChannel payChannel, int resultCode, String resultMsg) {
        // Result codes: 0 failed, 1 success, 2 still paying, 3 canceled; any other code is only
        // logged.
        Logger2.debugObjects(String.format(Locale.getDefault(),
                "matrixSDK callback pay : [code : %d], [msg: %s]", resultCode, resultMsg));

        Const.PayChannel payChannel1 = Const.toLocalChannel(payChannel);
        // The result dialog is shown for every code, before any other handling.
        LegacySdkApi.showDialog(mAc, resultCode, resultMsg, payInProgress);
        PayContext ctx = getPayData();
        PayContext.OrderInfo orderInfo = getPayParam();

        // support submit coupon and gift card
        if (resultCode != 1 && this.mAc != null
                && ctx != null && orderInfo != null
                && !TextUtils.isEmpty(orderInfo.orderId)) {
            PaymentUtils.submitCoupons(mAc, payType, ctx);
        }
        // Without the host API the coupons may already have been submitted, but no pay state or
        // result is reported.
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi == null) {
            return;
        }
        switch (resultCode) {
            case 0:
                baseActivityApi.handlePayResult(PayResultBuilder.build(payChannel1,
                        PayResult.FAILED, resultMsg), this.mAc);
                baseActivityApi.setPayState(PayStatus.FAILED);
                return;
            case 1:
                baseActivityApi.setPayState(PayStatus.SUCCESS);
                // A successful coin purchase enters the result fragment, telling it whether a pay
                // password is set. An in-game purchase reports success to the host instead.
                if (2 == payType) {
                    UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                    entry(PayResultFragment.newInstance(userInfo != null && userInfo.isSetPayPsw()), true);
                } else {
                    baseActivityApi.handlePayResult(PayResultBuilder.build(payChannel1, PayResult.SUCCESS, resultMsg), mAc);
                }
                // The analytics data include the order id only when one exists. Only ALIAPPPAY and
                // WEIXINH5PAY get a channel event here.
                HashMap<String, Object> data = new HashMap<>();
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.orderId)) {
                    data.put("payment_order_id", orderInfo.orderId);
                }
                if (PayChannel.ALIAPPPAY.equals(payChannel)) {
                    AnalyticsEvents.trackEventMap("payment_alipay_app", data);
                } else if (PayChannel.WEIXINH5PAY.equals(payChannel)) {
                    AnalyticsEvents.trackEventMap("payment_weixin_h5", data);
                }
                if (2 == payType) {
                    AnalyticsEvents.trackEventMap("buy_coin_success", data);
                }
                return;
            case 2:
                baseActivityApi.handlePayResult(PayResult.PAYING, mAc);
                return;
            case 3:
                baseActivityApi.handlePayResult(PayResult.CANCELED, mAc);
                return;
            default:
                Logger2.error("pay code not supported");
        }
    }

    private void startPayment() {
        // When no payment is in progress and an activity is available, asks the server whether to
        // show a retention page, and handlePayRetention decides. In every other case it cancels at
        // once. A failed retention request also cancels.
        boolean paying = this.payInProgress;
        Activity activity = null;
        if (this.mAc != null) {
            activity = this.mAc;
        } else {
            activity = getActivity();
        }
        if (!paying && activity != null) {
            PayContext ctx = getPayData();
            LegacySdkApi.handlePayment(ctx);
            OrderRequest.requestRetention(ctx, this.payType, new ApiResponseCallback<RetentionInfo>(activity) {
                @Override
                public void onSuccess(RetentionInfo retentionInfo) {
                    GoodsInfoFragment.this.handlePayRetention(retentionInfo);
                }

                @Override
                public void onError(int code, String message) {
                    cancelPayment();
                }
            });
        } else {
            this.cancelPayment();
        }
    }

    private void cancelPayment() {
        // The cancel event is tracked, then the host gets CANCELED. Any exception, such as a
        // missing host API, is only printed.
        try {
            AnalyticsEvents.trackEvent("payment_cancel");
            BaseActivityApi api = getBaseActivityApi();
            api.handlePayResult(PayResult.CANCELED, mAc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPayUI() {
        // The central redraw from ctx. A missing ctx or mode -1 closes the page as canceled. It
        // sets the four radios from the mode, shows rows by the discounts that exist (in-game
        // only), restyles each label, then writes the total for the mode. A mode outside 0 to 3
        // closes as failed.
        PayContext ctx = getPayData();
        if (ctx == null || ctx.getPayMode() == -1) {
            Logger2.debug("GoodsInfoFragment", "refreshCurrentPageUI: state is error");
            closePay(PayResult.CANCELED);
            return;
        }
        int curMode = ctx.getPayMode();
        couponRadio.setImageResource(curMode == 0 ?
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected") :
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));

        giftCardRadio.setImageResource(curMode == 3
                ? ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected") :
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));

        sdkCoinRadio.setImageResource(curMode == 1
                ? ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected") :
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));

        nothingRadio.setImageResource(curMode == 2 ?
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected") :
                ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));

        boolean hasCoupon = ctx.hasAppliedCoupon();
        boolean hasPaymentSelected = ctx.hasPaymentSelected();
        boolean hasGiftCardRebate = ctx.hasGiftCardRebate();
        boolean hasGiftCardOrRebate = ctx.hasGiftCardOrRebate();
        boolean hasCoinBalance = ctx.hasCoinBalance();
        if (payType == 1) {
            couponContainer.setVisibility(hasPaymentSelected ? View.VISIBLE : View.GONE);
            giftCardContainer.setVisibility(hasGiftCardOrRebate ? View.VISIBLE : View.GONE);
            sdkCoinContainer.setVisibility(hasCoinBalance ? View.VISIBLE : View.GONE);
            // The no-discount row is visible whenever at least one discount row is, and hidden
            // when none is.
            boolean hideContainer = hasPaymentSelected || hasGiftCardOrRebate || hasCoinBalance;
            nothingContainer.setVisibility(hideContainer ? View.VISIBLE : View.GONE);
        } else {
            couponContainer.setVisibility(View.GONE);
            giftCardContainer.setVisibility(View.GONE);
            sdkCoinContainer.setVisibility(View.GONE);
            nothingContainer.setVisibility(View.GONE);
        }

        int minDiscount, price;
        // 优惠券优惠信息
        if (hasPaymentSelected) {
            int rawPrice = ctx.getDeductPrice();
            boolean selected;
            CouponChoice.CouponInfo couponData = ctx.getAppliedCoupon();
            if (0 == ctx.getPayMode()) {
                if (hasCoupon && couponData != null) {
                    selected = true;
                    minDiscount = couponData.getDeductPrice();
                } else {
                    selected = true;
                    minDiscount = 0;
                }
            } else {
                if (hasCoupon && couponData != null) {
                    selected = false;
                    minDiscount = couponData.getDeductPrice();
                } else {
                    price = ctx.getDeductPrice();
                    minDiscount = price;
                    selected = false;
                }
            }
            updateDeductView(couponNotifyText, minDiscount, rawPrice, selected);
        }
        //  现金礼卡优惠信息
        if (hasGiftCardOrRebate) {
            // Gift-card label. It is selected only in mode 3. The free amount is the summary
            // rebate in mode 3, or when a rebate exists; otherwise it is the total, which the
            // unselected look shows anyway.
            int total = ctx.getGiftCardRebate();
            boolean selected = false;
            int groupRebate = total;
            if (3 == ctx.getPayMode()) {
                selected = true;
                groupRebate = ctx.getGiftCardSummaryRebate();
            } else if (hasGiftCardRebate) {
                groupRebate = ctx.getGiftCardSummaryRebate();
            }
            updateDeductView(giftCardNotifyText, groupRebate, total, selected);
        }

        // sdk coin 优惠信息
        if (hasCoinBalance) {
            // The description always shows the coin balance. The deduct value is 0 unless coin
            // mode 1 is selected; then status 1 uses the full price and status 2 the balance. The
            // original amount passed is 0, so this label is never weak.
            int optValue = ctx.getCoinAmount();
            String formatString = getString(ResourceHelper.getResId("string", "mumu_sdk_pay_coin_balance_format"));
            sdkCoinDesText.setText(String.format(formatString, optValue));
            optValue = 0;
            boolean selected = false;
            if (1 == ctx.getPayMode()) {
                selected = true;
                switch (ctx.getCoinType()) {
                    case 1:
                        optValue = totalSdkCoin;
                        break;
                    case 2:
                        optValue = ctx.getCoinAmount();
                        break;
                    default:
                        break;
                }
            }
            updateDeductView(sdkCoinDeductText, optValue, 0, selected);
        }

        // 计算实际总价
        if (ctx.getPayMode() == 0) {
            if (ctx.hasAppliedCoupon()) {

                CouponChoice.CouponInfo couponData = ctx.getAppliedCoupon();
                if (couponData == null) {
                    return;
                }
                // shouldPay is in fen and has a floor of 1. It is divided by 100 to two places
                // with HALF_UP. Example: 1999 shows 19.99, and 0 becomes 1, which shows 0.01.
                price = couponData.getShouldPay() > 0 ? couponData.getShouldPay() : 1;
                // 真实需要支付的金额
                float shouldPayTotal = new BigDecimal(price)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).floatValue();
                totalPriceText.setText(getString(
                        ResourceHelper.getResId("string", "mumu_sdk_pay_price_format_int"), shouldPayTotal));
            } else {
                String format = String.format(getString(
                        ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")), this.priceText);
                totalPriceText.setText(format);
            }
        } else if (ctx.getPayMode() == 1) {
            // Coin mode total. Status 1 shows 0. Status 2 shows price minus balance, e.g. 600 -
            // 400 = 200 formatted. Any other status shows the full priceText.
            switch (ctx.getCoinType()) {
                case 1:
                    // 全部是金币支付
                    String format = String.format(getString(
                            ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")), "0");
                    totalPriceText.setText(format);
                    break;
                case 2:
                    // 部分金币支付
                    format = String.format(getString(
                            ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")),
                            PaymentUtils.formatAmount(totalSdkCoin - ctx.getCoinAmount()));
                    totalPriceText.setText(format);
                    break;
                default:
                    format = String.format(getString(
                            ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")), this.priceText);
                    totalPriceText.setText(format);
                    break;
            }
        } else if (ctx.getPayMode() == 3) {
            // Gift-card total is price minus the summary rebate in fen, e.g. 600 - 150 = 450,
            // formatted by PaymentUtils.
            int result = ctx.getGiftCardSummaryRebate();
            String formatStr = PaymentUtils.formatAmount(totalSdkCoin - result);
            String format = String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")),
                    formatStr);
            totalPriceText.setText(format);
        } else if (ctx.getPayMode() == 2) {
            String format = String.format(getString(
                    ResourceHelper.getResId("string", "mumu_sdk_pay_price_formal")), this.priceText);
            totalPriceText.setText(format);
        } else {
            // A mode outside 0 to 3 closes the page as failed.
            closePay(PayResult.FAILED);
        }
    }

    /**
     * 处理支付、优惠券选择与现金礼卡页面的回调结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is PayDummyActivity's result, read with the same extra keys
        // launchDummyPayActivity passed. A missing code becomes -1, which onPayResult only logs,
        // after submitting coupons. Requests 2 and 3 are the coupon and gift-card pages. Results
        // other than RESULT_OK are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra("pay_result_code", -1);
            String msg = data.getStringExtra("pay_result_msg");
            PayChannel channel = (PayChannel) data.getSerializableExtra("pay_result_channel");
            this.onPayResult(channel, code, msg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponHelper.onCouponSelected(data);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            sdkCoinHelper.applyGiftCardRebate();
        }
    }

    private class CouponHelper {

        /**
         * When a coupon discount is already known it only redraws. Otherwise it fetches coupon
         * data for the price and payType.
         */
        private void refreshCoupons() {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            if (ctx.hasPaymentSelected()) {
                refreshPayUI();
            } else {
                AccountApi.getInstance().fetchGameList(totalSdkCoin, payType, new ActivityCallback<CouponChoice>(getActivity()) {
                    @Override
                    public void onSuccess(CouponChoice couponChoice) {
                        if (!isAdded()) {
                            return;
                        }
                        // Stores the returned coupon as applied, but as selected only when at
                        // least one coupon is usable.
                        CouponChoice.CouponInfo couponInfo = couponChoice.getOrderInfo();
                        ctx.setAppliedCoupon(couponInfo);
                        ctx.setSelectedCoupon(couponChoice.getUsableCount() > 0 ? couponInfo : null);
                        // Redraws without re-choosing when there is no coupon discount but
                        // gift-card data exist. Any other case re-runs chooseDefaultPayMode.
                        if (!ctx.hasPaymentSelected() && ctx.hasGiftCardOrRebate()) {
                            refreshPayUI();
                        } else {
                            chooseDefaultPayMode();
                        }
                    }

                    @Override
                    public void showToast(String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        super.showToast(msg);
                        ctx.setAppliedCoupon(null);
                        ctx.setSelectedCoupon(null);
                        if (!ctx.hasPaymentSelected() && ctx.hasGiftCardOrRebate()) {
                            refreshPayUI();
                        } else {
                            chooseDefaultPayMode();
                        }
                    }
                });
            }
        }

        /**
         * A non-empty coupon id applies that coupon and switches to mode 0. An empty id means
         * deselect: an applied coupon with an id is kept, otherwise the empty one is stored, and
         * mode 0 falls back to 2. An extra that is not a CouponInfo is ignored without a redraw.
         */
        private void onCouponSelected(Intent data) {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            Serializable serializable = data.getSerializableExtra("select_coupon");
            if (serializable instanceof CouponChoice.CouponInfo) {
                CouponChoice.CouponInfo newCoupon = (CouponChoice.CouponInfo) serializable;
                String couponId = newCoupon.getCouponId();
                // couponId 为空表示取消选择优惠券
                if (couponId != null && !couponId.isEmpty()) {
                    ctx.setAppliedCoupon(newCoupon);
                    ctx.setPayMode(0);
                } else {
                    CouponChoice.CouponInfo couponInfo = ctx.getAppliedCoupon();
                    boolean paid = couponInfo != null
                            && couponInfo.getCouponId() != null
                            && !couponInfo.getCouponId().isEmpty();
                    if (paid) {
                        ctx.setAppliedCoupon(couponInfo);
                    } else {
                        ctx.setAppliedCoupon(newCoupon);
                    }
                    if (ctx.getPayMode() == 0) {
                        ctx.setPayMode(2);
                    }
                }
                refreshPayUI();
            }
        }

        //  打开优惠券选择界面
        private void openCouponList() {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            // The list gets the price and the currently selected coupon, and this fragment is set
            // as its target.
            Fragment fragment = CouponSelectFragment.newInstance(totalSdkCoin, ctx.getSelectedCoupon());
            fragment.setTargetFragment(GoodsInfoFragment.this, 0);
            BaseActivityApi api = getBaseActivityApi();
            if (api != null) {
                api.pushFragmentOptionalStack(fragment, true, mAc);
            }
        }

    }

    // === SdkCoinHelper ===

    private class SdkCoinHelper {
        /**
         * When a rebate is available, gift-card mode 3 is selected. Otherwise an applied gift card
         * with a positive total rebate is stored as the summary, and mode 3 drops to 2. The page
         * is redrawn in both cases.
         */
        private void applyGiftCardRebate() {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            if (ctx.hasGiftCardRebate()) {
                ctx.setPayMode(3);
            } else {
                // 可能返回为0，表示没有可用的返利降价金额
                GiftCardResponse giftCardData = ctx.getGiftCardApplied();
                boolean paid = giftCardData != null && giftCardData.getTotalRebateInt() > 0;
                if (paid) {
                    ctx.setGiftCardSummary(giftCardData);
                }
                // 当前为现金礼卡模式时切换为不使用优惠
                if (ctx.getPayMode() == 3) {
                    ctx.setPayMode(2);
                }
            }
            refreshPayUI();
        }

        /**
         * Works like CouponHelper.refreshCoupons but for gift-card data, keyed by order id, price
         * in fen and payType. It returns without a ctx or an order.
         */
        private void refreshSdkCoinBalance() {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            PayContext.OrderInfo param = getPayParam();
            if (param == null) {
                return;
            }
            if (ctx.hasGiftCardOrRebate()) {
                refreshPayUI();
            } else {
                AccountApi.getInstance().fetchRecordPage(param.orderId, param.priceInFen, payType,
                        new ActivityCallback<GiftCardChoices>(mAc) {
                            @Override
                            public void onSuccess(GiftCardChoices giftCardChoices) {
                                if (!isAdded()) {
                                    return;
                                }
                                super.onSuccess(giftCardChoices);
                                ctx.setGiftCardData(giftCardChoices);
                                // Redraws without re-choosing when there is no gift-card data but
                                // a coupon discount exists. Any other case re-runs
                                // chooseDefaultPayMode.
                                if (!ctx.hasGiftCardOrRebate() && ctx.hasPaymentSelected()) {
                                    refreshPayUI();
                                } else {
                                    chooseDefaultPayMode();
                                }
                            }

                            @Override
                            public void showToast(String msg) {
                                if (!isAdded()) {
                                    return;
                                }
                                super.showToast(msg);
                                ctx.setGiftCardData(null);
                                if (!ctx.hasGiftCardOrRebate() && ctx.hasPaymentSelected()) {
                                    refreshPayUI();
                                } else {
                                    chooseDefaultPayMode();
                                }
                            }
                        });
            }

        }

        //  打开现金礼卡页面
        private void openSdkCoinPage() {
            PayContext ctx = getPayData();
            if (ctx == null) {
                return;
            }
            // The page is opened with this fragment as target, through the host API when one is
            // present.
            Fragment fragment = RechargeFragmentFactory.newInstance();
            fragment.setTargetFragment(GoodsInfoFragment.this, 0);
            BaseActivityApi api = getBaseActivityApi();
            if (api != null) {
                api.pushFragmentOptionalStack(fragment, true, mAc);
            }
        }

    }

    /**
     * refreshPayMethods gives each rendered child its own instance, binding the key and channel of
     * that item.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private PayChannel channelType;
        private String payMethodKey;

        PayMethodClickListener(PayChannel channelType, String payMethodKey) {
            this.channelType = channelType;
            this.payMethodKey = payMethodKey;
        }

        @Override
        public void onClick(View v) {
            // Unselects every child first, so exactly the clicked view shows as selected.
            resetPayMethodViews();
            ((PayMethodView) v).showSelected();
            // The key and channel reach ctx only when the activity is attached and a ctx exists.
            if (mAc != null) {
                PayContext ctx = getPayData();
                if (ctx != null) {
                    ctx.setPayChannel(payMethodKey);
                    ctx.setPayMethod(channelType);
                }
            }
            // selectedChannel is set on every click, and the pay button reads it later.
            selectedChannel = channelType;
        }
    }
}
