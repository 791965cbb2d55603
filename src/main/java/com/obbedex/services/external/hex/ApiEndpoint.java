/*
 * Immutable description of one remote endpoint: its full URL, the API root it belongs to, display
 * text, whether it needs a logged-in user, whether it is silent, and a target class. Every field
 * is set once in the constructor and read through getters, and getBasePath derives the endpoint's
 * path from the two URLs.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class ApiEndpoint{

    private final String url;
    private final String apiUrl;
    private final String name;
    private final String description;
    private final boolean requiresLogin;
    private final boolean silent;
    private final Class<?> targetClass;

    public ApiEndpoint(String url,String apiUrl, String name, String description,
                       boolean requiresLogin, boolean silent, Class<?> targetClass) {
        this.url = url;
        this.apiUrl = apiUrl;
        this.name = name;
        this.description = description;
        this.requiresLogin = requiresLogin;
        this.silent = silent;
        this.targetClass = targetClass;
    }

    public String getName() {
        return name;
    }

    /**
     * Strips "/api/v1/" from apiUrl and then removes every occurrence of that root from url.
     * Example: apiUrl "base/api/v1/" gives root "base", so url "base/user/info" yields
     * "/user/info". An empty input, or a url equal to the root, yields "".
     */
    public String getBasePath() {
        if (TextUtils.isEmpty(apiUrl) || TextUtils.isEmpty(url)) {
            return "";
        }
        String apiPath = apiUrl.replace("/api/v1/", "");
        String path = url.replace(apiPath, "");
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getUrl() {
        return url;
    }
    public boolean isRequiresLogin() {
        return requiresLogin;
    }

    public boolean isSilent() {
        return silent;
    }
}
