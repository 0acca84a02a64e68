/*
 * Builds the customer records screen: a title and two tab rows, with the chosen tab's fragment
 * placed in fl_records. onCreate injects the views and selects the first tab. onClick maps the
 * back row to finish and the two tab rows to showTab. showTab keeps one fragment per tab and
 * tracks the visible one in currentFragment, so switching tabs hides one fragment and shows the
 * other instead of rebuilding them.
 */
package com.ixsario.jiandaoxia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.fragment.FragmentRecords;
import com.ixsario.jiandaoxia.fragment.FragmentRecordsToap10;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 客户档案. Two tabs, 全部客户 (FragmentRecords) and 御用TOP10 (FragmentRecordsToap10); each fragment
 * is created once and shown again when its tab comes back. tv_records_num is static because
 * FragmentRecords writes the customer count into it after each successful load.
 */
public class RecordListActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_records_num)
    public static TextView tv_records_num;
    @ViewInject(R.id.ll_records_all)
    private LinearLayout ll_records_all;
    @ViewInject(R.id.ll_records_top)
    private LinearLayout ll_records_top;
    @ViewInject(R.id.tv_records_all)
    private TextView tv_records_all;
    @ViewInject(R.id.tv_records_top)
    private TextView tv_records_top;
    private FragmentRecords fragmentRecords;
    private FragmentRecordsToap10 fragmentRecordsToap10;
    /**
     * The fragment now visible; it stays null until the first showTab, so that first call has
     * nothing to hide.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_record_list);
        initView();
    }

    // 初始化控件，默认显示全部客户
    private void initView() {
        // The @ViewInject fields stay null until this runs, so it must come after setContentView
        // and before any field is used.
        ViewUtils.inject(this);
        tv_title_name.setText("客户档案");
        showTab(0);
    }

    /**
     * Selects a tab (0 all, 1 top 10). A fragment is added the first time its tab is chosen;
     * after that the current one is hidden and the cached one shown.
     */
    private void showTab(int tab) {
        Fragment fragment;
        if (tab == 0) {
            if (fragmentRecords == null) {
                fragmentRecords = new FragmentRecords();
            }
            fragment = fragmentRecords;
            // The chosen tab gets the 0xff222222 background and 0xffdab866 text, and the other
            // gets 0xff333333 and 0xff727171; the else branch mirrors this.
            ll_records_all.setBackgroundColor(0xff222222);
            ll_records_top.setBackgroundColor(0xff333333);
            tv_records_all.setTextColor(0xffdab866);
            tv_records_top.setTextColor(0xff727171);
        } else {
            if (fragmentRecordsToap10 == null) {
                fragmentRecordsToap10 = new FragmentRecordsToap10();
            }
            fragment = fragmentRecordsToap10;
            ll_records_all.setBackgroundColor(0xff333333);
            ll_records_top.setBackgroundColor(0xff222222);
            tv_records_all.setTextColor(0xff727171);
            tv_records_top.setTextColor(0xffdab866);
        }
        // Choosing the visible tab again stops here after the colours are set, so no empty
        // transaction is committed.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment that is already added cannot be added again, so on the sequence tab 0, tab 1,
        // tab 0 the third call shows the cached FragmentRecords.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_records, fragment);
        }
        // commit is asynchronous, but currentFragment is updated at once, so a quick second call
        // compares against the new tab.
        transaction.commit();
        currentFragment = fragment;
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Ids other than these three fall through and are ignored.
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;
        case R.id.ll_records_all:
            showTab(0);
            break;
        case R.id.ll_records_top:
            showTab(1);
            break;
        }
    }
}
