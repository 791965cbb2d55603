// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the login result type of the shared SDK, same shape as the local com.obbedex.services.external.MuMuLoginInfo.
package com.obbedex.shared.services.external;

import java.io.Serializable;

public class MuMuLoginInfo implements Serializable {
    private int code;
    private String gameUserToken;
    private String msg;
    private String nickName;
    private String uid;
    private String userToken;
    private boolean bindMobile = false;
    private boolean bindWechat = false;
    private boolean register = false;
    private boolean setPsw = false;
    private int source = 100;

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
