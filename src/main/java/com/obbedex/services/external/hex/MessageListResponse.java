package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 消息中心列表（GET user/messages）
 */
public class MessageListResponse extends BaseResponse {

    @JsonField
    @FieldAlias("items")
    private ArrayList<MessageItem> items;

    /** 1：用返回的列表替换本地缓存 */
    @JsonField
    @FieldAlias("flush")
    private int flush;

    public ArrayList<MessageItem> getItems() {
        return this.items;
    }

    public int getFlush() {
        return this.flush;
    }

    public static class MessageItem {

        @JsonField
        @FieldAlias("id")
        private int id;

        /** 秒 */
        @JsonField
        @FieldAlias("created_time")
        private long createdTime;

        /** 1：系统消息 */
        @JsonField
        @FieldAlias("msg_type")
        private int msgType;

        /** 2：未读 */
        @JsonField
        @FieldAlias("redot")
        private int redot;

        @JsonField
        @FieldAlias("title")
        private String title;

        public int getId() {
            return this.id;
        }

        public long getCreatedTime() {
            return this.createdTime;
        }

        public int getMsgType() {
            return this.msgType;
        }

        public int getRedot() {
            return this.redot;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
