package com.obbedex.services.external.hex;

/**
 * 与 ToastUtil 同一职责（show / showToast / showMessage / showText / showResource）
 */
public class Toaster extends ToastUtil {
}
