// Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.opensdk; the real SDK needs the
// WeChat app, which no machine here has).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat sign-in: the request asks for an auth code, the answer carries it.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The auth code that the API exchanges for the openid. */
        public String code;
        public String state;
    }
}
