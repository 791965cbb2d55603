/*
 * Order response model: data starts as an empty OrderData, and each field is filled from the JSON
 * key named in its FieldAlias, such as orderid into orderId.
 */
package com.obbedex.services.external.hex;

public class OrderInfo
extends BaseResponse {
  @JsonField
  @FieldAlias(value="data")
  public OrderData data = new OrderData();

  public static class OrderData {
    @JsonField
    @FieldAlias(value="orderid")
    public String orderId;
    @JsonField
    @FieldAlias(value="product_count")
    public int productCount;
    @JsonField
    @FieldAlias(value="product_price")
    public double productPrice;
    @JsonField
    @FieldAlias(value="notify_url")
    public String notify_url;
    @JsonField
    @FieldAlias(value="product_name")
    public String productName;
    @JsonField
    @FieldAlias(value="productid")
    public int productId;
  }
}
