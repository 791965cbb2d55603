/*
 * Holds the same account state as LoginInfo, minus userObfId, and converts it into the
 * MuMuLoginInfo of the shared package rather than the external one. Both convert methods set the
 * same ten values in the same order, so a change to one usually needs the matching change in the
 * other. Otherwise the fields and their false or null defaults match.
 */
package com.obbedex.services.data.bean;

import com.obbedex.shared.services.external.MuMuLoginInfo;

import java.io.Serializable;

public class LoginInfoShared implements Serializable {
    /**
     * Keep unchanged across compatible field edits so already serialized instances stay readable;
     * changing it breaks reading old streams.
     */
    private static final long serialVersionUID = 2138614225190320778L;

    private boolean priorLogin = false;
    private boolean isLogin = false;
    private String username;
    private String mobile;
    private boolean bindMobile = false;
    private boolean setPsw = false;
    private boolean register = false;
    private boolean lastSignInWithPassword = false;
    private String gameToken;
    private String platformToken;
    private int uid;
    private String gameUid;
    private boolean bindWechat = false;
    private String token;
    /**
     * Public and never read by convert, so it is not carried into the login result.
     */
    public String matrixToken;

    /**
     * Returns a new shared-package result with code 0 and the given source. gameUid feeds the
     * result's uid, while the int uid, mobile, platformToken and the three sign-in state flags are
     * not copied.
     */
    public MuMuLoginInfo convert(int source) {
        MuMuLoginInfo muMuLoginInfo = new MuMuLoginInfo();

        muMuLoginInfo.setCode(0);
        muMuLoginInfo.setSource(source);
        muMuLoginInfo.setNickName(getUsername());
        muMuLoginInfo.setUid(getGameUid());
        muMuLoginInfo.setGameUserToken(getGameToken());
        muMuLoginInfo.setUserToken(getToken());
        muMuLoginInfo.setRegister(isRegister());
        muMuLoginInfo.setBindMobile(isBindMobile());
        muMuLoginInfo.setSetPsw(isSetPsw());
        muMuLoginInfo.setBindWechat(isBindWechat());

        return muMuLoginInfo;
    }

    public String getGameToken() {
        return this.gameToken;
    }

    public String getGameUid() {
        return this.gameUid;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getPlatformToken() {
        return this.platformToken;
    }

    public String getToken() {
        return this.token;
    }

    public int getUid() {
        return this.uid;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isBindMobile() {
        return this.bindMobile;
    }

    public boolean isBindWechat() {
        return this.bindWechat;
    }

    public boolean isLastSignInWithPassword() {
        return this.lastSignInWithPassword;
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    public boolean isPriorLogin() {
        return this.priorLogin;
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

    /**
     * Stores into gameToken despite the parameter name; convert forwards it as the game user
     * token.
     */
    public void setGameToken(String gameUserToken) {
        this.gameToken = gameUserToken;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
