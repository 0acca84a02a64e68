/*
 * Shows a seven-day booking timetable: a row of day buttons, a scrollable strip of service tabs
 * for the chosen day, and a grid of time slots for the chosen service. Loading runs as a chain of
 * HTTP calls through HttpUtilHelper, and each reply is routed back to successCallback by its
 * integer tag. getSevenDay fills the day row, setViewData then asks for that day's services, and
 * addViewTop builds the tabs and asks for the slots of the selected service. The fields flag,
 * work_date and servicesTag hold the selected day index, day string and service index across these
 * steps and across onResume, which restarts the chain. One loading dialog is opened at the start
 * of the chain and closed when the chain ends or a request fails; a second Back press within two
 * seconds exits the app.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.ReservationGridViewAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.ReservationTableEntity;
import com.ixsario.jiandaoxia.entity.ReservationTableTimeEntity;
import com.ixsario.jiandaoxia.entity.ServiceTypeEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约时间表
 */
public class ReservationTableActivity extends Activity implements View.OnClickListener,
        HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * Request tags handed to doCommandHttpJson and switched on in successCallback; they and
     * RESERVATION_TABLE_DATA must stay distinct so each reply reaches its own case.
     */
    private static final int URL_INDEX_GETSEVENDAY = 1;
    private static final int URL_INDEX_GETSERVICES = 2;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_reservation_order)
    private TextView tv_reservation_order;
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
    //七天布局
    @ViewInject(R.id.layout_reservation_one)
    private LinearLayout layout_reservation_one;
    @ViewInject(R.id.layout_reservation_two)
    private LinearLayout layout_reservation_two;
    @ViewInject(R.id.layout_reservation_three)
    private LinearLayout layout_reservation_three;
    @ViewInject(R.id.layout_reservation_four)
    private LinearLayout layout_reservation_four;
    @ViewInject(R.id.layout_reservation_five)
    private LinearLayout layout_reservation_five;
    @ViewInject(R.id.layout_reservation_six)
    private LinearLayout layout_reservation_six;
    @ViewInject(R.id.layout_reservation_seven)
    private LinearLayout layout_reservation_seven;
    //七天显示星期
    @ViewInject(R.id.tv_reservation_one)
    private TextView tv_reservation_one;
    @ViewInject(R.id.tv_reservation_two)
    private TextView tv_reservation_two;
    @ViewInject(R.id.tv_reservation_three)
    private TextView tv_reservation_three;
    @ViewInject(R.id.tv_reservation_four)
    private TextView tv_reservation_four;
    @ViewInject(R.id.tv_reservation_five)
    private TextView tv_reservation_five;
    @ViewInject(R.id.tv_reservation_six)
    private TextView tv_reservation_six;
    @ViewInject(R.id.tv_reservation_seven)
    private TextView tv_reservation_seven;
    //七天显示日期
    @ViewInject(R.id.tv_reservation_date_one)
    private TextView tv_reservation_date_one;
    @ViewInject(R.id.tv_reservation_date_two)
    private TextView tv_reservation_date_two;
    @ViewInject(R.id.tv_reservation_date_three)
    private TextView tv_reservation_date_three;
    @ViewInject(R.id.tv_reservation_date_four)
    private TextView tv_reservation_date_four;
    @ViewInject(R.id.tv_reservation_date_five)
    private TextView tv_reservation_date_five;
    @ViewInject(R.id.tv_reservation_date_six)
    private TextView tv_reservation_date_six;
    @ViewInject(R.id.tv_reservation_date_seven)
    private TextView tv_reservation_date_seven;

    /**
     * Tab containers built by addViewTop; cleared and refilled on every rebuild.
     */
    private List<View> views = new ArrayList<View>();
    private List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Services of the selected day, refilled by the getservices reply; an entry's position is the
     * id given to its tab and the value kept in servicesTag.
     */
    private List<ServiceTypeEntity> serviceTypeEntities = new ArrayList<ServiceTypeEntity>();
    @ViewInject(R.id.rl_reservation)
    private RelativeLayout rl_reservation;// 全部头部布局
    @ViewInject(R.id.ll_reservation)
    private LinearLayout ll_reservation;// 服务类型小头部布局
    /**
     * Width left for the tab strip after both arrow images are subtracted, set in addViewTop; a
     * third of it is one tab's width and one arrow scroll step.
     */
    private int iWidth = 0;// 服务类型可见区域宽度
    @ViewInject(R.id.iv_reservation_left)
    private ImageView iv_reservation_left;// 向左按钮
    @ViewInject(R.id.iv_reservation_right)
    private ImageView iv_reservation_right;// 向右按钮
    @ViewInject(R.id.hsv_resrvation)
    private HorizontalScrollView hsv_resrvation;// 水平滚动
    /**
     * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    @ViewInject(R.id.nsgv_reservation)
    private GridView nsgv_reservation;// 时间表段
    /**
     * Tag of the time-slot request; shares one tag space with the two URL_INDEX constants.
     */
    private static final int RESERVATION_TABLE_DATA = 0;

    /**
     * Seven-day entries from getsevenday; index 0 is the first day, and the day handlers in
     * onClick act only while it holds exactly 7 entries.
     */
    private List<ReservationTableEntity> lists = new ArrayList<ReservationTableEntity>();
    /**
     * Slot list handed to ReservationGridViewAdapter; the slot reply clears and refills it, then
     * wraps it in a fresh adapter.
     */
    private List<ReservationTableTimeEntity> list_time = new ArrayList<ReservationTableTimeEntity>();
    private ReservationGridViewAdapter adapter;
    @ViewInject(R.id.tv_xiujia)
    private TextView tv_xiujia;// 休假界面

    /**
     * Index 0 to 6 of the selected day; it is kept across onResume, so the highlight stays on the
     * day last picked.
     */
    private int flag = 0;
    /**
     * Date string of the selected day as sent to the server; it is filled from
     * lists.get(0).fullDate only while empty, so a reload keeps the day last picked.
     */
    private String work_date;
    /**
     * Overwritten by each request method just before it sends.
     */
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Position of the selected service tab; reset to 0 on each day change and set by refreshLable.
     */
    private int servicesTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_reservation);
        // initView injects the annotated fields, so it must follow setContentView; the first data
        // load is left to onResume, which runs after this.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 点击高亮
        if (flag == 0) {
            tv_reservation_one.setSelected(true);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 1) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(true);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 2) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(true);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 3) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(true);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 4) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(true);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 5) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(true);
            tv_reservation_seven.setSelected(false);
        } else if (flag == 6) {
            tv_reservation_one.setSelected(false);
            tv_reservation_two.setSelected(false);
            tv_reservation_three.setSelected(false);
            tv_reservation_four.setSelected(false);
            tv_reservation_five.setSelected(false);
            tv_reservation_six.setSelected(false);
            tv_reservation_seven.setSelected(true);
        }
        // Restarts the load chain on every resume, so the timetable is fetched again after
        // returning from another screen.
        getSevenDay();
    }

    private void initView() {
        // Fills each @ViewInject field from the content view; every field use below depends on
        // this running first.
        ViewUtils.inject(this);
        tv_title_name.setText("预约时间表");
        ll_back.setVisibility(View.GONE);
        // 初始化数据
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        // 下划线
        tv_reservation_order.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 表单适配器
        adapter = new ReservationGridViewAdapter(this, list_time);
        nsgv_reservation.setAdapter(adapter);
        // 启用监听
        tv_reservation_order.setOnClickListener(this);
        layout_reservation_one.setOnClickListener(this);
        layout_reservation_two.setOnClickListener(this);
        layout_reservation_three.setOnClickListener(this);
        layout_reservation_four.setOnClickListener(this);
        layout_reservation_five.setOnClickListener(this);
        layout_reservation_six.setOnClickListener(this);
        layout_reservation_seven.setOnClickListener(this);
    }

    /**
     * 添加服务类型项
     */
    private void addViewTop(List<ServiceTypeEntity> typeEntities) {
        // 判断是否有服务类型
        if (typeEntities == null || typeEntities.size() == 0) {
            // No services for the day: hide the strip and grid, show the vacation view, and close
            // the dialog here, since no slot request will follow to close it.
            hsv_resrvation.setVisibility(View.GONE);
            nsgv_reservation.setVisibility(View.GONE);
            tv_xiujia.setVisibility(View.VISIBLE);
            Utils.closeDialog(dialog);
            return;
        }
        // 默认进来是请求当天的
        if (Utils.isEmpty(work_date)) {
            // Falls back to the first of the seven days if no day was picked yet; this reads
            // lists, so it relies on the seven-day reply having filled it.
            work_date = lists.get(0).fullDate;
        }
        // Slots for the selected service are requested before the tabs are rebuilt; passing false
        // opens no dialog here, and a dialog still open from the chain is closed by the slot
        // reply.
        getReservationData(typeEntities.get(servicesTag).id, work_date, false);
        hsv_resrvation.setVisibility(View.VISIBLE);
        nsgv_reservation.setVisibility(View.VISIBLE);
        tv_xiujia.setVisibility(View.GONE);
        // Old tabs are removed so a rebuild after refreshLable or a new day does not append a
        // second set.
        ll_reservation.removeAllViews();
        views.clear();
        // Example: a 720 px header with two 60 px arrows leaves 600 px, so each tab is 200 px wide
        // and three fit on screen at once.
        iWidth = rl_reservation.getWidth() - iv_reservation_left.getWidth() - iv_reservation_right.getWidth();
        // 动态添加小头部布局，每屏显示三项
        RelativeLayout.LayoutParams linearLp = new RelativeLayout.LayoutParams(iWidth / 3,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Params for a one-pixel divider, aligned to the right edge of each tab with 25 px top and
        // bottom margins.
        RelativeLayout.LayoutParams linearLpRight = new RelativeLayout.LayoutParams(1,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < typeEntities.size(); i++) {
            final RelativeLayout relativeLayout = new RelativeLayout(this);
            // The tab's id is its index in typeEntities, which the click listener compares with
            // servicesTag.
            relativeLayout.setId(i);
            // linearLp is one object shared by every label, so all labels get the same size and
            // centering.
            linearLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            final TextView tvLable = new TextView(this);
            tvLable.setGravity(Gravity.CENTER);
            tvLable.setTextSize(15);
            tvLable.setText(typeEntities.get(i).name);
            tvLable.setLayoutParams(linearLp);
            relativeLayout.addView(tvLable);
            View view = new View(this);
            view.setBackgroundColor(0xff424242);
            linearLpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLpRight.setMargins(0, 25, 0, 25);
            view.setLayoutParams(linearLpRight);
            relativeLayout.addView(view);
            // The selected tab gets a dark background and white text; the others keep grey text on
            // the default background.
            if (i == servicesTag) {
                relativeLayout.setBackgroundColor(0xff222222);
                tvLable.setTextColor(Color.WHITE);
            } else {
                tvLable.setTextColor(0xff727171);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 刷新表单类型显示数据
                    if (servicesTag != relativeLayout.getId()) {
                        // Tapping the selected tab does nothing; any other tab becomes selected,
                        // which rebuilds the strip and sends a new slot request through
                        // refreshLable.
                        refreshLable(relativeLayout.getId());
                    }
                }
            });
            ll_reservation.addView(relativeLayout);
            views.add(relativeLayout);
            textViews.add(tvLable);
        }
    }

    /**
     * 刷新布局状态
     */
    public void refreshLable(int position) {
        // Storing the new index before rebuilding makes addViewTop highlight that tab and request
        // its slots; e.g. tapping the third tab sets 2 and sends serviceTypeEntities.get(2).id.
        servicesTag = position;
        addViewTop(serviceTypeEntities);
    }

    /**
     * 获取某天预约数据
     */
    private void getReservationData(String service_id, String work_date, boolean isShowing) {
        // Fresh timestamp per request; the same value goes into the timestamp field and into the
        // sign, so both must come from strTime.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // The signed JSON holds only the barber and service ids; the date travels as a separate
        // unsigned field.
        String sInput = "{\"barber_id\":\"" + MyApplication.id + "\",\"service_id\":\"" + service_id + "\"}";
        Log.d("ixsario", "预约表==》" + sInput + "\n时间==》" + work_date);
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("services_id", service_id);
        params.addBodyParameter("work_date", work_date);
        // The tag makes successCallback handle the reply in its RESERVATION_TABLE_DATA case.
        utilHelper.doCommandHttpJson(params, "/api.php/Index/myTime", RESERVATION_TABLE_DATA);
        // addViewTop always passes false, so slot requests never open a dialog of their own.
        if (isShowing) {
            Utils.showDialog(dialog);
        }
    }

    /**
     * 获取之后七天
     */
    private void getSevenDay() {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        // Routes the reply to URL_INDEX_GETSEVENDAY; the dialog opened here starts the chain, and
        // its later steps or a failure close it.
        utilHelper.doCommandHttpJson(params, "/api.php/Index/getsevenday", URL_INDEX_GETSEVENDAY);
        Utils.showDialog(dialog);
    }

    /**
     * 某天服务类型
     */
    private void getServices(String work_date, boolean isShowing) {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";
        Log.d("ixsario", "服务类型==》" + sInput + "\n时间===》" + work_date);
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        // As in the slot request, the date is sent unsigned beside the signed JSON.
        params.addBodyParameter("work_date", work_date);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/getservices", URL_INDEX_GETSERVICES);
        if (isShowing) {
            // Skips showing when the dialog is already open, so a day tap during a load does not
            // show it twice; setViewData passes false and keeps the dialog from getSevenDay.
            if (!dialog.isShowing()) {
                Utils.showDialog(dialog);
            }
        }
    }

    /**
     * 设置七天数据
     */
    private void setViewData(List<ReservationTableEntity> lists) {
        // Anything other than exactly seven days leaves the labels untouched and stops the chain
        // before the services request.
        if (lists == null || lists.size() != 7)
            return;
        // Entry i fills cell i: its w text on the upper label and its date on the lower one.
        tv_reservation_one.setText(lists.get(0).w);
        tv_reservation_date_one.setText(lists.get(0).date);
        tv_reservation_two.setText(lists.get(1).w);
        tv_reservation_date_two.setText(lists.get(1).date);
        tv_reservation_three.setText(lists.get(2).w);
        tv_reservation_date_three.setText(lists.get(2).date);
        tv_reservation_four.setText(lists.get(3).w);
        tv_reservation_date_four.setText(lists.get(3).date);
        tv_reservation_five.setText(lists.get(4).w);
        tv_reservation_date_five.setText(lists.get(4).date);
        tv_reservation_six.setText(lists.get(5).w);
        tv_reservation_date_six.setText(lists.get(5).date);
        tv_reservation_seven.setText(lists.get(6).w);
        tv_reservation_date_seven.setText(lists.get(6).date);
        // A day already picked is kept, so a reload from onResume fetches that day's services
        // instead of jumping back to the first day.
        if (Utils.isEmpty(work_date)) {
            work_date = lists.get(0).fullDate;
        }
        // Next step of the chain; false because the dialog from getSevenDay is still showing.
        getServices(work_date, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reservation_left:
                // Scrolls by one tab width; e.g. with iWidth 600 each step moves the strip 200 px.
                hsv_resrvation.smoothScrollBy(-iWidth / 3, 0);
                break;
            case R.id.iv_reservation_right:
                hsv_resrvation.smoothScrollBy(iWidth / 3, 0);
                break;
            case R.id.layout_reservation_one:// 第一天
                // Tapping the day that is already selected sends no request, nor does a tap before
                // the seven days have loaded.
                if (flag != 0 && lists.size() == 7) {
                    flag = 0;
                    tv_reservation_one.setSelected(true);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    // Service selection starts over at the first tab for a new day, and the strip
                    // scrolls back to show it.
                    servicesTag = 0;// 初始化
                    // work_date is updated before the request so the later addViewTop sends the
                    // slot request for this day.
                    work_date = lists.get(0).fullDate;
                    getServices(lists.get(0).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            // Days two to seven repeat the first-day steps, each with its own index 1 to 6 into
            // flag and lists.
            case R.id.layout_reservation_two:
                if (flag != 1 && lists.size() == 7) {
                    flag = 1;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(true);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(1).fullDate;
                    getServices(lists.get(1).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.layout_reservation_three:
                if (flag != 2 && lists.size() == 7) {
                    flag = 2;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(true);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(2).fullDate;
                    getServices(lists.get(2).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.layout_reservation_four:
                if (flag != 3 && lists.size() == 7) {
                    flag = 3;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(true);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(3).fullDate;
                    getServices(lists.get(3).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.layout_reservation_five:
                if (flag != 4 && lists.size() == 7) {
                    flag = 4;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(true);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(4).fullDate;
                    getServices(lists.get(4).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.layout_reservation_six:
                if (flag != 5 && lists.size() == 7) {
                    flag = 5;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(true);
                    tv_reservation_seven.setSelected(false);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(5).fullDate;
                    getServices(lists.get(5).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.layout_reservation_seven:
                if (flag != 6 && lists.size() == 7) {
                    flag = 6;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(true);
                    servicesTag = 0;// 初始化
                    work_date = lists.get(6).fullDate;
                    getServices(lists.get(6).fullDate, true);
                    hsv_resrvation.smoothScrollTo(0, 0);
                }
                break;
            case R.id.tv_reservation_order: //已预约列表
                // Opens the booked-appointments screen; coming back runs onResume, which reloads
                // this timetable.
                startActivity(new Intent(this, MyAppointmentActivity.class));
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        // Any JSON or bean parse failure lands in the catch below and skips the rest of the case.
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (tag) {
                case RESERVATION_TABLE_DATA:
                    // The slot reply is the last step of the chain, so the dialog is closed before
                    // anything else.
                    Utils.closeDialog(dialog);
                    // Cleared before the result is checked, so a failed reply shows an empty grid
                    // instead of the previous service's slots.
                    list_time.clear();
                    if (jsonObject.getBoolean("IsSucceed")) {
                        JSONObject data = jsonObject.getJSONObject("Data");
                        JSONArray array = data.getJSONArray("times");
                        for (int i = 0; i < array.length(); i++) {
                            list_time.add(UtilJSONHelper.getSingleBean(array.getString(i),
                                    ReservationTableTimeEntity.class));
                        }
                        // A new adapter over the same list replaces the grid's contents.
                        adapter = new ReservationGridViewAdapter(this, list_time);
                        nsgv_reservation.setAdapter(adapter);
                    } else {
                        Utils.showToast(this, jsonObject.getString("Err"));
                        adapter = new ReservationGridViewAdapter(this, list_time);
                        nsgv_reservation.setAdapter(adapter);
                    }
                    break;
                case URL_INDEX_GETSEVENDAY:
                    if (jsonObject.getBoolean("IsSucceed")) {
                        JSONArray arrayData = jsonObject.getJSONArray("Data");
                        // Cleared only on success, so a failed reply keeps the previous seven
                        // days.
                        lists.clear();
                        for (int i = 0; i < arrayData.length(); i++) {
                            lists.add(UtilJSONHelper.getSingleBean(arrayData.getString(i),
                                    ReservationTableEntity.class));
                        }
                        // The dialog stays open here because the chain continues to the services
                        // request.
                        setViewData(lists);
                    } else {
                        // A failed seven-day reply ends the chain, so the dialog is closed here.
                        Utils.closeDialog(dialog);
                        Utils.showToast(this, jsonObject.getString("Err"));
                    }
                    break;
                case URL_INDEX_GETSERVICES:
                    if (jsonObject.getBoolean("IsSucceed")) {
                        JSONArray arrayData = jsonObject.getJSONArray("Data");
                        serviceTypeEntities.clear();
                        for (int i = 0; i < arrayData.length(); i++) {
                            serviceTypeEntities.add(UtilJSONHelper.getSingleBean(
                                    arrayData.getString(i), ServiceTypeEntity.class));
                        }
                        // No close here: addViewTop either closes the dialog itself when there are
                        // no services or hands off to the slot request.
                        addViewTop(serviceTypeEntities);
                    } else {
                        Utils.closeDialog(dialog);
                        // An empty list makes addViewTop show the vacation view in place of the
                        // old tabs and grid.
                        serviceTypeEntities.clear();
                        addViewTop(serviceTypeEntities);
                        Utils.showToast(this, jsonObject.getString("Err"));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        // A failed request of any tag ends the chain, so the dialog is closed and a toast shown.
        Utils.closeDialog(dialog);
        Utils.showToast(this, "服务器连接失败，请稍后重试");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled, so one press counts once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10000 ms with exitTime 0 shows the hint and stores 10000; a
            // press at 11500 (gap 1500) exits, while one at 12500 (gap 2500) shows the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(ReservationTableActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.AppExit();
            }
            // Back is consumed in both branches, so it never just finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
