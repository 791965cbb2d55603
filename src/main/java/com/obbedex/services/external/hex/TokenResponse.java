package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TokenResponse extends BaseResponse {


    @JsonField
    @JsonName("cookies")
    public ArrayList<WebToken> web_tokens;

    public static class WebToken {
        @JsonField
        @JsonName("domain")
        public String domain;
        @JsonField
        @JsonName("value")
        public String all;
    }
}
