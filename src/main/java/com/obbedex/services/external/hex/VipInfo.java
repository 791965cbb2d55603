/*
 * Serializable holder for a user's VIP status: level number and name, distance to the next level,
 * progress, expiry, current points and a link. Every field has a plain getter and setter with no
 * checks, so any value, including null strings, is stored as given. Distance and expiry are kept
 * as strings, so any parsing or formatting happens where they are used.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * VIP信息
 */
public class VipInfo implements Serializable{

    /**
     * 当前等级级别
     */
    private int level;

    /**
     * 当前等级名称
     */
    private String levelName;

    /**
     * 距离下一等级
     */
    private String nextLevelDistance;

    /**
     * Like the other int fields, it stays 0 until its setter is called.
     */
    private int expPromotion;

    /**
     * 个人VIP进度
     */
    private int promotionProgress;

    /**
     * VIP到期时间
     */
    private String expiredAt;

    /**
     * 当前积分
     */
    private int currentExp;

    /**
     * 跳转链接
     */
    private String url;

    public int getCurrentExp() {
        return currentExp;
    }

    public int getExpPromotion() {
        return expPromotion;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getNextLevelDistance() {
        return nextLevelDistance;
    }

    public int getPromotionProgress() {
        return promotionProgress;
    }

    public String getUrl() {
        return url;
    }

    public void setCurrentExp(int currentExp) {
        this.currentExp = currentExp;
    }

    public void setExpPromotion(int expPromotion) {
        this.expPromotion = expPromotion;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setNextLevelDistance(String nextLevelDistance) {
        this.nextLevelDistance = nextLevelDistance;
    }

    public void setPromotionProgress(int promotionProgress) {
        this.promotionProgress = promotionProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
