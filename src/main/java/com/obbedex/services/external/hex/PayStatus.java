/*
 * Payment states: idle, paying, and the outcomes success, failed and canceled.
 */
package com.obbedex.services.external.hex;

/**
 * 支付状态
 */
public enum PayStatus {
    IDLE,
    SUCCESS,
    FAILED,
    PAYING,
    CANCELED
}
