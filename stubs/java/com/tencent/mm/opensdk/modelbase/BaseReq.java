// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.opensdk; the real SDK needs the
// WeChat app, which no machine here has).
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
