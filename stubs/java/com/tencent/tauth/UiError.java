package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: a sign-in error, with its code,
 * message and detail.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        errorCode = code;
        errorMessage = message;
        errorDetail = detail;
    }
}
