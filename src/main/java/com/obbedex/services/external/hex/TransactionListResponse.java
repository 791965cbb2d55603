/*
 * Response model holding a list of transaction records, each with time, order id, coin amount,
 * status, order type, product name and pay method fields, tagged with their @FieldAlias names.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TransactionListResponse extends BaseResponse {
   /**
    * Starts as an empty list rather than null.
    */
   @JsonField
   @FieldAlias("data")
   public ArrayList<TransactionRecord> items = new ArrayList<>();

   public static class TransactionRecord {
      @JsonField
      @FieldAlias("occurred_time")
      public String occurredTime;
      @JsonField
      @FieldAlias("orderid")
      public String orderId;
      @JsonField
      @FieldAlias("coin")
      public int coin;
      @JsonField
      @FieldAlias("status")
      public int status;
      @JsonField
      @FieldAlias("order_type")
      public int orderType;
      @JsonField
      @FieldAlias("product_name")
      public String productName;
      @JsonField
      @FieldAlias("pay_method")
      public String pay_method;

   }
}
