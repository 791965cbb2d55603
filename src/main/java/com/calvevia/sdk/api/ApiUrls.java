/*
 * Holds the endpoint URLs the SDK calls, each computed once when the class is first loaded.
 * Because the fields are static, ChannelSdk must already hold the application and Configurationer
 * must already have loaded its config before anything touches this class; a channel that is still
 * null is concatenated as the text null.
 */
package com.calvevia.sdk.api;

import com.calvevia.sdk.config.Configurationer;

public final class ApiUrls {
    /**
     * The first four URLs join a manifest base, the configured sdkchannel and a versioned path;
     * for example, base B plus channel c gives B + c + /v2/user/login.
     */
    public static String loginUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/user/login";
    public static String createOrderUrl = BaseUrls.payUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/game/create_order";
    public static String realnameUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/other/realname";
    public static String initSdkUrl = BaseUrls.loginUrlBase + Configurationer.getInstance().getSdkchannel() + "/v2/game/initSdk";
    /**
     * The remaining URLs are fixed addresses passed through BaseUrls.host, so a manifest host
     * override swaps only their scheme and host and keeps the path.
     */
    public static String redPointStatusUrl = BaseUrls.host("https://forum-api.example/v1/notice/gameRedPointStatus");
    public static String buriedPointUrl = BaseUrls.host("http://test-log.example/logstores/buried-point/track");
    public static String sensitiveWordUrl = BaseUrls.host("https://safe-dev.example/sensitive_word");

    public static String activationUrl = BaseUrls.host("https://log.example/logstores/activation/track");
    public static String roleInfoUrl = BaseUrls.host("https://log.example/logstores/role-info/track");
    public static String exceptionUrl = BaseUrls.host("https://log.example/logstores/exception/track");

    public static String channelUserUrl = BaseUrls.host("https://log.example/logstores/channel-user/track");

    public static String channelUserCardUrl = BaseUrls.host("https://log.example/logstores/channel-user-card/track");
}
