package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 消息中心的一条消息（缓存在 MessageList 中）
 */
public class MessageInfo implements Serializable {
    private int id;
    private long createdTime;
    private int msgType;
    private int redot;
    private String title;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getRedot() {
        return this.redot;
    }

    public void setRedot(int redot) {
        this.redot = redot;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
