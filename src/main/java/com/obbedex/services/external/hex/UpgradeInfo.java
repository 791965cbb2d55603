package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 升级包信息
 */
public class UpgradeInfo implements Serializable {

    @JsonField
    @FieldAlias("url")
    private String url;

    @JsonField
    @FieldAlias("size")
    private long size;

    @JsonField
    @FieldAlias("md5")
    private String md5;

    @JsonField
    @FieldAlias("version")
    private String version;

    @JsonField
    @FieldAlias("tips")
    private String tips;

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }
}
