/*
 * Stand-in for the QQ sign-in SDK's error value (com.tencent.tauth.UiError). The stand-in never
 * fails, so nothing creates one; the app reads its message and detail.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
    public String errorDetail;
}
