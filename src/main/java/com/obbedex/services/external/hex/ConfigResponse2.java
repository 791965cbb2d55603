/*
 * Holds a configuration response whose fields are marked to be read from the JSON keys named in
 * each FieldAlias, nesting a service config with a feedback object beneath the top level.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 配置数据解析对象
 */

public class ConfigResponse2 extends BaseResponse {

    public static class ServiceConfig implements Serializable {
        @JsonField
        @FieldAlias("feedback")
        public Feedback feedback;
        @JsonField
        @FieldAlias("contacts")
        public String contacts;
        @JsonField
        @FieldAlias("event_report_interval")
        public int eventReportInterval;
    }

    public static class Feedback implements Serializable {
        @JsonField
        @FieldAlias("content")
        public String content;
        @JsonField
        @FieldAlias("type")
        public String type;
    }

    @JsonField
    @FieldAlias("config")
    public ServiceConfig config;
    /**
     * Read from the top level of the response, beside config rather than inside it.
     */
    @JsonField
    @FieldAlias("online_interval")
    public int onlineInterval;

}
