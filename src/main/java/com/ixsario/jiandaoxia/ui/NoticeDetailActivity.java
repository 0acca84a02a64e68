/*
 * Shows one notice's title, time and content, fetched from the server by the id passed in
 * "noticeID". onCreate injects the views and creates the HTTP helper and the loading dialog. It
 * then sends a single signed request and shows the dialog. successCallback and errorCallback close
 * the dialog and either fill the three text views from the reply's Data or show a toast.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 公告详情. Loads title, time and content of the notice whose id NoticeListActivity passes as
 * "noticeID"; the server marks it read.
 */
public class NoticeDetailActivity extends Activity implements View.OnClickListener,
        HttpUtilHelperCallback {

    /**
     * These fields stay null until ViewUtils.inject runs in initView.
     */
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_notice_detail_title)
    private TextView tv_notice_detail_title;
    @ViewInject(R.id.tv_notice_detail_time)
    private TextView tv_notice_detail_time;
    @ViewInject(R.id.tv_notice_detail_content)
    private TextView tv_notice_detail_content;
    /**
     * This tag is passed with the request and is the one successCallback switches on.
     */
    private static final int NOTICE_DETAIL_DATA = 0;
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    private int noticeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_notice_detail);
        initView();
    }

    // 初始化控件
    private void initView() {
        // Injection runs after setContentView so that the annotated ids can be found in the
        // inflated layout.
        ViewUtils.inject(this);
        tv_title_name.setText("公告详情");
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        // If the extra is missing, the id defaults to 0 and the request is still sent with
        // notice_id 0.
        noticeID = getIntent().getIntExtra("noticeID", 0);
        getNoticeDetailData(noticeID);
    }

    // 获取公告详情
    private void getNoticeDetailData(int notice_id) {
        // The timestamp is the current date string turned back into a number by DateUtils. The
        // same value is passed to the signature and sent as the timestamp field.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + MyApplication.id
                + "\", \"notice_id\":\"" + notice_id + "\"}";
        // The sign is computed over the exact sInput text sent as data, so the two must not be
        // built separately.
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Hgj/noticeInfo",
                NOTICE_DETAIL_DATA);
        // The dialog is shown after the request is issued, and each callback closes it.
        Utils.showDialog(dialog);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        // The dialog is closed before parsing, so a malformed reply cannot leave it open.
        Utils.closeDialog(dialog);
        switch (tag) {
        case NOTICE_DETAIL_DATA:
            try {
                JSONObject jsonObject = new JSONObject(result);
                // When IsSucceed is false, the server's Err text is shown and the three fields
                // keep their layout text.
                if (jsonObject.getBoolean("IsSucceed")) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    tv_notice_detail_title.setText(data.getString("title"));
                    tv_notice_detail_time.setText(data.getString("time"));
                    tv_notice_detail_content.setText(data.getString("content"));
                } else {
                    Utils.showToast(this, jsonObject.getString("Err"));
                }
            } catch (Exception e) {
                // A malformed reply or a missing key is only printed, and the screen stays without
                // content.
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void errorCallback(int tag) {
        Utils.closeDialog(dialog);
        // Every failed request, whatever its tag, ends with the same toast.
        Utils.showToast(this, "服务器连接失败，请稍后重试");
    }
}
