package com.obbedex.services.external.hex;

/**
 * other/feedback/link 的返回（链接在 url 中）
 */
public class FeedbackLink extends BaseResponse {
}
