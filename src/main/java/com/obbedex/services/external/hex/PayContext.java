/*
 * Holds the state of one payment session. The order is parsed from the launching Intent and is
 * given the stored account credentials and the prior login when the context is built. Later
 * screens set the coupon, gift card, platform coin, pay mode and channel choices, and the getters
 * and has/is queries combine those into amounts, names and flags. A second OrderInfo, built from a
 * game record by setOrderInfo, can be copied into the session order with syncOrderInfo.
 * handleRetention can switch the session to a retention coupon.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.data.bean.LoginInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayContext {

    /**
     * price is kept as the original string, and priceInFen holds it times 100 truncated to an int.
     * For example, "6.5" gives 650 and "0.005" gives 0.
     */
    public static class OrderInfo {
        public String orderId;
        public String appOrderId; // 与orderId保持一致
        public String productId;
        public String productName;

        public String price;
        public String callbackUrl;
        public String customData;
        public String serverId;
        public String roleId;


        public int payCoin;
        public int freeCoin;

        public int coinBalance;

        public String accountId;
        public String accountToken;
        public int priceInFen;//支付金额，单位是分
        public String payResultTitle;
        public String payResultContent;
        public int customRechargeAmount;
        /**
         * Replaced whenever the custom_other_data bundle is present, and becomes null if that
         * bundle has no goods_type.
         */
        public String goodsType = "gameProduct";

        /**
         * True when the array itself is null or when any element is null or empty.
         */
        private boolean isEmpty(String... strs) {
            if (strs == null) {
                return true;
            }

            for (String s : strs) {
                if (TextUtils.isEmpty(s)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Missing int extras default to 0. coinBalance is parsed before customRechargeAmount, so
         * if the first parses and the second fails, coinBalance keeps its value. Returns this so
         * the constructor can chain it.
         */
        OrderInfo parseIntent(Intent data) {
            orderId = data.getStringExtra("app_order_id");
            appOrderId = orderId;
            productId = data.getStringExtra("product_id");
            productName = data.getStringExtra("product_name");
            price = data.getStringExtra("price");
            callbackUrl = data.getStringExtra("callback_url");
            customData = data.getStringExtra("custom_data");
            serverId = data.getStringExtra("server_id");
            roleId = data.getStringExtra("role_id");
            payCoin = data.getIntExtra("pay_coin", 0);
            freeCoin = data.getIntExtra("free_coin", 0);

            String coinBalanceStr = data.getStringExtra("coin_balance");
            String customRechargeAmount = data.getStringExtra("custom_recharge_amount");

            try {
                if (!TextUtils.isEmpty(coinBalanceStr)) {
                    this.coinBalance = Integer.parseInt(coinBalanceStr);
                }
                if (!TextUtils.isEmpty(customRechargeAmount)) {
                    this.customRechargeAmount = Integer.parseInt(customRechargeAmount);
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }

            try {
                if (price != null && !price.isEmpty()) {
                    priceInFen = new BigDecimal(price).multiply(new BigDecimal(100)).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = data.getBundleExtra("custom_other_data");
            if (bundle != null) {
                payResultTitle = bundle.getString("pay_result_title");
                payResultContent = bundle.getString("pay_result_content");
                goodsType = bundle.getString("goods_type");
            }
            return this;
        }

        /**
         * Only these five fields are required. Server, role and custom data may be absent.
         */
        boolean isValid() {
            return !isEmpty(orderId, productId, productName, price, callbackUrl);
        }
    }

    /**
     * 优惠券相关
     */
    private CouponChoice.CouponInfo appliedCoupon = null;
    /**
     * Chosen by the user through setSelectedCoupon, and separate from appliedCoupon, which
     * handleRetention sets. getDeductPrice reads only this one.
     */
    private CouponChoice.CouponInfo selectedCoupon = null;

    private List<GiftCard> giftCardEnvelopes = null;
    private GiftCardResponse giftCardSummary = null;
    /**
     * Equals the summary only when it lists cards and its rebate is above zero, otherwise null.
     * See setGiftCardData.
     */
    private GiftCardResponse giftCardApplied = null;
    private boolean unusableGiftCards = false;

    /**
     * 平台币相关
     */
    private SdkCoinState coinState = null;

    private String payChannel = "";
    /**
     * 支付方式相关
     */
    // 0: 优惠券；1: 平台币使用； 2：都不使用
    private int payMode = -1;

    // 订单信息（会话期间不会改变）
    private final OrderInfo order;
    // 支付方式
    public PayChannel payMethod = null;
    public String payDescription = null;

    private final LoginInfo loginInfo;

    /**
     * Starts false and is cleared again by resetInProgress.
     */
    boolean inProgress;

    /**
     * Clears only the record-based orderInfo. The session order stays as it is.
     */
    public void clearOrderInfo() {
        orderInfo = null;
    }

    void resetInProgress() {
        inProgress = false;
    }

    /**
     * Requires setOrderInfo to have been called first. Only the five identifying fields are
     * copied, so priceInFen, credentials and coin values in order stay as they were.
     */
    public OrderInfo syncOrderInfo(){
        order.orderId = orderInfo.orderId;
        order.productId = orderInfo.productId;
        order.productName = orderInfo.productName;
        order.price = orderInfo.price;
        order.callbackUrl = orderInfo.callbackUrl;
        return order;
    };

    /**
     * Filled only by setOrderInfo and used as the source for syncOrderInfo.
     */
    private OrderInfo orderInfo;

    public PayContext(Intent data) {
        this(new OrderInfo().parseIntent(data));
    }

    private PayContext(OrderInfo orderInfo) {
        // The parsed order is kept by reference, and the credentials are written into it. Both
        // stay null when no credential is stored.
        order = orderInfo;
        StringPair auth = UserSessionManager.getInstance().loadCredential();
        orderInfo.accountId = auth != null ? auth.first : null;
        orderInfo.accountToken = auth != null ? auth.second : null;
        loginInfo = UserSessionManager.getInstance().getPriorLogin();
        inProgress = false;
        setPayDescription(null);//初始化支付方式描述
        setPayMethod(null);//初始化支付渠道
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setSelectedCoupon(CouponChoice.CouponInfo selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    public void setPayMethod(PayChannel payMethod) {
        this.payMethod = payMethod;
    }

    public void setCoinState(SdkCoinState coinState) {
        this.coinState = coinState;
    }

    private boolean retentionHandled = false;

    /**
     * Marks retention as handled even for a null or non-coupon offer. A coupon offer is applied
     * unless coin mode (1) is active or that coupon is already applied. Applying it sets pay mode
     * 0 and resets the description.
     */
    public void handleRetention(RetentionInfo retentionInfo) {
        //有过挽留信息，置为true
        retentionHandled = true;
        //赠送优惠券，将优惠券设置为选中状态
        if(retentionInfo != null && payMode != 1
                && (retentionInfo.retentionType == RetentionInfo.RETENTION_TYPE_OLD_COUPON
                || retentionInfo.retentionType == RetentionInfo.RETENTION_TYPE_NEW_COUPON)) {
            RetentionInfo.CouponInfo couponInfo = retentionInfo.couponInfo;
            RetentionInfo.OrderInfo couponOrder = retentionInfo.orderInfo;
            if(couponInfo != null && couponOrder != null && couponInfo.userCouponId != null) {
                String previousCouponId = couponInfo.userCouponId;
                CouponChoice.CouponInfo prevApplied = getAppliedCoupon();
                if(!(prevApplied != null && previousCouponId.equals(prevApplied.getCouponId()))) {
                    //构建优惠券信息
                    CouponChoice.CouponInfo info = new CouponChoice.CouponInfo();
                    info.setCouponId(couponInfo.userCouponId);
                    info.setCouponName(couponInfo.couponName);
                    info.setCouponPar(couponInfo.parValue);
                    //订单金额
                    info.setOrderPrice(couponOrder.orderPrice);
                    //优惠券减免，用于结算页面金额减少
                    info.setDeductPrice(couponOrder.rebate);
                    //设置应付金额
                    info.setShouldPay(couponOrder.shouldPay);
                    setAppliedCoupon(info);
                    setPayMode(0);
                    //重置支付方式描述
                    setPayDescription(null);
                }
            }
        }


    }

    public void setGiftCardData(GiftCardChoices giftCards) {
        // A null argument clears all gift card state and leaves the unusable flag false. Otherwise
        // a new summary is always built. For example, a rebate of 0 keeps the summary but leaves
        // giftCardApplied null.
        boolean hasUnusableGiftCards = false;
        if (giftCards != null) {
            giftCardEnvelopes = giftCards.getGiftCardEnvelopeList();
            ArrayList<CardInfo> cases = giftCards.getGiftCardDataList();
            int rebate = giftCards.getTotalRebateInt();
            GiftCardResponse giftCardSummary = new GiftCardResponse();
            giftCardSummary.setGiftCardDataList(cases);
            giftCardSummary.setTotalRebateInt(rebate);
            this.giftCardSummary = giftCardSummary;
            if((cases!=null && !cases.isEmpty()) && rebate > 0) {
                this.giftCardApplied = giftCardSummary;
            } else {
                this.giftCardApplied = null;
            }
            hasUnusableGiftCards = giftCards.isHasUnusableGiftCards();
        } else {
            giftCardEnvelopes = null;
            giftCardSummary = null;
            giftCardApplied = null;
        }
        unusableGiftCards = hasUnusableGiftCards;
    }

    public void setGiftCardSummary(GiftCardResponse giftCardSummary) {
        this.giftCardSummary = giftCardSummary;
    }

    /**
     * The numeric product id and price are turned into strings with String.valueOf to match the
     * parsed order's field types.
     */
    public void setOrderInfo(GameRecordResponse.OrderInfo orderObj) {
        orderInfo = new OrderInfo();
        orderInfo.orderId = orderObj.orderId;
        orderInfo.productId = String.valueOf(orderObj.productId);
        orderInfo.productName = orderObj.productName;
        orderInfo.price = String.valueOf(orderObj.product_price);
        orderInfo.callbackUrl = orderObj.notifyUrl;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * An applied coupon with an empty id counts as none.
     */
    public boolean hasAppliedCoupon() {
        return appliedCoupon != null && !TextUtils.isEmpty(appliedCoupon.getCouponId());
    }

    void setAppliedCoupon(CouponChoice.CouponInfo appliedCoupon) {
        this.appliedCoupon = appliedCoupon;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public boolean hasGiftCardRebate(){
        return giftCardSummary != null && giftCardSummary.getTotalRebateInt() > 0;
    }

    /**
     * Requires coin use to be enabled and a positive amount.
     */
    public boolean hasCoinBalance(){
        return coinState != null && coinState.isEnabled() && coinState.getAmount() > 0;
    }

    public CouponChoice.CouponInfo getAppliedCoupon() {
        return appliedCoupon;
    }

    public CouponChoice.CouponInfo getSelectedCoupon() {
        return selectedCoupon;
    }

    /**
     * Reads the summary rebate, which is present even when no card is applied. getGiftCardRebate
     * reads only the applied cards.
     */
    public int getGiftCardSummaryRebate(){
        return giftCardSummary != null ? giftCardSummary.getTotalRebateInt() : 0;
    }

    public int getGiftCardRebate(){
        return giftCardApplied != null ? giftCardApplied.getTotalRebateInt() : 0;
    }

    public List<GiftCard> getGiftCardEnvelopes() {
        return giftCardEnvelopes;
    }

    public GiftCardResponse getGiftCardSummary() {
        return giftCardSummary;
    }

    public GiftCardResponse getGiftCardApplied() {
        return giftCardApplied;
    }

    public int getCoinAmount() {
        return coinState != null ? coinState.getAmount() : 0;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public int getPayMode() {
        return payMode;
    }

    /**
     * Any value other than 0, 1 or 2, including the initial -1, maps to "empty".
     */
    public String getPayModeName() {
        if(payMode == 0){
            return "mode_coupon";
        } else if( payMode == 1){
            return  "mode_sdk_coin";
        } else if( payMode == 2){
            return  "mode_nothing";
        }
        return "empty";
    }

    public int getDeductPrice(){
        return selectedCoupon != null ? selectedCoupon.getDeductPrice() : 0;
    }

    /**
     * Coin mode with coin type 2 is reported as "mix", and coin mode with any other type as
     * "coin". Every other mode uses the name of the selected channel.
     */
    public String getPayMethodName() {
        if(payMode ==1 &&getCoinType() == 2){
            return "mix";
        }
        return 1 == payMode ? "coin" : PayChannel.getPayMethod(payMethod);
    }

    public int getCoinType() {
        return coinState != null ? coinState.getType() : 0;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Only pay mode 3 can be fully rebated. For example, a price of "6.00" gives 600, and a
     * summary rebate of 600 or more returns true.
     */
    public boolean isFullyRebated() {
        if(payMode == 3 && order != null) {
            int discount = getGiftCardSummaryRebate();
            if(order.priceInFen <= discount) {
                return true;
            }
        }
        return false;
    }

    public boolean isRetentionHandled() {
        return retentionHandled;
    }

    public boolean hasUnusableGiftCards() {
        return unusableGiftCards;
    }

    public boolean hasPaymentSelected() {
        // Either an applied retention coupon or a user-selected coupon counts.
        return hasAppliedCoupon() || selectedCoupon != null;
    }

    public boolean hasGiftCardOrRebate() {
        return hasGiftCardRebate() || giftCardApplied != null;
    }

    public boolean isOrderValid() {
        return order != null && order.isValid();
    }
}
