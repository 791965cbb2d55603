package com.obbedex.services.external.hex;

/**
 * 共享登录中保存的一个账号（来自商店应用的登录 provider）
 */
public class LoginAccount {
    private String gameUserId;
    private int userId;
    private String mobile;
    private String timestamp;
    private String platformToken;

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public int getUserId() {
        return userId;
    }

    public int getId() {
        return userId;
    }

    /**
     * 平台 token（pa_token），用于 login/by_pa_token
     */
    public String getToken() {
        return platformToken;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return "";
    }

    public String getDisplayName() {
        return mobile != null && !mobile.isEmpty() ? mobile : String.valueOf(userId);
    }
}
