/*
 * Stand-in for the QQ sign-in SDK's callback interface (com.tencent.tauth.IUiListener).
 * Only the members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
