/*
 * Checked exception for service failures, built with no detail, a message or a wrapped cause.
 */
package com.obbedex.services.external.hex;

public final class ServiceException extends Exception {

    public ServiceException() {
        super();
    }

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
