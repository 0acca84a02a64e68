/*
 * Receives the WeChat sign-in result through the SDK's event handler and turns a granted auth code
 * into a signed bind request to the server. The answer comes back on successCallback or
 * errorCallback. Both close the loading dialog and report the outcome, either by toast or by the
 * event bus.
 */
package com.ixsario.jiandaoxia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * WeChat's answer to the sign-in request that CaiWuManagementActivity sends. The auth code is
 * handed to bindweixin; the returned openid is posted with the tag "REFRESH_BINGD_WEIXIN", where
 * CaiWuManagementActivity opens the withdrawal prompt. Every outcome finishes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, HttpUtilHelper.HttpUtilHelperCallback {

    private static final int BIND_WEIXIN = 0;
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        // handleIntent reads the WeChat result carried by the launching intent and calls onReq or
        // onResp on this activity.
        MyApplication.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new intent is stored so that getIntent matches it, and
        // it is then handled the same way as the first.
        setIntent(intent);
        MyApplication.iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than OK, a cancelled sign-in included, shows the failure toast. Only an
        // OK SendAuth answer with a non-empty code leads to a request.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Utils.showToast(this, "授权失败");
            finish();
        } else if (resp instanceof SendAuth.Resp && !Utils.isEmpty(((SendAuth.Resp) resp).code)) {
            bindWeiXin(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    // 绑定微信
    private void bindWeiXin(String code) {
        // The same strTime goes into the sign and into the timestamp field, so both describe one
        // moment.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // barber_id is taken from the logged-in barber held in MyApplication.id.
        String sInput = "{\"barber_id\":\"" + MyApplication.id + "\", \"code\":\"" + code + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        // BIND_WEIXIN comes back as the callback tag, though neither callback here branches on it.
        utilHelper.doCommandHttpJson(params, "/Api/Barber/bindweixin", BIND_WEIXIN);
        // The dialog is shown once the request is queued and is closed in either callback.
        Utils.showDialog(dialog);
    }

    @Override
    public void successCallback(int tag, String result) {
        Utils.closeDialog(dialog);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // When IsSucceed is true, the openid under Data goes to the event bus. When it is
            // false, the server's Err text is shown as a toast. A malformed body only prints its
            // stack trace before the screen finishes.
            if (jsonObject.getBoolean("IsSucceed")) {
                String openid = jsonObject.getJSONObject("Data").getString("openid");
                EventBus.getDefault().post(openid, "REFRESH_BINGD_WEIXIN");
            } else {
                Utils.showToast(this, jsonObject.getString("Err"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void errorCallback(int tag) {
        Utils.closeDialog(dialog);
        Utils.showToast(this, "服务器连接失败，请稍后重试");
        finish();
    }
}
