/*
 * Hosts four child activities in a TabHost (orders, achievement, reservation table, myself) and
 * switches between them when one of four layouts is clicked. The TabHost, the four label views and
 * the selected index are static, so they are reachable from other classes without an instance and
 * are replaced each time onCreate runs.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainActivity extends TabActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_dd) public static TextView tv_dd;
    @ViewInject(R.id.tv_yj) public static TextView tv_yj;
    @ViewInject(R.id.tv_yyb) public static TextView tv_yyb;
    @ViewInject(R.id.tv_wd) public static TextView tv_wd;
    public static TabHost tabHost;
    /**
     * Index of the selected tab, 0 to 3, equal to the value passed to setCurrentTab; it starts at
     * 0, the first tab added.
     */
    public static int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ininview();
    }

    private void ininview() {
        MyApplication.addActivity(this);
        // Fills the four static label fields from the layout; onClick depends on them being set.
        ViewUtils.inject(this);
        tabHost = getTabHost();

        // The order of addTab calls fixes the indices 0 to 3 that onClick passes to setCurrentTab;
        // reordering them changes which screen each button opens.
        Intent intent1 = new Intent(this, OrderActivity.class);
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("TAB01").setIndicator("TAB01").setContent(intent1);
        tabHost.addTab(tabSpec1);

        Intent intent2 = new Intent(this, AchievementActivity.class);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("TAB02").setIndicator("TAB02").setContent(intent2);
        tabHost.addTab(tabSpec2);

        Intent intent3 = new Intent(this, ReservationTableActivity.class);
        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("TAB03").setIndicator("TAB03").setContent(intent3);
        tabHost.addTab(tabSpec3);

        Intent intent4 = new Intent(this, MyselfActivity.class);
        TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("TAB04").setIndicator("TAB04").setContent(intent4);
        tabHost.addTab(tabSpec4);

    }

    @Override
    public void onClick(View view) {
        // Each case stores the index in tab, gives the clicked label one color and the other three
        // another, then shows that tab; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.ll_dd:
                tab = 0;
                tv_dd.setTextColor(0xffdab866);
                tv_yj.setTextColor(0xff727171);
                tv_yyb.setTextColor(0xff727171);
                tv_wd.setTextColor(0xff727171);
                tabHost.setCurrentTab(0);
                break;
            case R.id.ll_yj:
                tab = 1;
                tv_dd.setTextColor(0xff727171);
                tv_yj.setTextColor(0xffdab866);
                tv_yyb.setTextColor(0xff727171);
                tv_wd.setTextColor(0xff727171);
                tabHost.setCurrentTab(1);
                break;
            case R.id.ll_yyb:
                tab = 2;
                tv_dd.setTextColor(0xff727171);
                tv_yj.setTextColor(0xff727171);
                tv_yyb.setTextColor(0xffdab866);
                tv_wd.setTextColor(0xff727171);
                tabHost.setCurrentTab(2);
                break;
            case R.id.ll_wd:
                tab = 3;
                tv_dd.setTextColor(0xff727171);
                tv_yj.setTextColor(0xff727171);
                tv_yyb.setTextColor(0xff727171);
                tv_wd.setTextColor(0xffdab866);
                tabHost.setCurrentTab(3);
                break;
        }
    }
}
