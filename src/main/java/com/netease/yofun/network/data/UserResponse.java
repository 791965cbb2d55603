package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

/** response from reg_user */
public class UserResponse extends Response {

    @Expose
    @SerializedName("uid")
    private String uid;

    public String getUid() {
        return uid;
    }
}
