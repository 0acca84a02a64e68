/*
 * Collects a phone number and password, checks them on the device, and posts a signed login
 * request through HttpUtilHelper, which answers through successCallback or errorCallback with the
 * tag given when the request was made. On success the returned user goes into MyApplication, its
 * id is saved in two preference stores and set as the push alias, MainActivity is started and this
 * screen finishes. The loading dialog is shown once the request is sent and is closed in both
 * callbacks. Pressing Back twice within two seconds clears the saved "id" and exits the whole app.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.UserInfoEntity;
import com.ixsario.jiandaoxia.jpush.ExampleUtil;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * Filled by ViewUtils.inject in initView, so both are null until then.
     */
    @ViewInject(R.id.edit_phone_num) private EditText edit_phone_num;
    @ViewInject(R.id.edit_login_pwd) private EditText edit_login_pwd;
    private String strPhone;
    private String strPwd;

    /**
     * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    private LoadingDialog dialog;
    private HttpUtilHelper utilHelper;
    private RequestParams params;
    /**
     * Passed to doCommandHttpJson and matched in successCallback to tell which request answered.
     */
    private static final int URL_MASTER_LOGIN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        // This activity serves as both the context and the callback target for replies.
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);

        // The push alias is deleted here, with whatever id MyApplication already holds, which may
        // be from an earlier session. It is set with the new id after login succeeds.
        ExampleUtil.setJpush(this, ExampleUtil.ACTION_DELETE, true, MyApplication.id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Input is trimmed first, so text made only of spaces reaches Utils.isEmpty as an
                // empty string.
                strPhone = edit_phone_num.getText().toString().trim();
                strPwd = edit_login_pwd.getText().toString().trim();
                // Checks run in order (empty phone, invalid phone, empty password); the first that
                // fails shows its toast and returns before any request is sent.
                if(Utils.isEmpty(strPhone)){
                    Utils.showToast(LoginActivity.this, "请输入登录手机号");
                    return;
                }
                if(!Utils.isValidPhoneNum(strPhone)){
                    Utils.showToast(LoginActivity.this, "请输入合法的手机号");
                    return;
                }
                if(Utils.isEmpty(strPwd)){
                    Utils.showToast(LoginActivity.this, "请输入登录密码");
                    return;
                }
                masterLogin(strPhone, strPwd);
                break;

            default:
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        // Closed before the reply is parsed, so the dialog goes away whatever the outcome.
        Utils.closeDialog(dialog);
        switch (tag) {
            case URL_MASTER_LOGIN:
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("IsSucceed")){
                        // Both preference stores and MyApplication.id are filled from this entity,
                        // so a reply without "Data" lands in the catch block before anything is
                        // saved.
                        MyApplication.userInfoEntity = UtilJSONHelper.getSingleBean(object.getString("Data"), UserInfoEntity.class);
                        // The "jdx" store's "id" key is the one onKeyDown clears to "" on a
                        // double-Back exit.
                        SharedPreferences sharedPreferences = getSharedPreferences("jdx", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("id", MyApplication.userInfoEntity.id);
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // MyApplication.id must be updated before setJpush below, so that the
                        // alias is set to the newly logged-in id.
                        MyApplication.id = MyApplication.userInfoEntity.id;
                        Utils.putStringSharedPreferences(LoginActivity.this, "JDX_USER_ID", MyApplication.userInfoEntity.id);

                        ExampleUtil.setJpush(this, ExampleUtil.ACTION_SET, true, MyApplication.id);
                        finish();
                    }else{
                        // IsSucceed false: the server's own "Err" text is shown and the user stays
                        // on this screen.
                        Utils.showToast(LoginActivity.this, object.getString("Err"));
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing key, ends here with a generic
                    // data-error toast; the dialog is already closed.
                    Utils.showToast(LoginActivity.this, "数据异常，请稍后重试");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void errorCallback(int tag) {
        Utils.closeDialog(dialog);
        // Runs for any tag, showing a server-connection-failed toast.
        Utils.showToast(LoginActivity.this, "服务器连接失败，请稍后重试");
    }

    /**
     * 登录请求
     */
    private void masterLogin(String tel, String pwd) {

        // The current date string is turned back into a long; the same value is sent as
        // "timestamp" and fed into the sign.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // JSONObject.quote wraps each value in quotes and escapes characters such as quotes and
        // backslashes, so a password like a"b becomes "a\"b" and the JSON stays well formed.
        String sInput = "{\"tel\":" + JSONObject.quote(tel) + ",\"pwd\":" + JSONObject.quote(pwd) + "}";
        // The sign is derived from this exact sInput and strTime, so the "data" body field must be
        // the same string.
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", "" + strTime);
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/login", URL_MASTER_LOGIN);
        Utils.showDialog(dialog);

    }

    /**
     * press Back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the hint
            // again and reset exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {


                SharedPreferences sharedPreferences = getSharedPreferences("jdx", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only the "jdx" store is cleared here; the JDX_USER_ID value written at login
                // stays.
                editor.putString("id", "");
                editor.commit();

                MyApplication.AppExit();

            }
            // Consumes Back in both branches, so the default handling that would finish this
            // activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
