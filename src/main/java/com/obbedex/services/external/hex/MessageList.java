/*
 * Turns a MessageListResponse into a serializable list of MessageInfo objects, copying id, created
 * time, message type, red dot and title from each item in order. The uid field is only set through
 * its setter; convert never fills it.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList implements Serializable {

    private ArrayList<MessageInfo> items;
    private int uid;

    /**
     * Returns null for a null response. A response with null items gives a MessageList whose items
     * stay null, because the empty list is attached only after the loop.
     */
    public static MessageList convert(MessageListResponse messageListResponse) {
        if (messageListResponse == null) {
            return null;
        }
        MessageList messageList = new MessageList();
        ArrayList<MessageListResponse.MessageItem> items = messageListResponse.getItems();
        ArrayList<MessageInfo> list = new ArrayList<>();
        if (items == null) {
            return messageList;
        }
        for (MessageListResponse.MessageItem item : items) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setId(item.getId());
            messageInfo.setCreatedTime(item.getCreatedTime());
            messageInfo.setMsgType(item.getMsgType());
            messageInfo.setRedot(item.getRedot());
            messageInfo.setTitle(item.getTitle());
            list.add(messageInfo);
        }
        messageList.setItems(list);
        return messageList;
    }

    public ArrayList<MessageInfo> getItems() {
        return this.items;
    }

    public int getUid() {
        return this.uid;
    }

    public void setItems(ArrayList<MessageInfo> arrayList) {
        this.items = arrayList;
    }

    public void setUid(int i) {
        this.uid = i;
    }
}
