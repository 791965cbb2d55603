package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code、msg，以及需要二次验证（3001）时的验证地址 url
 */
public class BaseResponse implements Serializable {

    @JsonField
    @FieldAlias("code")
    public int code;

    @JsonField
    @FieldAlias("msg")
    public String msg;

    @JsonField
    @FieldAlias("url")
    private String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
