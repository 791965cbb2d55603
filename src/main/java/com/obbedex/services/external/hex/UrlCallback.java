/*
 * Callback that receives a single URL string.
 */
package com.obbedex.services.external.hex;

public interface UrlCallback {
        void onUrl(String url);
    }
