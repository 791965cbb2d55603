/*
 * A BaseResponse with a nested data object holding one int field, ttl.
 */
package com.obbedex.services.external.hex;

public class DataResponse extends BaseResponse {

    @FieldAlias("data")
    @JsonField
    public DataInfo data;

    public static class DataInfo {
        @FieldAlias("ttl")
        @JsonField
        public int ttl;
    }
}
