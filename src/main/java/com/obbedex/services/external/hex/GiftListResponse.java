package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * user/gifts 的返回：礼包列表
 */
public class GiftListResponse extends BaseResponse {

    @JsonField
    @FieldAlias("gifts")
    private ArrayList<Gift> gifts;

    public ArrayList<Gift> getGiftList() {
        return gifts != null ? gifts : new ArrayList<Gift>();
    }

    public static class Gift implements Serializable {
        @JsonField
        @FieldAlias("name")
        private String name;

        @JsonField
        @FieldAlias("content")
        private String content;

        @JsonField
        @FieldAlias("instructions")
        private String instructions;

        @JsonField
        @FieldAlias("sn")
        private String sn;

        @JsonField
        @FieldAlias("begin_use_time")
        private long beginUseTime;

        @JsonField
        @FieldAlias("expired_time")
        private long expiredTime;

        /**
         * 说明文字的展开状态：0 未测量，1 未超出，2 收起，3 展开
         */
        private byte more;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getSn() {
            return sn;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public boolean isExpired() {
            return expiredTime > 0 && expiredTime * 1000 < System.currentTimeMillis();
        }

        public byte getMore() {
            return more;
        }

        public void setMore(byte more) {
            this.more = more;
        }
    }
}
