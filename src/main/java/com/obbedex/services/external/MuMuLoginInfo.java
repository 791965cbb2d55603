/*
 * Login result handed to the game: a code, the source of the login, the user's identity, both
 * tokens and the account flags, with plain getters and setters. LoginInfo.convert fills every
 * field except msg. Codes 0, 1 and 2 and sources 100 to 103 are declared as constants, and the
 * setters accept any int without checking it.
 */
package com.obbedex.services.external;

import java.io.Serializable;

/**
 * MuMu登录结果
 */
public class MuMuLoginInfo implements Serializable {
    /**
     * 登录取消
     */
    public static final int MUMU_LOGIN_CANCEL = 1;
    /**
     * 权限错误
     */
    public static final int MUMU_LOGIN_PERMISSION_ERR = 2;
    /**
     * 登录来源：SDK登录页
     */
    public static final int MUMU_LOGIN_SOURCE_SDK_UI = 101;
    /**
     * 登录来源：切换账号
     */
    public static final int MUMU_LOGIN_SOURCE_SWITCH_ACCOUNT = 103;
    /**
     * 登录来源：token
     */
    public static final int MUMU_LOGIN_SOURCE_TOKEN = 102;
    /**
     * 登录来源：未知
     */
    public static final int MUMU_LOGIN_SOURCE_UNKNOWN = 100;
    /**
     * 登录成功
     */
    public static final int MUMU_LOGIN_SUCCESS = 0;
    /**
     * Defaults to 0, the MUMU_LOGIN_SUCCESS value, so a result whose code is never set reads as a
     * success.
     */
    private int code;
    private String gameUserToken;
    private String msg;
    private String nickName;
    /**
     * String id; LoginInfo.convert fills it from gameUid, not from the numeric uid.
     */
    private String uid;
    private String userToken;
    private boolean bindMobile = false;
    private boolean bindWechat = false;
    private boolean register = false;
    private boolean setPsw = false;
    /**
     * Stays MUMU_LOGIN_SOURCE_UNKNOWN (100) until setSource is called; for example, convert(102)
     * marks a token login.
     */
    private int source = MUMU_LOGIN_SOURCE_UNKNOWN;

    public int getCode() {
        return this.code;
    }

    public String getGameUserToken() {
        return this.gameUserToken;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getSource() {
        return this.source;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUserToken() {
        return this.userToken;
    }

    public boolean isBindMobile() {
        return this.bindMobile;
    }

    public boolean isBindWechat() {
        return this.bindWechat;
    }

    public boolean isRegister() {
        return this.register;
    }

    public boolean isSetPsw() {
        return this.setPsw;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    /**
     * No range check; values outside 100 to 103 are kept as given.
     */
    public void setSource(int source) {
        this.source = source;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
