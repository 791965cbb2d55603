package com.obbedex.services.external.hex;

/**
 * device_init 的返回
 */
public class DeviceInitResult extends BaseResponse {

    @JsonField
    @FieldAlias("device_id")
    private String deviceId;

    @JsonField
    @FieldAlias("device_key")
    private String deviceKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
