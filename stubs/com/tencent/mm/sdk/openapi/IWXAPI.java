/*
 * Stand-in for the legacy WeChat SDK's IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
