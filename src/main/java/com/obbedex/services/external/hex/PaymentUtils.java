/*
 * Converts a PayContext order into payment parameters. buildPayParams copies order, coupon and
 * gift-card data into a PayParam, buildOrderRequest turns that into a PurchaseParams, and
 * buildOrder chains the two. Coupon data feeds the request when the pay mode is 0, gift cards when
 * it is 3. The remaining helpers format amounts and expiry times, serialise selected gift cards,
 * and upload an order's applied coupon or cards through AccountApi.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.util.ApiResponseCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentUtils {

    /**
     * A null ctx or order yields an empty PayParam. Several generic PayParam fields hold payment
     * data: title is the custom data, subject the server, body the role, quantity the price in
     * fen, extend the coupon id, status its deduction, width the channel and height the pay mode.
     */
    public static PayDummyActivity.PayParam buildPayParams(int payChannel, PayChannel channel, PayContext ctx) {
        PayDummyActivity.PayParam mParam = new PayDummyActivity.PayParam();
        PayContext.OrderInfo order = ctx != null ? ctx.getOrder() : null;
        if (ctx == null || order == null) {
            return mParam;
        }
        CouponChoice.CouponInfo appliedCoupon = ctx.getAppliedCoupon();
        mParam.channel = channel;
        mParam.title = order.customData;
        mParam.subject = order.serverId;
        mParam.body = order.roleId;
        mParam.notifyUrl = order.callbackUrl;
        mParam.orderId = order.orderId;
        mParam.amount = order.price;
        mParam.quantity = order.priceInFen;
        mParam.productId = order.productId;
        mParam.productName = order.productName;
        mParam.resultCodeKey = "pay_result_code";
        mParam.resultMessageKey = "pay_result_msg";
        mParam.resultPayParamKey = "pay_result_channel";
        mParam.extend = appliedCoupon != null ? appliedCoupon.getCouponId() : null;
        mParam.status = appliedCoupon != null ? appliedCoupon.getDeductPrice() : 0;
        mParam.width = payChannel;
        mParam.height = ctx.getPayMode();
        mParam.payChannelInfo = ctx.getGiftCardSummary();
        return mParam;
    }

    public static PurchaseParams buildOrderRequest(PayDummyActivity.PayParam payParam) {
        int payChannel;
        int payMode;
        PurchaseParams pParam = new PurchaseParams();
        // The product count is always 1; a null payParam returns parameters holding only that.
        pParam.setProductCount(1);
        if (payParam != null) {
            payChannel = payParam.width;
            payMode = payParam.height;
            pParam.setServerId(payParam.subject);
            pParam.setRoleId(payParam.body);
            pParam.setReserved(payParam.title);
            pParam.setNotifyUrl(payParam.notifyUrl);
            pParam.setTitle(payChannelName(payChannel, payMode));
            // Channel 2 skips all coupon and card data, and its title is "point".
            if (payChannel != 2) {
                if (payMode == 0) {
                    // Mode 0 needs a non-empty coupon id; without one the request carries no
                    // product list. The list holds one object with the coupon id and its
                    // deduction.
                    String couponId = payParam.extend;
                    if (couponId == null || couponId.isEmpty()) {
                        return pParam;
                    }
                    try {
                        JSONArray attachments = new JSONArray();
                        JSONObject couponObj = new JSONObject();
                        couponObj.put("user_coupon_id", couponId);
                        couponObj.put("coupon_rebate", payParam.status);
                        attachments.put(couponObj);
                        pParam.setProductList(attachments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (payMode == 3) {
                    int totalRebate = 0;
                    List<CardInfo> cardDataList = null;
                    GiftCardResponse giftCardResp = payParam.payChannelInfo;
                    if (giftCardResp != null) {
                        cardDataList = giftCardResp.getGiftCardDataList();
                        totalRebate = giftCardResp.getTotalRebateInt();
                    }
                    if (cardDataList == null) {
                        return pParam;
                    }
                    try {
                        JSONArray attachments2 = new JSONArray();
                        Iterator<CardInfo> it = cardDataList.iterator();
                        while (it.hasNext()) {
                            CardInfo info = it.next();
                            JSONObject cardObj = new JSONObject();
                            cardObj.put("card_no", info.getCardId());
                            cardObj.put("rebate", info.getCardRebateInt());
                            attachments2.put(cardObj);
                        }
                        // The flag is true when the cards' total rebate covers the whole price. A
                        // 600 fen order with 600 rebate gives true; with 599 rebate it gives
                        // false.
                        pParam.setAttachmentsWithFlag(attachments2, payParam.quantity <= totalRebate);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return pParam;
    }

    /**
     * Divides by 100, rounding half up to two places, and the pattern drops trailing zeros: 1234
     * gives 12.34, 1250 gives 12.5 and 1200 gives 12. The decimal separator follows the default
     * locale.
     */
    public static String formatAmount(int fen) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
        return decimalFormat.format(new BigDecimal(fen).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
    }

    /**
     * Returns "point" for channel 2 or pay mode 1, and an empty title for everything else.
     */
    private static String payChannelName(int payChannel, int payMode) {
        if (payChannel == 2) {
            return "point";
        }
        switch (payMode) {
            case 1:
                return "point";
            default:
                return "";
        }
    }

    public static String formatExpireTime(long timestampMs) {
        // Month and day are not zero-padded, and hours use a 24-hour clock in the device time
        // zone. A fixed suffix follows the formatted time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        String formatted = sdf.format(new Date(timestampMs));
        return formatted + " 到期";
    }

    /**
     * Returns null if ctx, the summary, its card list or the envelopes are missing. Otherwise it
     * keeps the envelopes whose non-null id appears in the summary, in envelope order. A summary
     * listing cards A and C against envelopes A, B and C yields A and C.
     */
    public static JSONArray buildGiftCardJson(PayContext ctx) {
        if (ctx == null) return null;
        GiftCardResponse summary = ctx.getGiftCardSummary();
        if (summary == null) return null;
        List<CardInfo> cards = summary.getGiftCardDataList();
        if (cards == null) return null;
        List<GiftCard> fullCards = ctx.getGiftCardEnvelopes();
        if (fullCards == null) return null;
        List<String> cardIds = new ArrayList<>();
        for (CardInfo card : cards) {
            cardIds.add(card.getCardId());
        }
        List<GiftCard> filtered = new ArrayList<>(cardIds.size());
        for (GiftCard card2 : fullCards) {
            String cardId = card2.getCardId();
            if (cardId != null && cardIds.contains(cardId)) {
                filtered.add(card2);
            }
        }
        return cardsToJson(filtered);
    }

    public static JSONArray cardsToJson(List<GiftCard> cards) {
        JSONArray jsonArr = new JSONArray();
        // A null or empty list gives an empty array. If a put throws, the objects already added
        // are kept.
        if (cards == null || cards.isEmpty()) return jsonArr;
        try {
            for (GiftCard card : cards) {
                JSONObject obj = new JSONObject();
                obj.put("card_no", card.getCardId());
                obj.put("face_value_minor", card.getFaceValueMinor());
                obj.put("balance_minor", card.getCardBalanceValue());
                obj.put("valid_start_time", card.getValidStartTimeFormat());
                obj.put("valid_end_time", card.getValidEndTimeFormat());
                jsonArr.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArr;
    }

    /**
     * A null activity, ctx or order sends nothing. couponId stays 0 unless pay mode 0 has a coupon
     * whose id parses as an int, and cardsJson stays null unless the pay mode is 3.
     */
    public static void submitCoupons(Activity activity, int code, PayContext ctx) {
        JSONArray cardsJson = null;
        int couponId = 0;
        if (activity == null || ctx == null) return;
        PayContext.OrderInfo order = ctx.getOrder();
        if (order == null) return;
        String orderId = order.orderId;
        int totalFen = order.priceInFen;
        int payMode = ctx.getPayMode();
        if (payMode == 0) {
            CouponChoice.CouponInfo coupon = ctx.getAppliedCoupon();
            if (coupon != null) {
                String cid = coupon.getCouponId();
                if (cid != null) {
                    try {
                        couponId = Integer.parseInt(cid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (payMode == 3) {
            cardsJson = buildGiftCardJson(ctx);
        }
        AccountApi.getInstance().uploadBatch(code, orderId, totalFen, couponId, cardsJson, new ApiResponseCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse result) {
            }

            @Override
            public void onError(int errCode, String msg) {
            }
        });
    }

    public static PurchaseParams buildOrder(int payChannel, PayChannel channel, PayContext ctx) {
        return buildOrderRequest(buildPayParams(payChannel, channel, ctx));
    }
}
