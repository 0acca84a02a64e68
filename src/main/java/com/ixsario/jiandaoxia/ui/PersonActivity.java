/*
 * Displays the name and phone handed over in the starting intent, with no request of its own.
 * nicknamestatus decides whether the review label appears. Values changed elsewhere do not show up
 * until the screen is opened again with new extras. The password row opens a separate screen and
 * leaves this one open underneath.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个人信息. Shows the name and phone MyselfActivity passes in; nicknamestatus 2 means the name is
 * under review, marked by the "(审核中)" label. The 修改密码 row opens ResetPasswordActivity.
 */
public class PersonActivity extends Activity implements View.OnClickListener {

    /**
     * These fields are filled by ViewUtils.inject in initView and are null before it runs.
     */
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_person_name)
    private TextView tv_person_name;
    @ViewInject(R.id.tv_person_name_status)
    private TextView tv_person_name_status;
    @ViewInject(R.id.tv_person_phone)
    private TextView tv_person_phone;
    @ViewInject(R.id.rl_person_password)
    private RelativeLayout rl_person_password;
    private String name;
    private String phone;
    private int nicknamestatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_person);
        initView();
    }

    // 初始化控件
    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("个人信息");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        // A missing extra gives 0, which hides the label.
        nicknamestatus = getIntent().getIntExtra("nicknamestatus", 0);
        tv_person_name.setText(name);
        tv_person_phone.setText(phone);
        // Only status 2 shows the label, and both branches set the visibility explicitly.
        if (nicknamestatus == 2) {
            tv_person_name_status.setVisibility(View.VISIBLE);
        } else {
            tv_person_name_status.setVisibility(View.GONE);
        }
        // Only the password row is registered here.
        rl_person_password.setOnClickListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;
        case R.id.rl_person_password:
            // The reset screen is started with no extras and no request code, so nothing is
            // returned to this screen.
            startActivity(new Intent(this, ResetPasswordActivity.class));
            break;
        }
    }
}
