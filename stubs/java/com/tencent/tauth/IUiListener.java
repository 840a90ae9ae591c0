package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: the listener told how a
 * sign-in ended.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
