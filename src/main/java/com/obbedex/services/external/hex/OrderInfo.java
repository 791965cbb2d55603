package com.obbedex.services.external.hex;

public class OrderInfo
extends BaseResponse {
  @JsonField
  @JsonName(value="data")
  public OrderData data = new OrderData();

  public static class OrderData {
    @JsonField
    @JsonName(value="orderid")
    public String orderId;
    @JsonField
    @JsonName(value="product_count")
    public int productCount;
    @JsonField
    @JsonName(value="product_price")
    public double productPrice;
    @JsonField
    @JsonName(value="notify_url")
    public String notify_url;
    @JsonField
    @JsonName(value="product_name")
    public String productName;
    @JsonField
    @JsonName(value="productid")
    public int productId;
  }
}
