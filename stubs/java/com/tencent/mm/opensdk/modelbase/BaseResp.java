// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.opensdk; the real SDK needs the
// WeChat app, which no machine here has).
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {
    /** One of {@link ErrCode}. */
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
