package com.obbedex.services.external.hex;

public class UnreadCountResponse extends BaseResponse {

    @JsonExposed
    @JsonKey("data")
    public UnreadInfo data;

    public static class UnreadInfo {
        @JsonExposed
        @JsonKey("coin")
        public UnreadBadge coin;
        @JsonExposed
        @JsonKey("coupon")
        public UnreadBadge coupon;
    }

    public static class UnreadBadge {
        @JsonExposed
        @JsonKey("seleted")
        public boolean isSelected;  // 是否为当前选中的类型
        @JsonExposed
        @JsonKey("unread_count")
        public int unReadCount;     // 未读数
        @JsonExposed
        @JsonKey("enabled")
        public boolean enabled;     // 是否可用
    }
}
