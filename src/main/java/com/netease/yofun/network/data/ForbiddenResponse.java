/*
 * Holds three boolean switches read under the keys register, login and payment, and ConfigResponse
 * keeps one instance of it under forbidden.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

public class ForbiddenResponse extends Response {

    /**
     * 禁止注册
     */
    @Expose
    @SerializedName("register")
    private boolean register;
    /**
     * 禁止登录
     */
    @Expose
    @SerializedName("login")
    private boolean login;
    /**
     * 禁止充值
     */
    @Expose
    @SerializedName("payment")
    private boolean payment;

    /**
     * The fields are primitive booleans, so a switch that is never assigned reads as false, Java's
     * default, and never as null.
     */
    public boolean isLogin() {
        return login;
    }

    public boolean isPayment() {
        return payment;
    }

    public boolean isRegister() {
        return register;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
