package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class PopupInfo extends BaseResponse {
    @JsonField
    @JsonKey("show_reddot")
    public int showRedDot;

    @JsonField
    @JsonKey("popup_url")
    public String popupUrl;

    @JsonField
    @JsonKey("bubbles_info")
    public ArrayList<Bubble> items = new ArrayList<>();

    public static class Bubble {
        public static final int BUBBLES_TYPE_COUPON_GET = 1;
        public static final int BUBBLES_TYPE_GIFT = 2;
        public static final int BUBBLES_TYPE_COUPON_TO_GET = 3;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_UP = 4;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY = 5;
        public static final int BUBBLES_TYPE_COUPON_EXPIRE = 6;
        public static final int BUBBLES_TYPE_NOTIFY = 7;

        @JsonField
        @JsonKey("bubble_type")
        public int bubbleType;

        @JsonField
        @JsonKey("text")
        public String tips;

        @JsonField
        @JsonKey("url")
        public String url;

    }
}
