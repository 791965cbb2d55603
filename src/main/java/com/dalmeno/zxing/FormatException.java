package com.dalmeno.zxing;

/**
 * Format exception; outside of tests a single shared instance without a stack trace is used.
 */
@SuppressWarnings("serial")
public final class FormatException extends LightweightException {

    /**
     * Outside tests every throw reuses this one instance, so it can never carry a per-call cause
     * or trace.
     */
    private static final FormatException instance = new FormatException();

    static {
        instance.setStackTrace(LightweightException.emptyStackTrace);
    }

    private FormatException() {}

    private FormatException(Throwable cause) {
        super(cause);
    }

    public static FormatException getFormatInstance() {
        // Tests get a new instance per call, so each failure stays a separate object.
        return LightweightException.inTestEnvironment ?  new FormatException() : instance;
    }

    public static FormatException getFormatInstance(Throwable cause) {
        // Outside tests the cause is not attached, because the shared instance is returned as is.
        return LightweightException.inTestEnvironment ?  new FormatException(cause) : instance;
    }

}
