/*
 * Global mutable user id and token, both starting as empty strings.
 */
package com.obbedex.services.external.hex;

public class AuthConfig {
    public static String userId = "";
    public static String userToken = "";
}
