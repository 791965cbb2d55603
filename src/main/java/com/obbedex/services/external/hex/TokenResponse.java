/*
 * Maps a response whose "cookies" list holds web tokens, each with a domain and a value.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TokenResponse extends BaseResponse {


    @JsonField
    @FieldAlias("cookies")
    public ArrayList<WebToken> web_tokens;

    public static class WebToken {
        @JsonField
        @FieldAlias("domain")
        public String domain;
        @JsonField
        @FieldAlias("value")
        public String all;
    }
}
