package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * screen_time/consume 的返回：消费限制提示
 */
public class PriceResponse extends BaseResponse {

    @JsonField
    @FieldAlias("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @JsonField
        @FieldAlias("notice")
        private String notice;

        public String getNotice() {
            return notice;
        }
    }
}
