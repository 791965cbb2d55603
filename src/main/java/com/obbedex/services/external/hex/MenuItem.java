/*
 * A serializable bean for one menu entry: display name, icon, label URL, target URL, an action
 * string with an int action type, and two counters, each held in a plain field with a getter and a
 * setter.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * Implements Serializable with no custom hooks, so default Java serialization writes every field.
 */
public class MenuItem implements Serializable {
    private String action;
    /**
     * The three int fields read 0, and the five String fields read null, until their setters are
     * called.
     */
    private int actionType;
    private int count;
    private String displayName;
    private String icon;
    private String labelUrl;
    private int unreadCount;
    private String url;

    public String getAction() {
        return this.action;
    }

    public int getActionType() {
        return this.actionType;
    }

    public int getCount() {
        return this.count;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getLabelUrl() {
        return this.labelUrl;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
