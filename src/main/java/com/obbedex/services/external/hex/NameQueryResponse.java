package com.obbedex.services.external.hex;

public class NameQueryResponse extends BaseResponse {
    @JsonField
    @FieldName(value = "data")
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
        @FieldName(value = "ticket")
        public String wechatTicket;

        @JsonField
        @FieldName(value = "url")
        public String wechatUrl;
    }
}
