/*
 * A lazily created, process-wide holder of the customer-service link, empty until
 * CustomerLinkFetcher stores one.
 */
package com.calvevia.sdk.customer;

public final class CustomerLinkHolder {
    private static CustomerLinkHolder instance;
    public String url = "";

    public static synchronized CustomerLinkHolder getInstance() {
        if (instance == null) {
            instance = new CustomerLinkHolder();
        }
        return instance;
    }
}
