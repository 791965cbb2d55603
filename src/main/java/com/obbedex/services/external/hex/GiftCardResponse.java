/*
 * Holds a gift-card usage response, mapping "total_rebate" to an int total and "gift_card_usages"
 * to a list of card records, both exposed through plain getters and setters.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 礼品卡回显数据解析
 */

public class GiftCardResponse extends BaseResponse {

    @JsonField
    @FieldAlias("total_rebate")
    private int totalRebateInt;

    @JsonField
    @FieldAlias("gift_card_usages")
    private ArrayList<CardInfo> giftCardDataList;

    public int getTotalRebateInt() {
        return totalRebateInt;
    }

    public void setTotalRebateInt(int totalRebateInt) {
        this.totalRebateInt = totalRebateInt;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this response.
     */
    public ArrayList<CardInfo> getGiftCardDataList() {
        return giftCardDataList;
    }

    public void setGiftCardDataList(ArrayList<CardInfo> giftCardDataList) {
        this.giftCardDataList = giftCardDataList;
    }
}
