/*
 * Response model that maps four JSON keys, named by each FieldAlias, onto two lists, a rebate
 * total and a flag. Plain getters and setters expose them without checks or copies.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class GiftCardChoices extends BaseResponse{
    /**
     * The list getters return the stored list itself, so a caller that changes it changes this
     * object. Both lists stay null until they are set.
     */
    @FieldAlias(value = "usable_gift_card_list")
    @JsonField
    private ArrayList<GiftCard> giftCardEnvelopeList;

    @FieldAlias(value = "gift_card_usages")
    @JsonField
    private ArrayList<CardInfo> giftCardDataList;

    @JsonField
    @FieldAlias(value = "total_rebate")
    private int totalRebateInt;

    /**
     * As primitives, the flag starts false and the rebate total starts at 0 until a setter or the
     * JSON mapping fills them.
     */
    @JsonField
    @FieldAlias(value = "has_unusable_gift_cards")
    private boolean hasUnusableGiftCards;

    public GiftCardChoices() {
    }

    public ArrayList<CardInfo> getGiftCardDataList() {
        return giftCardDataList;
    }

    public ArrayList<GiftCard> getGiftCardEnvelopeList() {
        return giftCardEnvelopeList;
    }

    public int getTotalRebateInt() {
        return totalRebateInt;
    }

    public boolean isHasUnusableGiftCards() {
        return hasUnusableGiftCards;
    }

    public void setGiftCardDataList(ArrayList<CardInfo> giftCardDataList) {
        this.giftCardDataList = giftCardDataList;
    }

    public void setGiftCardEnvelopeList(ArrayList<GiftCard> giftCardEnvelopeList) {
        this.giftCardEnvelopeList = giftCardEnvelopeList;
    }

    public void setHasUnusableGiftCards(boolean hasUnusableGiftCards) {
        this.hasUnusableGiftCards = hasUnusableGiftCards;
    }

    public void setTotalRebateInt(int totalRebateInt) {
        this.totalRebateInt = totalRebateInt;
    }
}
