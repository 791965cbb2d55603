package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * wallet/coin/pay/order/status 的返回
 */
public class CodeQueryResponse extends BaseResponse {

    @JsonField
    @FieldAlias("data")
    public OrderStatusData data;

    public static class OrderStatusData implements Serializable {
        /**
         * 4 支付成功，2/3 失败，其余等待
         */
        @JsonField
        @FieldAlias("status")
        public int status;
    }
}
