/*
 * Holds the user-center profile data: account flags for phone, password, pay password and WeChat
 * binding, an unread message count, a nested VipInfo with level and experience figures, and a list
 * of UserMenuItem entries for the menu. Each field carries @JsonField with a @FieldAlias naming
 * its snake_case key, so a key such as is_bind_weixin is paired with a differently named field
 * like isBindWechat. The class extends BaseResponse and adds only getters and setters. Its one
 * piece of logic is VipInfo.toQueryString, which flattens part of the VIP data into a query
 * string.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 用户个人中心数据
 */
public class UserProfile extends BaseResponse {
    /**
     * 用户 id
     */
    @JsonField
    @FieldAlias("user_id")
    private int uid;

    /**
     * 用户昵称
     */
    @JsonField
    @FieldAlias("nickname")
    private String nickName;

    /**
     * 绑定手机号
     */
    @JsonField
    @FieldAlias("mobile")
    private String mobile;

    /**
     * 是否绑定手机号
     */
    @JsonField
    @FieldAlias("is_bind_mobile")
    private boolean bindMobile;

    /**
     * 用户是否设置支付密码
     */
    @JsonField
    @FieldAlias("is_set_pay_psw")
    private boolean setPayPsw;

    /**
     * 用户是否设置登录密码
     */
    @JsonField
    @FieldAlias("is_set_psw")
    private boolean setPsw;

    /**
     * 支付后是否引导绑定手机号
     */
    @JsonField
    @FieldAlias("guide_bind_mobile_after_pay")
    private boolean bindMobileAfterPay;

    /**
     * 是否检查屏幕使用时间
     */
    @JsonField
    @FieldAlias("check_screen_time")
    private boolean checkScreenTime;

    /**
     * vip 信息
     */
    @JsonField
    @FieldAlias("vip_info")
    private VipInfo vipInfo;

    /**
     * item 列表
     */
    @JsonField
    @FieldAlias("items")
     private ArrayList<UserMenuItem> items = new ArrayList<>();

    /**
     * 未读消息数
     */
    @JsonField
    @FieldAlias("msg_unread_count")
    private int unreadMsgCount;

    /**
     * 是否绑定微信
     */
    @JsonField
    @FieldAlias("is_bind_weixin")
    private boolean isBindWechat = false;

