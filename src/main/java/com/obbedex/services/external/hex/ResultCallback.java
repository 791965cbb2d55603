package com.obbedex.services.external.hex;

public interface ResultCallback {
    void process(ResultSource source, ResultData result);
}
