package com.calvevia.sdk.callback;

/**
 * 敏感词检测监听器（目前没有调用方回调它）
 */
public interface ShieldListener {
}
