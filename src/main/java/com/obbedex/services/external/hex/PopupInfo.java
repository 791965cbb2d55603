/*
 * Response fields for the popup request: a red-dot flag, a popup URL and a list of bubbles, each
 * with a type, text and link. items starts as an empty list rather than null.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class PopupInfo extends BaseResponse {
    @JsonField
    @FieldAlias("show_reddot")
    public int showRedDot;

    @JsonField
    @FieldAlias("popup_url")
    public String popupUrl;

    @JsonField
    @FieldAlias("bubbles_info")
    public ArrayList<Bubble> items = new ArrayList<>();

    /**
     * Constants 1 to 7 name the values bubbleType is meant to hold; each bubble's text is mapped
     * from the JSON key "text".
     */
    public static class Bubble {
        public static final int BUBBLES_TYPE_COUPON_GET = 1;
        public static final int BUBBLES_TYPE_GIFT = 2;
        public static final int BUBBLES_TYPE_COUPON_TO_GET = 3;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_UP = 4;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY = 5;
        public static final int BUBBLES_TYPE_COUPON_EXPIRE = 6;
        public static final int BUBBLES_TYPE_NOTIFY = 7;

        @JsonField
        @FieldAlias("bubble_type")
        public int bubbleType;

        @JsonField
        @FieldAlias("text")
        public String tips;

        @JsonField
        @FieldAlias("url")
        public String url;

    }
}
