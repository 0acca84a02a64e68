/*
 * Shows one barber's seven-day work schedule and lets the user switch time slots between accepting
 * and not accepting orders. At startup it requests the seven days (tag 0) and the store's barber
 * list (tag 3) through a single HttpUtilHelper, and every reply comes back to successCallback,
 * which dispatches on the tag. The seven-day reply fills the day strip and triggers the slot
 * request for work_date (tag 1), whose reply refills list_time behind the grid adapter. A slot tap
 * arrives through updateState, posts a change (tag 2) and, on success, reloads the slots.
 * barber_id and work_date are the shared state the slot requests read, and flag records which of
 * the seven days is selected.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.PopAdapter;
import com.ixsario.jiandaoxia.adapter.SchedulingAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.ReservationTableEntity;
import com.ixsario.jiandaoxia.entity.SchedulingBean;
import com.ixsario.jiandaoxia.entity.StoreEntity;
import com.ixsario.jiandaoxia.util.AppUtils;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.AlertChoiceDialog;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulingActivity extends Activity implements HttpUtilHelper
        .HttpUtilHelperCallback, View.OnClickListener,SchedulingAdapter.SchedulOnClickListener {
    @ViewInject(R.id.ll_back)
    private LinearLayout ll_back;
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
    @ViewInject(R.id.nsgv_reservation)
    private GridView nsgv_reservation; // 预约时间
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.title)
    RelativeLayout title;

    /**
     * Seven day entries from the tag 0 reply, in strip order; index n feeds the nth day view, and
     * onClick and setViewData act on it only when it holds exactly seven entries.
     */
    private List<ReservationTableEntity> lists = new ArrayList<ReservationTableEntity>();
    private PopAdapter popAdapter;
    /**
     * Time slots for the selected day, shared with the grid adapter; the tag 1 reply clears and
     * refills it in place, so the adapter keeps the same list object.
     */
    private List<SchedulingBean> list_time = new ArrayList<SchedulingBean>();
    /**
     * Each request method assigns a new RequestParams here, so building a later request never
     * changes the object already handed to the helper.
     */
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Index 0..6 of the selected day; it starts at 0 because setViewData selects the first day
     * when no work_date is set yet.
     */
    private int flag = 0;
    /**
     * barber_id and store_id come from the Intent; barber_id changes when another barber is picked
     * in the popup, and work_date holds the fullDate of the selected day.
     */
    private String barber_id,barberName,store_id,work_date;
    /**
     * Barber picker, built on the first title tap and reused afterwards.
     */
    private PopupWindow window;
    /**
     * Barber names and ids from the tag 3 reply, shared with popAdapter.
     */
    private List<StoreEntity> popAllList = new ArrayList<>();
    private SchedulingAdapter adapter;
    private int item;//点击的item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_scheduling);
        initView();
    }

    private void initView() {
        // Injection fills every @ViewInject field, so it has to run before any of them is touched
        // below.
        ViewUtils.inject(this);
        barber_id = getIntent().getStringExtra("barber_id");
        store_id = getIntent().getStringExtra("store_id");
        barberName = getIntent().getStringExtra("barberName");
        // The title starts with the name passed in and is replaced when another barber is picked
        // in the popup.
        tv_title_name.setText(barberName);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        // The activity is passed to the adapter twice and implements SchedulOnClickListener,
        // through which slot taps reach updateState; the screen width is index 0 of
        // AppUtils.getScreenHW.
        adapter = new SchedulingAdapter(this,this,list_time,AppUtils.getScreenHW(this)[0]);
        nsgv_reservation.setAdapter(adapter);
        layout_reservation_one.setOnClickListener(this);
        layout_reservation_two.setOnClickListener(this);
        layout_reservation_three.setOnClickListener(this);
        layout_reservation_four.setOnClickListener(this);
        layout_reservation_five.setOnClickListener(this);
        layout_reservation_six.setOnClickListener(this);
        layout_reservation_seven.setOnClickListener(this);
        // popAdapter holds popAllList, which stays empty until the tag 3 reply fills it.
        popAdapter = new PopAdapter(this,popAllList);


        // Both requests go out together; their replies may arrive in either order, and each tag is
        // handled on its own.
        getSevenDay();//预约列表
        getDataBarber(store_id);//师傅列表
    }

    @Override
    public void onClick(View v) {
        // The seven day cases differ only in the index n: each sets flag to n, selects only the
        // nth weekday label, copies lists.get(n).fullDate into work_date and requests that day's
        // slots. For example, tapping the fourth day while the first is selected sets flag to 3
        // and loads lists.get(3).
        switch (v.getId()) {
            case R.id.layout_reservation_one:
                // Tapping the day that is already selected sends no request. Every branch reads
                // lists.get(n), so a tap counts only once tag 0 has filled seven entries.
                if (flag!=0 && lists.size()==7) {
                    flag=0;
                    tv_reservation_one.setSelected(true);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(0).fullDate;
                    getData(lists.get(0).fullDate);
                }
                break;
            case R.id.layout_reservation_two:
                if (flag!=1 && lists.size()==7) {
                    flag=1;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(true);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(1).fullDate;
                    getData(lists.get(1).fullDate);
                }
                break;
            case R.id.layout_reservation_three:
                if (flag!=2 && lists.size()==7) {
                    flag=2;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(true);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(2).fullDate;
                    getData(lists.get(2).fullDate);
                }
                break;
            case R.id.layout_reservation_four:
                if (flag!=3 && lists.size()==7) {
                    flag = 3;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(true);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(3).fullDate;
                    getData(lists.get(3).fullDate);
                }
                break;
            case R.id.layout_reservation_five:
                if (flag!=4 && lists.size()==7) {
                    flag = 4;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(true);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(4).fullDate;
                    getData(lists.get(4).fullDate);
                }
                break;
            case R.id.layout_reservation_six:
                if (flag!=5 && lists.size()==7) {
                    flag=5;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(true);
                    tv_reservation_seven.setSelected(false);
                    work_date = lists.get(5).fullDate;
                    getData(lists.get(5).fullDate);
                }
                break;
            case R.id.layout_reservation_seven:
                if (flag!=6 && lists.size()==7) {
                    flag=6;
                    tv_reservation_one.setSelected(false);
                    tv_reservation_two.setSelected(false);
                    tv_reservation_three.setSelected(false);
                    tv_reservation_four.setSelected(false);
                    tv_reservation_five.setSelected(false);
                    tv_reservation_six.setSelected(false);
                    tv_reservation_seven.setSelected(true);
                    work_date = lists.get(6).fullDate;
                    getData(lists.get(6).fullDate);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            // A tap on the title area toggles the barber picker, anchored below the title bar.
            case R.id.llTitle:
                inintViewPopupWindow(title);
                break;
        }
    }

    /**
     * Slots with status 2 are ignored. Status 3 always posts type 2. Any other status posts type 1
     * at once when the TI_SHI preference is non-empty; otherwise a confirmation dialog comes
     * first, only its confirm button posts the request, and cancel does nothing. position is only
     * stored in item.
     */
    @Override
    public void updateState(int position,SchedulingBean bean) {
        item = position;
        if (bean.status != 2) {
            if (!Utils.isEmpty(Utils.getSharedPreferences(this,"TI_SHI"))) {// 已经提示后
                if (bean.status == 3) {
                    closeOrder(work_date,bean.time, 2);// 不可接单
                } else {
                    closeOrder(work_date,bean.time, 1);// 可接单
                }

            } else if (bean.status == 3) {
                closeOrder(work_date,bean.time, 2);// 不可接单
            } else {
                new AlertChoiceDialog(this).builder().setMsg("当前时间段为可接单状态，确认后\n将变为不可接单状态，是否确认？").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is built only for a status other than 2 or 3, so this
                        // normally posts type 1; closeOrder reads work_date at the moment of
                        // confirmation.
                        closeOrder(work_date,bean.time, bean.status == 3 ? 2 : 1);
                    }
                }).show();
            }
        }
    }

    /**
     * The first call builds the picker and shows it below view; each later call toggles it between
     * shown and dismissed.
     */
    private void inintViewPopupWindow(View view) {
        if (window == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow, null, false);
            ListView shopList = (ListView) contentView.findViewById(R.id.pop);
            shopList.setAdapter(popAdapter);
            // Refreshes the list in case the tag 3 reply filled popAllList before the list view
            // was attached.
            popAdapter.notifyDataSetChanged();

            // Width and height both take index 0 of Utils.getScreenHW, so the popup is a square as
            // wide as the screen; the final true makes it focusable.
            window = new PopupWindow(contentView, Utils.getScreenHW(this)[0], Utils.getScreenHW(
                    this)[0], true);
            // A fully transparent background together with setOutsideTouchable lets a tap outside
            // the popup dismiss it.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setOutsideTouchable(true);
            window.setTouchable(true);
            window.showAsDropDown(view, 0, 0);

            shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    window.dismiss();

                    // The title shows the chosen name even when the same barber is picked again.
                    tv_title_name.setText(popAllList.get(i).name);
                    // The reload is skipped only when the picked barber is the one shown.
                    if(Utils.isEmpty(barber_id) || !barber_id.equals(popAllList.get(i).id)){
                        barber_id = popAllList.get(i).id;
                        // Reloads the slots of the newly chosen barber for the day already
                        // selected; the day strip and flag stay as they are.
                        getData(work_date);
                    }
                }
            });
        } else {
            if (window.isShowing()) {
                window.dismiss();
            } else {
                window.showAsDropDown(view, 0, 0);
            }
        }
    }

    /**
     * Writes the weekday label w and the date into each of the seven day views, then loads slots.
     * Only when work_date is empty does it select the first day and take that day's fullDate, so a
     * repeated tag 0 reply keeps the current day; a list of any other size leaves the views
     * untouched and requests nothing.
     */
    private void setViewData(List<ReservationTableEntity> lists) {
        if (lists != null && lists.size() == 7) {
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
            if(Utils.isEmpty(work_date)){
                tv_reservation_one.setSelected(true);
                work_date = lists.get(0).fullDate;
            }
            getData(work_date);
        }

    }

    /**
     * 描述:七天的日期
     */
    private void getSevenDay() {
        // The current date string is turned back into a long by DateUtils; the same value is sent
        // as timestamp and used to compute the sign.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // This JSON is built by string concatenation, whereas the other requests build theirs with
        // JSONObject.
        String sInput = "{\"barber_id\":\""+barber_id+"\"}";
        // The sign is computed by Utils.getFinalJsonData from the exact data string and timestamp
        // that are sent with it.
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime+"");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        // Tag 0 routes the reply to the seven-day branch of successCallback.
        utilHelper.doCommandHttpJson(params,"/api.php/Index/getsevenday",0);
        // The loading dialog is closed at the start of successCallback for any tag, or by
        // errorCallback.
        Utils.showDialog(dialog);
    }

    /**
     * 描述:获取时间段数据
     *
     * @param work_date
     */
    private void getData(String work_date) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params = new RequestParams("UTF-8");
            // barber_id is read from the field, not from a parameter, so a pick in the popup
            // changes whose slots are loaded.
            JSONObject object = new JSONObject();
            object.put("barber_id", barber_id);
            object.put("store_id", store_id);
            object.put("workdate",work_date);
            String sInput = object.toString();
            String sign = Utils.getFinalJsonData(sInput, strTime);
            params.addBodyParameter("timestamp", strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // The tag 1 reply replaces list_time; no loading dialog is shown for this request.
            utilHelper.doCommandHttpJson(params,"/Api/Barber/barberschedule",1);
        }catch (Exception e){

        }
    }

    /**
     * 描述:接单与不接单
     *
     * 参数:type：1.接单  2.不接单
     */
    private void closeOrder(String work_date,String closetime,int type){
        // closetime is the tapped slot's time string, and work_date is the day that was selected
        // when the request is built.
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("barber_id", Utils.getSharedPreferences(this,"JDX_USER_ID"));//操作者ID
            object.put("close_id", barber_id);//被操作者ID
            object.put("store_id", store_id);
            object.put("workdate",work_date);
            object.put("closetime",closetime);
            object.put("type",type);//1可接单  2不可接单
            String sInput = object.toString();
            String sign = Utils.getFinalJsonData(sInput, strTime);
            params.addBodyParameter("timestamp", strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // On success the tag 2 branch toasts the server message and reloads the same day's
            // slots.
            utilHelper.doCommandHttpJson(params,"/Api/Barber/addcloseorder",2);
        }catch (Exception e){

        }
    }

    /**
     * 描述:获取师傅列表
     *
     * @param store_id
     */
    private void getDataBarber(String store_id) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params = new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            // The requester is identified by the JDX_USER_ID preference rather than by the barber
            // shown.
            object.put("barber_id", Utils.getSharedPreferences(this, "JDX_USER_ID"));
            object.put("store_id", store_id);
            String sInput = object.toString();
            String sign = Utils.getFinalJsonData(sInput, strTime);
            params.addBodyParameter("timestamp", strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            utilHelper.doCommandHttpJson(params,"/Api/Barber/barberlist",3);
            Utils.showDialog(dialog);
        }catch (Exception e){
            Utils.closeDialog(dialog);
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        try {
            // Closing here means whichever reply arrives first ends the loading dialog, even while
            // the other startup request is still pending.
            Utils.closeDialog(dialog);
            JSONObject jsonObject = new JSONObject(result);
            switch (tag){
                case 0:
                    // getBoolean throws when IsSucceed is missing or cannot be read as a boolean;
                    // that lands in the catch below, which only prints the stack trace.
                    if (jsonObject.getBoolean("IsSucceed")) {
                        JSONArray arrayData = jsonObject.getJSONArray("Data");
                        lists.clear();
                        for (int i = 0; i < arrayData.length(); i++) {
                            // Each array element is read as a string and mapped by
                            // UtilJSONHelper.getSingleBean; lists was cleared first, so a repeated
                            // reply replaces the entries rather than appending to them.
                            ReservationTableEntity entity = UtilJSONHelper.getSingleBean(arrayData.getString(i),
                                    ReservationTableEntity.class);
                            lists.add(entity);
                        }
                        // setViewData goes on to request slots, so a tag 0 reply chains into a tag
                        // 1 request.
                        setViewData(lists);
                    } else {
                        Utils.closeDialog(dialog);
                        Utils.showToast(SchedulingActivity.this,jsonObject.getString("Err"));
                    }

                    break;
                case 1://时间
                    if (jsonObject.getBoolean("IsSucceed")) {
                        JSONArray arrayData = jsonObject.getJSONArray("Data");
                        // Cleared and refilled in place rather than replaced, because the grid
                        // adapter holds this same list.
                        list_time.clear();
                        for (int i = 0; i < arrayData.length(); i++) {
                            SchedulingBean entity = UtilJSONHelper.getSingleBean(arrayData.getString(i),
                                    SchedulingBean.class);
                            list_time.add(entity);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.closeDialog(dialog);
                        Utils.showToast(SchedulingActivity.this,jsonObject.getString("Err"));
                    }
                    break;
                case 2:
                    if (jsonObject.getBoolean("IsSucceed")) {
                        Utils.closeDialog(dialog);
                        Utils.showToast(SchedulingActivity.this,jsonObject.getString("Msg"));
                        // Reloads the same day so the grid shows the changed slot state.
                        getData(work_date);
                    } else {
                        Utils.closeDialog(dialog);
                        Utils.showToast(SchedulingActivity.this,jsonObject.getString("Err"));
                    }
                    break;
                case 3:
                    popAllList.clear();
                    // Data is fetched as a string and parsed as a JSONArray; each element supplies
                    // the name and the barber_id that becomes the entity's id, which the popup
                    // compares with the barber_id field.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));
                    for (int i = 0;i<jsonArray.length();i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        StoreEntity entity = new StoreEntity();
                        entity.name = item.getString("name");
                        entity.id = item.getString("barber_id");
                        popAllList.add(entity);
                    }
                    popAdapter.notifyDataSetChanged();
                    break;

            }
        }catch (Exception e){
            // A parse error in any branch ends here, after the dialog has already been closed at
            // the top.
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        // A failed request of any tag closes the dialog and shows the same connection-failure
        // toast.
        Utils.closeDialog(dialog);
        Utils.showToast(SchedulingActivity.this, "服务器连接失败，请稍后重试");
    }

}