    /**
     * An unset uid stays 0, the Java default for int, so this getter cannot tell a missing id from
     * an id of 0.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Null when nothing was set; isBindMobile is a separate flag and is not derived from this
     * value.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    /**
     * The field and accessors drop the guide prefix of their key guide_bind_mobile_after_pay, so
     * search by the alias when tracing this value back to the data.
     */
    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
        this.bindMobileAfterPay = bindMobileAfterPay;
    }

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }

    public void setCheckScreenTime(boolean checkScreenTime) {
        this.checkScreenTime = checkScreenTime;
    }

    /**
     * Null until a VipInfo is set; toQueryString dereferences its argument, so check for null
     * before building a query from this.
     */
    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    /**
     * Profile-wide unread total; each UserMenuItem keeps its own unreadCount, and nothing here
     * keeps the two in step.
     */
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    /**
     * Returns the stored list itself, so adding or removing entries changes this profile; it
     * starts as an empty list rather than null.
     */
    public ArrayList<UserMenuItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference; passing null makes getItems return null instead of the initial
     * empty list.
     */
    public void setItems(ArrayList<UserMenuItem> items) {
        this.items = items;
    }

    /**
     * False unless something sets it; the field keeps an is prefix, so the accessors are
     * isBindWechat and setBindWechat.
     */
    public boolean isBindWechat() {
        return isBindWechat;
    }

    public void setBindWechat(boolean isBindWechat) {
        this.isBindWechat = isBindWechat;
    }

    /**
     * VIP level data: expiredAt and nextLevelDistance are kept as strings exactly as set, and the
     * three experience figures as ints.
     */
    public static class VipInfo {
        /**
         * 等级
         */
        @JsonField
        @FieldAlias("level")
        private int level;

        /**
         * 等级名字
         */
        @JsonField
        @FieldAlias("name")
        private String levelName;

        /**
         * vip 到期日期
         */
        @JsonField
        @FieldAlias("expired_at")
        private String expiredAt;

        /**
         * vip 链接地址
         */
        @JsonField
        @FieldAlias("url")
        private String url;

        /**
         * 当前经验值
         */
        @JsonField
        @FieldAlias("current_exp")
        private int currentExp;

        /**
         * 晋级经验值
         */
        @JsonField
        @FieldAlias("exp_promotion")
        private int expPromotion;

        /**
         * 晋级进度
         */
        @JsonField
        @FieldAlias("promotion_progress")
        private int promotionProgress;

        /**
         * 距离下一级
         */
        @JsonField
        @FieldAlias("next_level_distance")
        private String nextLevelDistance;

        /**
         * Builds six key=value pairs in a fixed order by plain string concatenation; url and
         * nextLevelDistance are left out. For example, name Gold, level 3, current 120, promotion
         * 200, progress 60 and no expiry give
         * name=Gold&level=3&current_exp=120&exp_promotion=200&promotion_progress=60&expired_at=null,
         * because Java concatenation prints a null String as null. A null argument throws
         * NullPointerException on the first getter.
         */
        public static String toQueryString(VipInfo v) {
            return "name=" + v.getLevelName()
                    + "&level=" + v.getLevel()
                    + "&current_exp=" + v.getCurrentExp()
                    + "&exp_promotion=" + v.getExpPromotion()
                    + "&promotion_progress=" + v.getPromotionProgress()
                    + "&expired_at=" + v.getExpiredAt();
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public String getExpiredAt() {
            return expiredAt;
        }

        public void setExpiredAt(String expiredAt) {
            this.expiredAt = expiredAt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCurrentExp() {
            return currentExp;
        }

        public void setCurrentExp(int currentExp) {
            this.currentExp = currentExp;
        }

        public int getExpPromotion() {
            return expPromotion;
        }

        public void setExpPromotion(int expPromotion) {
            this.expPromotion = expPromotion;
        }

        /**
         * Stored as given; nothing here clamps it to a range or relates it to currentExp and
         * expPromotion.
         */
        public int getPromotionProgress() {
            return promotionProgress;
        }

        public void setPromotionProgress(int promotionProgress) {
            this.promotionProgress = promotionProgress;
        }

        public String getNextLevelDistance() {
            return nextLevelDistance;
        }

        public void setNextLevelDistance(String nextLevelDistance) {
            this.nextLevelDistance = nextLevelDistance;
        }
    }

    /**
     * 用户中心个人功能项
     */
    public static class UserMenuItem {
        /**
         * 显示的名字
         */
        @JsonField
        @FieldAlias("display_name")
        private String displayName;

        /**
         * 图标
         */
        @JsonField
        @FieldAlias("icon")
        private String icon;

        /**
         * 显示的描述
         */
        @JsonField
        @FieldAlias("label")
        private String label;

        /**
         * 所对应的操作
         */
        @JsonField
        @FieldAlias("action")
        private String action;

        /**
         * 操作类型
         */
        @JsonField
        @FieldAlias("action_type")
        private int actionType;

        /**
         * 数量
         */
        @JsonField
        @FieldAlias("count")
        private int count;

        /**
         * 地址
         */
        @JsonField
        @FieldAlias("url")
        private String url;

        /**
         * 未读消息数
         */
        @JsonField
        @FieldAlias("unread_count")
        private int unreadCount;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        /**
         * A plain int with no checks here; it is read together with action and url by the code
         * that handles the menu tap.
         */
        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Per-item unread count, independent of the profile-wide unreadMsgCount.
         */
        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
