/*
 * Exposes one public static instance field, which stays null until some code assigns it.
 */
package com.calvevia.sdk.account;

public final class RoleUpdateHolder {

    public static RoleUpdateHolder instance;
}
