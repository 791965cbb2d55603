/*
 * Base for checked exceptions that never capture a stack trace; subclasses share the
 * test-environment flag, which is set when the Surefire class-path property exists, and an empty
 * trace array.
 */
package com.dalmeno.zxing;

/**
 * 轻量级异常
 */
@SuppressWarnings("serial")
public abstract class LightweightException extends Exception{

    protected static final boolean inTestEnvironment =
            System.getProperty("surefire.test.class.path") != null;
    protected static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];

    LightweightException() {}

    LightweightException(Throwable cause) {
        super(cause);
    }

    /**
     * Skips capturing the stack trace.
     */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }

}
