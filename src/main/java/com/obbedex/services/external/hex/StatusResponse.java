package com.obbedex.services.external.hex;

/**
 * other/check_update 的返回：是否需要升级及升级包信息
 */
public class StatusResponse extends BaseResponse {

    @JsonField
    @FieldAlias("need_update")
    private boolean needUpdate;

    @JsonField
    @FieldAlias("upgrade_info")
    private UpgradeInfo upgradeInfo;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }
}
