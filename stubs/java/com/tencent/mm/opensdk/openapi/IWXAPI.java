// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk; the real SDK needs the
// WeChat app, which no machine here has).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
