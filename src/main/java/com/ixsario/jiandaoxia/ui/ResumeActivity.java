/*
 * Shows the years-of-experience and description values passed in by Intent and lets the user edit
 * them, unless the "desstatus" extra is 2. On confirm, onClick validates the fields and calls
 * updataResume. updataResume posts a signed JSON body to the save endpoint under tag 1 and shows
 * the loading dialog. successCallback shows the server's Data text and closes the screen, or shows
 * its Err text. errorCallback only closes the dialog.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

//个人简历
public class ResumeActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.edt_resume_year)
    private EditText edt_resume_year;
    @ViewInject(R.id.tv_resume_confirm)
    private TextView tv_resume_confirm;
    @ViewInject(R.id.edt_resume_content)
    private EditText edt_resume_content;
    /**
     * Start as the Intent values and are replaced by the field contents on each confirm click.
     */
    private String year;
    private String content;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    private static final int RESUME_DATA = 0;
    private RequestParams params;
    /**
     * Taken from the "desstatus" extra, defaulting to 1 when absent; the value 2 blocks saving.
     */
    private int desstatus;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView( R.layout.activity_resume );
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("个人简历");
        utilHelper = new HttpUtilHelper(this,this);
        dialog = new LoadingDialog(this);
        // A missing extra yields null, and setText(null) shows an empty field.
        year = getIntent().getStringExtra("year");
        content = getIntent().getStringExtra("description");
        desstatus = getIntent().getIntExtra("desstatus",1);
        edt_resume_year.setText(year);
        edt_resume_content.setText(content);
        tv_resume_confirm.setOnClickListener(this);
    }

    /**
     * 编辑个人简历
     */
    private void updataResume(String year,String content) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
            // JSONObject.put escapes the values. toString adds no surrounding whitespace, so the
            // trimmed text that is signed equals the "data" that is sent.
            JSONObject object = new JSONObject();
            params = new RequestParams(HTTP.UTF_8);
            object.put("barber_id",MyApplication.id);
            object.put("year",year);
            object.put("description",content);
            String sInput = object.toString();
            String sign = Utils.getFinalJsonData( sInput.trim(), strTime);
            params.addBodyParameter( "timestamp", "" + strTime );
            params.addBodyParameter( "data", sInput );
            params.addBodyParameter( "sign", sign );
            // Year and description also travel as separate body fields beside the signed JSON.
            params.addBodyParameter( "year", year );
            params.addBodyParameter( "description",content);
            // Tag 1 is the value successCallback matches on.
            utilHelper.doCommandHttpJson(params,"/Api/Index/savedes",1);
            Utils.showDialog(dialog);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_resume_confirm:
                // Returns before reading the fields, so nothing is sent while desstatus is 2.
                if (desstatus==2){
                    Utils.showToast(this,"审核中，暂时无法编辑修改");
                    return;
                }
                // Read untrimmed; the text is sent exactly as typed.
                year = edt_resume_year.getText().toString();
                content = edt_resume_content.getText().toString();
                if (Utils.isEmpty(year)){
                    Utils.showToast(this,"请输入从业年数");
                }else if (Utils.isEmpty(content)){
                        Utils.showToast(this,"请输入个人简介");
                }else {
                    updataResume(year,content);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void successCallback( int tag, String result ) {
        Utils.closeDialog(dialog);
        switch (tag){
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the server's Data string is shown and the screen finishes. Parse
                    // errors are only logged, and the dialog is already closed.
                    if(jsonObject.getBoolean("IsSucceed")){
                        Toast.makeText(this,jsonObject.getString("Data"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Utils.showToast(this,jsonObject.getString("Err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void errorCallback( int tag ) {
        // Only the dialog is dismissed; no message tells the user the request failed.
        Utils.closeDialog(dialog);
    }

}
