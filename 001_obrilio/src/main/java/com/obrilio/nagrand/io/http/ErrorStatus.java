/*
 * Holds the details of a failed request: an optional exception, a numeric code and a message. The
 * shorter constructors set the exception to null or the code to 0.
 */
package com.obrilio.nagrand.io.http;

/**
 * @Description:Http请求中，与请求相关的错误状态信息。eg.404,500,Invalid Argument ...
 */
public class ErrorStatus {
    public Exception exception;
    public int code;
    public String message;

    public ErrorStatus(int code, String message) {
        this(null, code, message);
    }

    public ErrorStatus(Exception e, int code, String message) {
        this.exception = e;
        this.code = code;
        this.message = message;
    }

    public ErrorStatus(Exception e, String message) {
        this(e, 0, message);
    }

}
