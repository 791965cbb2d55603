/*
 * Kinds of event a GameEventInfo can carry; ROLE_REPORT is the default.
 */
package com.netease.yofun.external;

public enum GameEventType {
    /**
     * 登录成功
     */
    LOGIN_SUCCESS,
    /**
     * 创建角色成功
     */
    ROLE_CREATE_SUCCESS,
    /**
     * 角色升级
     */
    ROLE_UPGRADE,

    /**
     * 通用的角色信息上报
     */
    ROLE_REPORT
}
