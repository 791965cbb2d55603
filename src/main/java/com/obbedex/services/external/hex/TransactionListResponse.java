package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TransactionListResponse extends BaseResponse {
   @JsonField
   @JsonKey("data")
   public ArrayList<TransactionRecord> items = new ArrayList<>();

   public static class TransactionRecord {
      @JsonField
      @JsonKey("occurred_time")
      public String occurredTime;
      @JsonField
      @JsonKey("orderid")
      public String orderId;
      @JsonField
      @JsonKey("coin")
      public int coin;
      @JsonField
      @JsonKey("status")
      public int status;
      @JsonField
      @JsonKey("order_type")
      public int orderType;
      @JsonField
      @JsonKey("product_name")
      public String productName;
      @JsonField
      @JsonKey("pay_method")
      public String pay_method;

   }
}
