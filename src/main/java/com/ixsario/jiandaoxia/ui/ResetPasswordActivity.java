/*
 * Collects the old password and the new password entered twice, checks them on the device, then
 * posts a signed request to the password-edit endpoint. onClick validates the fields and calls
 * resetPassword. resetPassword builds the JSON payload, signs it with a timestamp, sends it under
 * the tag URL_RESET_PWD and shows the loading dialog. Either callback closes that dialog. On
 * success the stored "id" in the "jdx" preferences is blanked and the user is sent to
 * LoginActivity.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

//重置密码
public class ResetPasswordActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.edit_old_pwd)
    private EditText edit_old_pwd;
    @ViewInject(R.id.edit_new_pwd)
    private EditText edit_new_pwd;
    @ViewInject(R.id.edit_confirm_pwd)
    private EditText edit_confirm_pwd;
    /**
     * Trimmed inputs, refreshed on each confirm click and passed on to resetPassword as arguments.
     */
    private String strOldPwd;
    private String strNewPwd1;
    private String strNewPwd2;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Request tag given to doCommandHttpJson and matched in successCallback to route the reply.
     */
    private static final int URL_RESET_PWD = 0;
    private RequestParams params;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_reset_password );
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        // Fills the @ViewInject fields; they stay null until this runs, so it must come before
        // tv_title_name is used.
        ViewUtils.inject(this);
        tv_title_name.setText("重置密码 ");
        utilHelper = new HttpUtilHelper(this,this);
        dialog = new LoadingDialog(this);
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() )
        {
            case R.id.ll_back://回退
                finish();
                break;
            case R.id.tv_confirm_reset://确认提交
                // Trimming turns a field of only spaces into "" before the emptiness checks.
                strOldPwd = edit_old_pwd.getText().toString().trim();
                strNewPwd1 = edit_new_pwd.getText().toString().trim();
                strNewPwd2 = edit_confirm_pwd.getText().toString().trim();
                // Checks run in order and only the first failure shows a toast; for example, "abc"
                // typed in both new fields passes the match check and stops at the length check.
                if (Utils.isEmpty(strOldPwd)){
                    Utils.showToast(this,"请输入旧密码");
                }else if (Utils.isEmpty(strNewPwd1)){
                    Utils.showToast(this,"请输入新密码");
                }else if (Utils.isEmpty(strNewPwd2)){
                    Utils.showToast(this,"请再次输入新密码");
                }else if (!strNewPwd1.equals(strNewPwd2)){
                    Utils.showToast(this,"新密码输入不一致，请重新输入");
                }else if (strNewPwd1.length()<6){
                    Utils.showToast(this,"请输入6-20位的密码");
                }else if (strNewPwd2.length()<6){
                    Utils.showToast(this,"请输入6-20位的密码");
                }else if (strOldPwd.equals(strNewPwd1)){
                    Utils.showToast(this,"新密码不能和原密码一样");
                }else {
                    // MyApplication.id is sent as barber_id; the confirmation value goes too,
                    // although it already equals strNewPwd1.
                    resetPassword(MyApplication.id,strOldPwd,strNewPwd1,strNewPwd2);
                }
                break;
        }
    }

    @Override
    public void successCallback( int tag, String result ) {
        // Closed before parsing, so the dialog goes away on every outcome, including unreadable
        // JSON.
        Utils.closeDialog(dialog);
        switch (tag){
            case URL_RESET_PWD:
                try {
                    // Expects a boolean IsSucceed and, on false, an Err string; invalid JSON or a
                    // missing key throws and ends in the generic toast.
                    JSONObject object = new JSONObject(result);
                    if(object.getBoolean("IsSucceed")){
                        SharedPreferences sharedPreferences = getSharedPreferences("jdx", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Blanks the saved "id" with a synchronous commit before LoginActivity
                        // starts and this screen finishes.
                        editor.putString("id","");
                        editor.commit();
                        startActivity(new Intent(this,LoginActivity.class));
                        finish();
                    }else {
                        Utils.showToast(this,object.getString("Err"));
                    }
                } catch (Exception e) {
                    Utils.showToast(this, "数据异常，请稍后重试");
                }
                break;
        }
    }

    @Override
    public void errorCallback( int tag ) {
        Utils.closeDialog(dialog);
        Utils.showToast(this,"服务器连接失败，请稍后重试");
    }

    /**
     * 重置密码
     */
    private void resetPassword( String barber_id, String oldPwd,String newPwd1,String newPwd2 ){
        // One timestamp is used both as the "timestamp" field and as input to the signature, so
        // the two always agree.
        long strTime = DateUtils.getStringToDate( DateUtils.getCurrentDate() );
        params = new RequestParams(HTTP.UTF_8);
        // JSON is built by hand; quote escapes and wraps each value, so a password a"b is written
        // as "a\"b".
        String sInput = "{\"barber_id\":"+ JSONObject.quote(barber_id) +","
                + "\"oldPwd\":"+JSONObject.quote(oldPwd)+","
                + "\"newPwd1\":"+JSONObject.quote(newPwd1)+","
                + "\"newPwd2\":"+JSONObject.quote(newPwd2)+"}";
        // The signature covers the exact sInput string sent as "data"; changing sInput after this
        // line would make them differ.
        String sign = Utils.getFinalJsonData( sInput,strTime);
        params.addBodyParameter( "timestamp", "" + strTime );
        params.addBodyParameter( "data", sInput );
        params.addBodyParameter( "sign", sign );
        utilHelper.doCommandHttpJson(params,"/api.php/Index/editPwd",URL_RESET_PWD);
        // Shown after dispatch and dismissed by whichever callback fires.
        Utils.showDialog(dialog);
    }
}
