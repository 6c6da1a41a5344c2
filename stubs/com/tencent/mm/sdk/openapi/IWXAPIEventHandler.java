/*
 * Stand-in for the WeChat SDK's answer handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * which the app's WXEntryActivity implements.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
