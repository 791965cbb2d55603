package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 配置数据解析对象
 */

public class ConfigResponse2 extends BaseResponse {

    public static class ServiceConfig implements Serializable {
        @JsonField
        @JsonKey("feedback")
        public Feedback feedback;
        @JsonField
        @JsonKey("contacts")
        public String contacts;
        @JsonField
        @JsonKey("event_report_interval")
        public int eventReportInterval;
    }

    public static class Feedback implements Serializable {
        @JsonField
        @JsonKey("content")
        public String content;
        @JsonField
        @JsonKey("type")
        public String type;
    }

    @JsonField
    @JsonKey("config")
    public ServiceConfig config;
    @JsonField
    @JsonKey("online_interval")
    public int onlineInterval;

}
