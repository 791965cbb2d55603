package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * Matrix 下单的附加参数
 */
public class PurchaseParams {
    private int productCount;
    private String serverId;
    private String roleId;
    private String reserved;
    private String notifyUrl;
    // 商品类型（product_type）
    private String title;
    private String extra;
    // 订单过期时间，<= 0 表示不传
    private long expireTime;
    // 支付宝二维码尺寸（picSize）
    private int qrPicSize = 4;
    // 优惠券列表（coupons）
    private JSONArray productList;
    // 礼品卡列表（gift_cards）
    private JSONArray attachments;
    // 礼品卡是否足额抵扣（pay_method=gift_card）
    private boolean attachmentsEnabled;

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getQrPicSize() {
        return qrPicSize;
    }

    public JSONArray getProductList() {
        return productList;
    }

    public void setProductList(JSONArray productList) {
        this.productList = productList;
    }

    public JSONArray getAttachments() {
        return attachments;
    }

    public boolean isAttachmentsEnabled() {
        return attachmentsEnabled;
    }

    public void setAttachmentsWithFlag(JSONArray attachments, boolean enabled) {
        this.attachments = attachments;
        this.attachmentsEnabled = enabled;
    }
}
