package com.netease.yofun.external.data;

/** Order request passed to HubApi.pay and echoed back in HubAction.onPay; prices in fen. */
public class PayInfo {

    private String gameOrderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private int goodsCount;
    private int goodsPrice;
    private int orderPrice;
    private int actualPrice;
    private String currency = "";
    private String notifyUrl = "";
    private String reserved = "";

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getGameOrderId() {
        return nonNull(gameOrderId);
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getGoodsId() {
        return nonNull(goodsId);
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return nonNull(goodsName);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getCurrency() {
        return nonNull(currency);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotifyUrl() {
        return nonNull(notifyUrl);
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getReserved() {
        return nonNull(reserved);
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
