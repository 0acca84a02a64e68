/*
 * Shows a barber's finances per store: the available, store balance and frozen amounts, a paged
 * list of withdrawal records, and a withdrawal request. Startup fetches the store list (tag 0),
 * and its success fires the amount (tag 1) and record (tag 2) requests. Picking a store from the
 * popup repeats both requests for that store, and the pull view reloads or pages the records.
 * Every request is signed the same way and reports back through successCallback or errorCallback,
 * which switch on the tag. Withdrawing needs a WeChat open id; without one, a WeChat authorization
 * request is sent instead.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.PopAdapter;
import com.ixsario.jiandaoxia.adapter.RecordTiXianAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.RecordEntity;
import com.ixsario.jiandaoxia.entity.StoreEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.AlertDialog;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.NoScrollListView;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase;
import com.ixsario.jiandaoxia.widget.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements the helper callback so every response started by utilHelper comes back here, keyed by
 * the integer tag passed with the request.
 */
public class CaiWuManagementActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback{
    @ViewInject(R.id.allMoney)
    private TextView allMoney;//可提现
    @ViewInject(R.id.dpye)
    private TextView dpye;//店铺余额
    @ViewInject(R.id.djje)
    private TextView djje;//冻结金额
    @ViewInject(R.id.selectShopAction)
    TextView selectShopAction;//选择好的店铺
    @ViewInject(R.id.title)
    RelativeLayout title;
    @ViewInject(R.id.pullToRefreshScrollView)
    PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.recordList)
    NoScrollListView recordList;
    @ViewInject(R.id.tv_title_name)
    TextView tv_title_name;
    /**
     * Empty until the intent or the bind event supplies it; while it is empty, the withdraw button
     * sends WeChat authorization instead of opening the dialog.
     */
    private String app_openid;//判断是否绑定微信
    /**
     * Each request method reassigns this with fresh parameters before handing it to utilHelper.
     */
    private RequestParams params;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    /**
     * Set by the tag 1 response; ktxmoney is the amount both offered in the dialog and sent when
     * withdrawing.
     */
    private double allmoney,djmoney,ktxmoney;
    /**
     * Record page number: set to 1 by pull down and by store changes, raised by pull up, and
     * lowered again when a record page fails; the tag 2 handler clears the list only when it is 1.
     */
    private int p = 1;
    private PopAdapter popAdapter;
    private RecordTiXianAdapter adapter;
    /**
     * Id of the chosen store; the 全部 entry has an empty id, so choosing it keeps this empty and
     * the amount and record requests then carry no store_id.
     */
    private String store_id;
    private List<RecordEntity>allList=new ArrayList<RecordEntity>();
    private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener2;
    private PopupWindow window;
     /**
      * Store choices for the popup, rebuilt by each tag 0 response with the 全部 entry at index 0.
      */
     private List<StoreEntity>popAllList=new ArrayList<StoreEntity>();
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caiwu_managerment);
        inintView();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in inintView, so this object stops receiving events once
        // the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the open id delivered with this event tag and reopens the withdrawal check with the
     * current available amount.
     */
    @Subscriber(tag = "REFRESH_BINGD_WEIXIN")
    void  refreshOpenId(String openID) {
        app_openid=openID;
        showDalog(ktxmoney+"");
    }


    private void inintView() {
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        tv_title_name.setText("财务管理");
        app_openid=getIntent().getStringExtra("app_openid");
        utilHelper=new HttpUtilHelper(this,this);
        dialog=new LoadingDialog(this);
        adapter=new RecordTiXianAdapter(this,allList);
        recordList.setAdapter(adapter);
        onRefreshListener2=new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull down restarts at page 1, which makes the tag 2 handler replace the list
                // instead of appending to it.
                p = 1;
                getRecordList(store_id,true, p);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                p++;
                getRecordList(store_id,true, p);
            }
        };
        pullToRefreshScrollView.setOnRefreshListener(onRefreshListener2);
        // BOTH enables pull down and pull up, so both listener methods can fire.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        popAdapter=new PopAdapter(this,popAllList);
        // Only the store list is fetched here; the amounts and records are requested from its
        // success response.
        getAllShop();
    }

    /**
     * Dispatches by view id; the withdraw button opens the confirmation directly only when an open
     * id is already known.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.selectShopAction:
                inintViewPopupWindow(title);
                break;
            case R.id.tiXianAction:

                if (Utils.isEmpty(app_openid)) {
                    loginWeiXin();
                }else {
                    showDalog(ktxmoney+"");
                }

                break;
        }
    }
    /**
     * 授权登录
     */
    private void loginWeiXin() {
        // This only sends the authorization request; refreshOpenId is where an open id arriving
        // with the REFRESH_BINGD_WEIXIN event is stored.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        MyApplication.iwxapi.sendReq(req);
    }
    /**
     * Builds the store popup on first use and afterwards only toggles it: a tap while it is shown
     * dismisses it, otherwise it reappears at x 0 and y equal to 120 dp in pixels.
     */
    private void inintViewPopupWindow(View mGroup) {
        if (window == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View contentView = layoutInflater.inflate(R.layout.popuwindow, null, false);
            ListView shopList = (ListView)contentView.findViewById(R.id.pop);
            shopList.setAdapter(popAdapter);
            popAdapter.notifyDataSetChanged();
            // Width and height both come from the first value of Utils.getScreenHW; the true flag
            // makes the popup focusable, so outside taps can dismiss it.
            window = new PopupWindow(contentView, Utils.getScreenHW(CaiWuManagementActivity.this)[0], Utils.getScreenHW(CaiWuManagementActivity.this)[0], true);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(true);
            window.setTouchable(true);
            window.showAtLocation(mGroup, Gravity.NO_GRAVITY, 0, Utils.dip2px(this,120));

            shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    window.dismiss();
                    selectShopAction.setText(popAllList.get(position).name);
                    // Refetches only when no store is set or a different store is picked, so
                    // choosing the current store again just closes the popup. Records restart at
                    // page 1, and only the amount request shows the loading dialog.
                    if (Utils.isEmpty(store_id)||!store_id.equals(popAllList.get(position).id)) {
                        store_id=popAllList.get(position).id;
                        p=1;
                        getStoremoney(store_id,true);
                        getRecordList(store_id,false,p);
                    }

                }
            });
        } else if (window.isShowing()) {
            window.dismiss();
        } else {
            window.showAtLocation(mGroup, Gravity.NO_GRAVITY, 0, Utils.dip2px(this,120));
        }
    }

    /*
    * 申请提现
    * */
    private void showDalog(String strMoney) {

        // The checks run in order: no store, then an amount that is empty or not above zero. For
        // example, ktxmoney 0.0 becomes "0.0" and gets the no-money toast, while 12.5 opens the
        // dialog.
        if (Utils.isEmpty(store_id)) {
            Utils.showToast(CaiWuManagementActivity.this,"请选择店铺");
        }else if (Utils.isEmpty(strMoney)||Double.parseDouble(strMoney)<=0) {
            Utils.showToast(CaiWuManagementActivity.this,"亲，您没有可提现的金额哦！");
        }else {
            new AlertDialog(this)
                    .builder()
                    .setMsg("\n" + "此次申请提现金额：" + strMoney + "元，提现\n申请通过后，自动转到您的微信钱包哦\n")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the ktxmoney field as it is at click time rather than
                            // strMoney; when the dialog is opened from this activity, both come
                            // from that same field.
                            tiXianAction(store_id,ktxmoney+"");
                        }
                    }).show();
                }

                }

    /*
* 店铺
* */
    private void getAllShop() {
        // Each request here signs the same data JSON, which holds only MyApplication.id, together
        // with the current timestamp; store_id, p and money are sent as separate body parameters
        // and do not go into the sign.
        try {
            long strTime= DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params=new RequestParams("UTF-8");
            String sInput="{\"barber_id\":\""+
                    MyApplication.id+
                    "\"}";
            String sign= Utils.getFinalJsonData(sInput,strTime);
            params.addBodyParameter("timestamp",strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign",sign);
            utilHelper.doCommandHttpJson(params, "/Api/Barber/mystore", 0);
            // The dialog stays open after a successful response, because tag 0 does not close it;
            // the follow-up tag 1 and tag 2 responses do.
            Utils.showDialog(dialog);
        } catch (Exception e) {

        }
    }
/*
* 金额详情
* */
  private void getStoremoney(String store_id, boolean isShowDialog) {
        try {
            long strTime= DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params=new RequestParams("UTF-8");
            String sInput="{\"barber_id\":\""+
                    MyApplication.id+
                    "\"}";
            String sign= Utils.getFinalJsonData(sInput,strTime);
            params.addBodyParameter("timestamp",strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign",sign);
            // An empty store_id leaves the parameter out entirely, which is what the 全部 choice
            // sends.
            if (!Utils.isEmpty(store_id)) {
                params.addBodyParameter("store_id",store_id);
            }

            utilHelper.doCommandHttpJson(params, "/Api/Barber/storemoney", 1);
            if (isShowDialog) {
                Utils.showDialog(dialog);
            }
        } catch (Exception e) {

        }
    }

    /*
   * 提现记录
   * */
private void getRecordList(String store_id, boolean isShowDialog, int p) {
        try {
            long strTime= DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params=new RequestParams("UTF-8");
            String sInput="{\"barber_id\":\""+
                    MyApplication.id+
                    "\"}";
            String sign= Utils.getFinalJsonData(sInput,strTime);
            params.addBodyParameter("timestamp",strTime+"");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign",sign);
            // The page number is sent as text, e.g. "2" for the second page.
            params.addBodyParameter("p",p+"");
                    if (!Utils.isEmpty(store_id)) {
                        params.addBodyParameter("store_id",store_id);
                    }

            utilHelper.doCommandHttpJson(params, "/Api/Barber/txlist", 2);
            if (isShowDialog) {
                Utils.showDialog(dialog);
            }
        } catch (Exception e) {

        }
    }
    /*
 * 申请提现
 * */
    private void tiXianAction(String store_id, String money) {
        try {
            long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
            params = new RequestParams("UTF-8");
            String sInput = "{\"barber_id\":\"" +
                    MyApplication.id +
                    "\"}";
            String sign = Utils.getFinalJsonData(sInput, strTime);
            params.addBodyParameter("timestamp", strTime + "");
            params.addBodyParameter("data", sInput);
            params.addBodyParameter("sign", sign);
            // money is the string form of ktxmoney, e.g. "12.5"; store_id is always non-empty here
            // because showDalog rejects an empty store before this can be reached.
            params.addBodyParameter("money", money);
            params.addBodyParameter("store_id", store_id);

            utilHelper.doCommandHttpJson(params, "/Api/Barber/createtx", 3);
            Utils.showDialog(dialog);
        } catch (Exception e) {

        }
    }
    @Override
    public void successCallback(int tag, String result) {
        try {
            // Ends any pull refresh in progress on every response, even when it is not a record
            // response.
            pullToRefreshScrollView.onRefreshComplete();
            // Tag 0 skips closing the dialog here because on success it immediately starts the
            // amount and record requests.
            if (tag!=0) {
                Utils.closeDialog(dialog);
            }
            JSONObject jsonObject=new JSONObject(result);
            if (jsonObject.getBoolean("IsSucceed")) {
                switch (tag){
                   case 0:
                     JSONArray jsonArray=jsonObject.getJSONObject("Data").getJSONArray("store");
                     popAllList.clear();
                     // The 全部 entry with an empty id goes in before the server's stores, so a
                     // popup position indexes popAllList directly.
                     popAllList.add(new StoreEntity("","全部"));
                     for (int i = 0; i <jsonArray.length() ; i++) {
                        popAllList.add(UtilJSONHelper.getSingleBean(jsonArray.getString(i),StoreEntity.class));
                     }
                       // At startup no store is chosen yet and p is 1, so these two calls load the
                       // unfiltered amounts and the first record page without opening further
                       // dialogs.
                       getStoremoney(store_id,false);
                    getRecordList(store_id,false,p);
                    break;
                    case 1:
                     allmoney=jsonObject.getJSONObject("Data").getDouble("allmoney");
                     djmoney=jsonObject.getJSONObject("Data").getDouble("djmoney");
                     ktxmoney=jsonObject.getJSONObject("Data").getDouble("ktxmoney");
                    // Each amount is formatted by Utils.setTwocount; the balance and frozen
                    // amounts get a ¥ prefix, while the available amount does not.
                    allMoney.setText(Utils.setTwocount(ktxmoney));
                    dpye.setText("¥"+ Utils.setTwocount(allmoney));
                    djje.setText("¥"+Utils.setTwocount(djmoney));
                    break;
                    case 2:
                     // Page 1 replaces the records and later pages append to them; e.g. after
                     // pages 1 and 2 of 10 rows each, a pull down leaves only the 10 rows of the
                     // new first page.
                     if (p==1) {
                        allList.clear();
                     }
                    JSONArray array=jsonObject.getJSONObject("Data").getJSONArray("list");
                    for (int i = 0; i <array.length() ; i++) {
                        allList.add(UtilJSONHelper.getSingleBean(array.getString(i),RecordEntity.class));
                     }
                    adapter.notifyDataSetChanged();
                    break;
                    case 3:
                    Utils.showToast(CaiWuManagementActivity.this,"提现申请已提交");
                    // The activity closes once a withdrawal request is accepted, so the amounts
                    // are not refreshed here.
                    finish();
                    break;
                    default:
                        break;
                }
            }else {
                // A refused tag 0 starts no follow-up request, so its dialog is closed here.
                Utils.closeDialog(dialog);
                // Shows the server's Err text for any tag whose IsSucceed is false.
                Utils.showToast(CaiWuManagementActivity.this,jsonObject.getString("Err"));

            }

        } catch (Exception e) {
            // Any parse failure, including a missing field, only closes the dialog and shows no
            // message.
            Utils.closeDialog(dialog);
        }
    }

    @Override
    public void errorCallback(int tag) {
        try {
            pullToRefreshScrollView.onRefreshComplete();
            Utils.closeDialog(dialog);
            // A record page that did not load is asked again by the next pull up.
            if (tag == 2 && p > 1) {
                // Example: pull up from page 2 sets p to 3; if that request fails, p returns to 2,
                // so the next pull up asks for page 3 again.
                p--;
            }
            Utils.showToast(CaiWuManagementActivity.this,"服务请求失败，请稍后再试");

        } catch (Exception e) {

        }
    }
}
