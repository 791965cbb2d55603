/*
 * String constants for the message method field. The class cannot be instantiated.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 云手机消息方法常量。
 */
public final class CloudPhoneMethod {
    public static final String GET = "GET";
    public static final String POST = "POST";

    private CloudPhoneMethod() {}
}
