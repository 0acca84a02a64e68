/*
 * Shows one member's details: it reads "member_id" from the starting intent, posts a signed
 * request together with the barber id saved at login under JDX_USER_ID, and fills the views from
 * the MemberEntity parsed from the reply. Tags arrive as one comma-separated string, are split
 * into a list for a MemberTableAdapter inside a NoScrollGridView, and the grid is hidden when
 * there are none. A loading dialog is shown while the request runs and is closed in both
 * callbacks.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.MemberTableAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.MemberEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.GlideCircleTransform;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

    @ViewInject(R.id.tv_title_name) private TextView tv_title_name;
    @ViewInject(R.id.riv_member_icon) private ImageView riv_member_icon;
    @ViewInject(R.id.tv_member_name) private TextView tv_member_name;
    @ViewInject(R.id.tv_member_phone) private TextView tv_member_phone;
    @ViewInject(R.id.tv_member_num) private TextView tv_member_num;
    @ViewInject(R.id.tv_member_time) private TextView tv_member_time;

    @ViewInject(R.id.tv_member_serviceroom) private TextView tv_member_serviceroom;
    @ViewInject(R.id.tv_member_servicename) private TextView tv_member_servicename;
    @ViewInject(R.id.tv_member_type) private TextView tv_member_type;
    @ViewInject(R.id.nsgv_member) private NoScrollGridView nsgv_member;

    /**
     * Read from the "member_id" intent extra; if the extra is absent it is null and is sent as it
     * is.
     */
    private String member_id;
    private MemberEntity memberEntity;
    private MemberTableAdapter adapter;

    private LoadingDialog dialog;
    private HttpUtilHelper utilHelper;
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        MyApplication.addActivity(this);
        inintView();
    }

    private void inintView() {
        ViewUtils.inject(this);
        member_id = getIntent().getStringExtra("member_id");
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(MemberActivity.this);
        tv_title_name.setText("会员详情");
        // The barber id comes from the same JDX_USER_ID key that LoginActivity writes after a
        // successful login.
        getMemberDetail(member_id,Utils.getSharedPreferences(MemberActivity.this, "JDX_USER_ID"));
    }

    private void setView(MemberEntity memberEntity) {
        // A null entity leaves every view as the layout defined it.
        if (memberEntity != null) {


            Glide.with(this).load(memberEntity.headimgurl)
                    .transform(new GlideCircleTransform(this))
                    .crossFade()
                    .into(riv_member_icon);

            tv_member_name.setText(memberEntity.nickname);
            tv_member_phone.setText(memberEntity.mobile);
            // The visit count is followed by "次" (times), so 5 is shown as "5次".
            tv_member_num.setText(memberEntity.cometimes + "次");
            tv_member_time.setText(memberEntity.service_time);
            tv_member_serviceroom.setText(memberEntity.store_name);
            tv_member_servicename.setText(memberEntity.barber_name);
            tv_member_type.setText(memberEntity.service_name);

            // With no tags the grid is hidden; otherwise a new adapter is built on every call,
            // replacing any earlier one.
            if (Utils.isEmpty(memberEntity.tags)) {
                nsgv_member.setVisibility(View.GONE);
            } else {
                adapter = new MemberTableAdapter(getTags(memberEntity.tags),this);
                nsgv_member.setAdapter(adapter);
                nsgv_member.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null gives an empty list, text without a comma gives a one-item list, and "a,b" gives
     * ["a","b"]; String.split drops trailing empty items, so "a,b," also gives two, while "a,,b"
     * keeps an empty middle item.
     */
    private List<String> getTags(String tags) {
        List<String> strings = new ArrayList<String>();
        if (tags != null) {
            if (tags.contains(",")) {
                String[] srtTags = tags.split(",");
                for (int i = 0; i < srtTags.length; i++) {
                    strings.add(srtTags[i]);
                }
            } else {
                strings.add(tags);
            }
        }
        return strings;
    }

    /**
     * Only ll_back is handled, and it closes this screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取会员详情
     */
    private void getMemberDetail(String member_id, String  barber_id) {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // The signed data JSON holds only barber_id; member_id is added below as its own body
        // field and is not part of the sign input.
        String sInput = "{\"barber_id\":\"" + barber_id + "\"}";
        String sign = Utils.getFinalJsonData(sInput,strTime);
        params.addBodyParameter("timestamp",""+strTime);
        params.addBodyParameter("data",sInput);
        params.addBodyParameter("sign",sign);
        params.addBodyParameter("member_id",member_id);
        // Tag 0 is passed, but successCallback handles every reply the same way whatever its tag.
        utilHelper.doCommandHttpJson(params, "/api.php/Index/memberdetails", 0);
        Utils.showDialog(dialog);
    }

    @Override
    public void successCallback(int tag, String result) {
        try{
            Utils.closeDialog(dialog);
            JSONObject object = new JSONObject(result);
            // IsSucceed false shows the server's "Err" text and leaves the views unchanged.
            if(object.getBoolean("IsSucceed")){
                memberEntity = UtilJSONHelper.getSingleBean(object.getString("Data"),MemberEntity.class);
                setView(memberEntity);
            } else {
                Utils.showToast(MemberActivity.this,object.getString("Err"));
            }
        }catch (Exception e){
            Utils.closeDialog(dialog);
            Utils.showToast(MemberActivity.this, "数据异常，请稍后重试");
        }
    }

    @Override
    public void errorCallback(int tag) {
        // Only the dialog is closed; no message is shown, so the screen keeps its layout values.
        Utils.closeDialog(dialog);
    }

}
