/*
 * Response model whose "data" object holds two badges, coin and coupon. Each badge carries a
 * selected flag, an unread count and an enabled flag, all bound by JsonField/FieldAlias
 * annotations.
 */
package com.obbedex.services.external.hex;

public class UnreadCountResponse extends BaseResponse {

    @JsonField
    @FieldAlias("data")
    public UnreadInfo data;

    public static class UnreadInfo {
        @JsonField
        @FieldAlias("coin")
        public UnreadBadge coin;
        @JsonField
        @FieldAlias("coupon")
        public UnreadBadge coupon;
    }

    public static class UnreadBadge {
        @JsonField
        @FieldAlias("seleted")
        public boolean isSelected;  // 是否为当前选中的类型
        @JsonField
        @FieldAlias("unread_count")
        public int unReadCount;     // 未读数
        @JsonField
        @FieldAlias("enabled")
        public boolean enabled;     // 是否可用
    }
}
