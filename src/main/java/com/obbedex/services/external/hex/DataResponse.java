package com.obbedex.services.external.hex;

public class DataResponse extends BaseResponse {

    @JsonName("data")
    @JsonField
    public DataInfo data;

    public static class DataInfo {
        @JsonName("ttl")
        @JsonField
        public int ttl;
    }
}
