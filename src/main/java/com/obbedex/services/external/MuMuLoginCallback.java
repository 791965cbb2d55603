/*
 * Receives each login result; callers branch on its code and source.
 */
package com.obbedex.services.external;

public interface MuMuLoginCallback {
    /**
     * 游戏可通过MuMuLoginInfo.getCode()判断登录结果
     */
    void onEvent(MuMuLoginInfo muMuLoginInfo);
}
