/*
 * Wraps a response whose data object carries a ticket and a url; the two getters read those fields
 * from data and return null instead of failing when data is absent.
 */
package com.obbedex.services.external.hex;

public class NameQueryResponse extends BaseResponse {
    @JsonField
    @FieldAlias(value = "data")
    public QrcodeData data;

    public String getQrcodeUrl() {
        if (data == null) {
            return null;
        }
        return data.wechatUrl;
    }

    public String getWechatTicket() {
        if (data == null) {
            return null;
        }
        return data.wechatTicket;
    }

    public static class QrcodeData {
        @JsonField
        @FieldAlias(value = "ticket")
        public String wechatTicket;

        @JsonField
        @FieldAlias(value = "url")
        public String wechatUrl;
    }
}
