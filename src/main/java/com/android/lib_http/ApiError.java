package com.android.lib_http;

/**
 * A failed request. ResponseMapper makes one from the server's envelope code and message;
 * ApiErrorFactory makes one from a transport or parsing failure, keeping that failure as the cause.
 */
public class ApiError extends Exception {

    private final int code;
    /**
     * Where the failure came from (the request URL of an HTTP error); null when unknown.
     */
    private final String source;

    public ApiError(int code, String message) {
        this(code, message, null, null);
    }

    public ApiError(int code, String message, Throwable cause, String source) {
        super(message, cause);
        this.code = code;
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getSource() {
        return source;
    }
}
