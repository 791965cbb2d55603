/*
 * Response model with a card id and an integer rebate, tagged with the @FieldAlias names card_no
 * and rebate, plus plain getters and setters.
 */
package com.obbedex.services.external.hex;

public class CardInfo extends BaseResponse {
   @JsonField
   @FieldAlias("card_no")
   private String cardId;
   @JsonField
   @FieldAlias("rebate")
   private int cardRebateInt;

   public String getCardId() {
      return this.cardId;
   }

   public int getCardRebateInt() {
      return this.cardRebateInt;
   }

   public void setCardId(String cardId) {
      this.cardId = cardId;
   }

   public void setCardRebateInt(int cardRebateInt) {
      this.cardRebateInt = cardRebateInt;
   }
}
