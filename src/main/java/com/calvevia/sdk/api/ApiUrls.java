package com.calvevia.sdk.api;

import com.calvevia.sdk.config.Configurationer;

public final class ApiUrls {
    public static String loginUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/user/login";
    public static String createOrderUrl = BaseUrls.payUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/game/create_order";
    public static String realnameUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/other/realname";
    public static String initSdkUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/game/initSdk";
    public static String redPointStatusUrl = "https://forum-api.example/v1/notice/gameRedPointStatus";
    public static String buriedPointUrl = "http://test-log.example/logstores/buried-point/track";
    public static String sensitiveWordUrl = "https://safe-dev.example/sensitive_word";

    public static String activationUrl = "https://log.example/logstores/activation/track";
    public static String roleInfoUrl = "https://log.example/logstores/role-info/track";
    public static String exceptionUrl = "https://log.example/logstores/exception/track";

    public static String channelUserUrl = "https://log.example/logstores/channel-user/track";

    public static String channelUserCardUrl = "https://log.example/logstores/channel-user-card/track";
}
