package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: a sign-in error, with its code,
 * message and detail.
 */
public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
