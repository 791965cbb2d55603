package com.obbedex.services.external.hex;

/**
 * 输入页（InputFragment）的业务处理，页面销毁时取消未完成的请求。
 */
public interface InputPresenter {
    void cancel();
}
