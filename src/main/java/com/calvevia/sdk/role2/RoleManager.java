/*
 * Class with only a public static instance field and an empty constructor.
 */
package com.calvevia.sdk.role2;

public final class RoleManager {

    public static RoleManager instance;

    public RoleManager() {
    }

}
