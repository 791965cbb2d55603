package com.obbedex.services.external.hex;

/**
 * 平台币状态
 */
public class SdkCoinState {
    // 平台币余额
    private final int amount;
    // 1 金币足够，2 金币不足，3 没有金币
    private final int type;
    // 平台币支付是否可用
    private final boolean enabled;

    public SdkCoinState(int amount, int type, boolean enabled) {
        this.amount = amount;
        this.type = type;
        this.enabled = enabled;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
