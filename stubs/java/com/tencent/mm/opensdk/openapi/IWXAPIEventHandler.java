// Stand-in for the WeChat open SDK's IWXAPIEventHandler (com.tencent.mm.opensdk; the real SDK
// needs the WeChat app, which no machine here has).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in WeChat's intent.
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
