/*
 * Holds one gift card read from a server response. Each field is filled from the JSON key named in
 * its FieldAlias annotation, such as card_no for the card id, and the getters and setters only
 * read and write those fields.
 */
package com.obbedex.services.external.hex;

public class GiftCard extends BaseResponse {

    @FieldAlias("balance_minor")
    @JsonField
    private int cardBalanceValue;

    @FieldAlias("card_no")
    @JsonField
    private String cardId;

    @FieldAlias("gift_card_name")
    @JsonField
    private String cardName;

    @FieldAlias("face_value_minor")
    @JsonField
    private int faceValueMinor;

    /**
     * The end time arrives twice, as this formatted string and as the valid_end_time_ts number.
     * The two are stored independently and never compared.
     */
    @FieldAlias("valid_end_time")
    @JsonField
    private String validEndTimeFormat;

    @FieldAlias("valid_end_time_ts")
    @JsonField
    private long validEndTimeTs;

    @FieldAlias("valid_start_time")
    @JsonField
    private String validStartTimeFormat;

    public int getCardBalanceValue() {
        return this.cardBalanceValue;
    }

    public String getCardId() {
        return this.cardId;
    }

    public String getCardName() {
        return this.cardName;
    }

    public int getFaceValueMinor() {
        return this.faceValueMinor;
    }

    public String getValidEndTimeFormat() {
        return this.validEndTimeFormat;
    }

    public long getValidEndTimeTs() {
        return this.validEndTimeTs;
    }

    public String getValidStartTimeFormat() {
        return this.validStartTimeFormat;
    }

    public void setCardBalanceValue(int cardValue) {
        this.cardBalanceValue = cardValue;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setFaceValueMinor(int faceValue) {
        this.faceValueMinor = faceValue;
    }

    public void setValidEndTimeFormat(String endTime) {
        this.validEndTimeFormat = endTime;
    }

    /**
     * Takes an int and widens it into the long field, so only values within the int range can be
     * set through here.
     */
    public void setValidEndTimeTs(int endTimestamp) {
        this.validEndTimeTs = (long) endTimestamp;
    }

    public void setValidStartTimeFormat(String time) {
        this.validStartTimeFormat = time;
    }
}
