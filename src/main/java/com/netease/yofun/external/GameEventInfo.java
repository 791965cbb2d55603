/*
 * Holds one game event report, such as a login or role upgrade, with role, server, progress and
 * currency fields plus optional extra pairs, for HubApi.uploadGameEventInfo. Instances are made
 * only through the nested builder and have getters but no setters. The builder starts strings at
 * "" and numbers at 0, so unset fields are empty rather than null unless a caller passes null; a
 * missing event type becomes ROLE_REPORT.
 */
package com.netease.yofun.external;

import java.util.Map;

public class GameEventInfo {
    /**
     * 事件类型
     */
    private GameEventType eventType;


    /**
     * 角色id
     */
    private String roleId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色等级
     */
    private long roleLevel;

    /**
     * 分区id
     */
    private String serverId;
    /**
     * 分区名称
     */
    private String serverName;

    /**
     * 角色类型
     */
    private String roleType;
    /**
     * 帮派名称
     */
    private String partyName;

    /**
     * 当前等级下的战力
     */
    private long powerNum;
    /**
     * 游戏内VIP等级
     */
    private long gameVipLevel;
    /**
     * 游戏虚拟货币数量
     */
    private long gameMoney;

    /**
     * Free-form pairs; null when extra was never called or given null.
     */
    private Map<String, String> extraData;

    /**
     * Copies every builder field; the extra map is assigned by reference, so later changes to it
     * show through here.
     */
    private GameEventInfo(GameEventInfoBuilder builder) {
        // Example: a builder never given eventType yields ROLE_REPORT.
        eventType = builder.eventType != null ? builder.eventType : GameEventType.ROLE_REPORT;
        roleId = builder.roleId;
        roleName = builder.roleName;
        roleLevel = builder.roleLevel;
        serverId = builder.serverId;
        serverName = builder.serverName;
        roleType = builder.roleType;
        partyName = builder.partyName;
        powerNum = builder.powerNum;
        gameVipLevel = builder.gameVipLevel;
        gameMoney = builder.gameMoney;
        extraData = builder.extraData;
    }

    public GameEventType getEventType() {
        return eventType;
    }

    /**
     * Returns the stored map itself, which may be null.
     */
    public Map<String, String> getExtraData() {
        return extraData;
    }

    public long getGameMoney() {
        return gameMoney;
    }

    public long getGameVipLevel() {
        return gameVipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public long getPowerNum() {
        return powerNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public long getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    @Override
    public String toString() {
        // Prints one tab-indented "name=value, " line per field; extras appear as extra_key=value
        // in the map's iteration order, or as extra=null, and gameMoney comes last to close the
        // brace. Example: extra {"a"="1"} prints "extra_a=1, ".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GameEventInfo{");
        stringBuilder.append("\n\t eventType=").append(eventType).append(", ");
        stringBuilder.append("\n\t roleId=").append(roleId).append(", ");
        stringBuilder.append("\n\t roleName=").append(roleName).append(", ");
        stringBuilder.append("\n\t roleLevel=").append(roleLevel).append(", ");
        stringBuilder.append("\n\t serverId=").append(serverId).append(", ");
        stringBuilder.append("\n\t serverName=").append(serverName).append(", ");
        stringBuilder.append("\n\t roleType=").append(roleType).append(", ");
        stringBuilder.append("\n\t partyName=").append(partyName).append(", ");
        stringBuilder.append("\n\t powerNum=").append(powerNum).append(", ");
        stringBuilder.append("\n\t gameVipLevel=").append(gameVipLevel).append(", ");
        if (extraData != null) {
            for (String key : extraData.keySet()) {
                stringBuilder.append("\n\t extra_").append(key).append("=").append(extraData.get(key)).append(", ");
            }
        } else {
            stringBuilder.append("\n\t extra=null").append(", ");
        }
        stringBuilder.append("\n\t gameMoney=").append(gameMoney).append("}");
        return stringBuilder.toString();
    }

    /**
     * Setters return this for chaining; each build() makes a new instance from current values, so
     * one builder can yield several events that share the same extra map.
     */
    public static class GameEventInfoBuilder {
        /**
         * Left null here; the GameEventInfo constructor supplies the default.
         */
        private GameEventType eventType;

        private String roleId = "";
        private String roleName = "";
        private long roleLevel;

        private String serverId = "";
        private String serverName = "";

        private String roleType = "";
        private String partyName = "";

        private long powerNum;
        private long gameVipLevel;
        private long gameMoney;

        /**
         * Null unless extra is called; no empty map is created.
         */
        private Map<String, String> extraData = null;

        public GameEventInfo build() {
            return new GameEventInfo(this);
        }

        public GameEventInfoBuilder eventType(GameEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * Stores kv itself, not a copy.
         */
        public GameEventInfoBuilder extra(Map<String, String> kv) {
            extraData = kv;
            return this;
        }

        public GameEventInfoBuilder gameMoney(long gameMoney) {
            this.gameMoney = gameMoney;
            return this;
        }

        public GameEventInfoBuilder gameVipLevel(long gameVipLevel) {
            this.gameVipLevel = gameVipLevel;
            return this;
        }

        public GameEventInfoBuilder partyName(String partyName) {
            this.partyName = partyName;
            return this;
        }

        public GameEventInfoBuilder powerNum(long powerNum) {
            this.powerNum = powerNum;
            return this;
        }

        public GameEventInfoBuilder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public GameEventInfoBuilder roleLevel(long roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public GameEventInfoBuilder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public GameEventInfoBuilder roleType(String roleType) {
            this.roleType = roleType;
            return this;
        }

        public GameEventInfoBuilder serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameEventInfoBuilder serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }
    }
}
