/*
 * Shows the barber's pending orders as swipeable pages and drives each order through start,
 * customer tagging and finish. onResume fetches the order list, and successCallback picks a branch
 * by the request tag that each request method passes to HttpUtilHelper. It rebuilds orderEntities,
 * copies it into MyApplication.orderEntities and inflates one page per order into views. The main
 * button, on an order whose service_lock is "0", sends startService and then reloads the list
 * while keeping the page. On a "1" order it opens the label dialog, whose commit sends the tags,
 * then endService, then a full reload. currentItem indexes views and orderEntities in parallel,
 * and position carries the tapped index across the asynchronous start-and-reload chain.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.MyPagerAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.LableEntity;
import com.ixsario.jiandaoxia.entity.OrderEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.AlertDialogLable;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback, AlertDialogLable.CommintClickListener {

    /**
     * Injected fields stay null until ViewUtils.inject runs in initView, so nothing may touch them
     * before onCreate has called initView.
     */
    @ViewInject(R.id.viewpager)
    private ViewPager list_pager;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.img_turn_left)
    private ImageView img_turn_left;
    @ViewInject(R.id.img_turn_right)
    private ImageView img_turn_right;
    @ViewInject(R.id.img_msg)
    private ImageView img_msg;
    @ViewInject(R.id.tv_master_name)
    private TextView tv_master_name;
    @ViewInject(R.id.tv_start_order)
    private Button tv_start_order;
    @ViewInject(R.id.rl_order_bottom)
    private RelativeLayout rl_order_bottom;
    @ViewInject(R.id.iv_head)
    private RoundImageView iv_head;
    @ViewInject(R.id.ll_order_phone)
    private LinearLayout ll_order_phone;

    /**
     * Index of the page on screen, used for both views and orderEntities because both lists are
     * built in the same order; a full reload resets it to 0, and onPageSelected and the arrow taps
     * change it.
     */
    private int currentItem;
    private HttpUtilHelper utilHelper;
    /**
     * Each request method replaces this with a fresh RequestParams before sending.
     */
    private RequestParams params;
    /**
     * Holds one inflated item_pager view per order, in orderEntities order; it is cleared and
     * refilled on every successful load.
     */
    private List<View> views = new ArrayList<View>();
    private LoadingDialog dialog;
    /**
     * Created only by a full load that returns at least one order; the start-service reload reuses
     * it through notifyDataSetChanged.
     */
    private MyPagerAdapter adpter;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always land in the toast branch.
     */
    private long exitTime = 0;
    private OrderEntity order;
    private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
    /**
     * Once the start button sets this to true it is not reset here, so every later masterOrder
     * call, including the one in onResume, skips opening the loading dialog.
     */
    private boolean isReload = false;
    /**
     * The server's unread-notice count as text; "0" picks the plain message icon and any other
     * value picks the unread icon.
     */
    private String notice_unread;
    private AlertDialogLable alertDialogLable;
    /**
     * One entry per string in R.array.lable; the same list is handed to AlertDialogLable, and
     * getTag reads each entry's isSelect after the dialog is confirmed.
     */
    private List<LableEntity> lableEntities = new ArrayList<LableEntity>();
    /**
     * Page index saved when the start button is tapped, so the URL_MASTER_ORDER_START reload can
     * return to that page.
     */
    private int position;
    /**
     * Comma-separated names of the selected labels, built by getTag in commint.
     */
    private String tags = "";

    /**
     * Request tags handed to doCommandHttpJson and returned to successCallback and errorCallback
     * to choose the response branch; each value must stay distinct.
     */
    private static final int URL_MASTER_ORDER = 0;
    // 开始服务
    private static final int URL_MASTER_ORDER_START = 1;
    private static final int URL_MASTER_START_SERVICE = 3;
    private static final int URL_MASTER_END_SERVICE = 4;
    // 选择标签
    private static final int URL_MASTER_END_TAGS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Registers this activity with MyApplication so that MyApplication.AppExit, called from
        // the back-key handler, is given it.
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        // This activity serves as both context and callback, so every response arrives in
        // successCallback or errorCallback along with the tag its request used.
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        inintLableDialog();
    }

    /**
     * Builds the label list from resources with every entry unselected and creates the dialog
     * once; showLableDialog reuses it for each order.
     */
    private void inintLableDialog() {
        String[] lable = getResources().getStringArray(R.array.lable);
        for (int i = 0; i < lable.length; i++) {
            lableEntities.add(new LableEntity(lable[i], false, 0));
        }
        alertDialogLable = new AlertDialogLable(this, lableEntities, this);
        // setCancelable(false) is applied through the builder before the dialog is first shown.
        alertDialogLable.builder().setCancelable(false);
    }

    /**
     * Clears every selection first, so a label picked for a previous order is not carried into the
     * next one; the dialog shares this list and sees the reset.
     */
    private void showLableDialog() {
        for (int i = 0; i < lableEntities.size(); i++) {
            lableEntities.get(i).isSelect = false;
        }
        if (alertDialogLable != null) {
            alertDialogLable.show();
        }
    }

    /**
     * Every return to this screen reloads with URL_MASTER_ORDER, which rebuilds the pages and
     * jumps back to the first order, for example after coming back from MemberActivity or
     * NoticeListActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        img_turn_left.setVisibility(View.VISIBLE);
        img_turn_right.setVisibility(View.VISIBLE);
        masterOrder(MyApplication.id, URL_MASTER_ORDER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_turn_left:
                // At an edge the arrow shows a toast and disables itself, and a tap on the
                // opposite arrow enables it again. With 3 pages and currentItem 2, a right tap
                // toasts and disables right; a left tap then moves to page 1 and re-enables right.
                if (views.size() > 0) {
                    img_turn_right.setClickable(true);
                    if (currentItem > 0) {
                        currentItem--;
                        list_pager.setCurrentItem(currentItem);
                    } else {
                        if (currentItem == 0) {
                            Utils.showToast(this, "当前是第一页");
                            img_turn_left.setClickable(false);
                        }
                    }
                } else {
                    img_turn_left.setClickable(false);
                }
                break;
            case R.id.img_turn_right:
                if (views.size() > 0) {
                    img_turn_left.setClickable(true);
                    if (currentItem < views.size() - 1) {
                        currentItem++;
                        list_pager.setCurrentItem(currentItem);
                    } else {
                        if (currentItem == views.size() - 1) {
                            Utils.showToast(this, "当前是最后一页");
                            img_turn_right.setClickable(false);
                        }
                    }
                } else {
                    Utils.showToast(this, "没有获取到相关数据");
                    img_turn_right.setClickable(false);
                }
                break;
            // Opens the member screen for the customer of the order on the current page; nothing
            // happens while the list is empty.
            case R.id.iv_head:
                // 个人信息
                if (orderEntities != null && orderEntities.size() > 0) {
                    startActivity(new Intent(this, MemberActivity.class)
                            .putExtra("member_id", orderEntities.get(currentItem).member_id));
                }
                break;
            case R.id.ll_order_mesg:
                // 消息
                startActivity(new Intent(this, NoticeListActivity.class));
                break;
            // Dials the current order's tel only when it is non-empty.
            case R.id.ll_order_phone:
                if (!Utils.isEmpty(orderEntities.get(currentItem).tel)) {
                    Utils.callPhone(this, orderEntities.get(currentItem).tel);
                }

                break;
            // Records the page first, because the start-service reload returns to position rather
            // than to page 0.
            case R.id.tv_start_order:
                // 开始/完成 订单
                position = currentItem;
                if (orderEntities.size() > 0) {
                    // With isReload set, masterOrder will not open a second loading dialog while
                    // the one from startService is still showing.
                    isReload = true;
                    // service_lock "0" means the service has not started, so a start request is
                    // sent; "1" opens the label dialog, whose commit leads to endService. Any
                    // other value does nothing.
                    if (orderEntities.get(currentItem).service_lock.equals("0")) {
                        // 开始订单
                        startService(MyApplication.id, orderEntities.get(currentItem).order_id);
                    } else if (orderEntities.get(currentItem).service_lock.equals("1")) {
                        showLableDialog();
                    }
                } else {
                    Utils.showToast(this, "没有订单");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
        switch (tag) {
            case URL_MASTER_ORDER:
                Utils.closeDialog(dialog);
                try {
                    JSONObject object = new JSONObject(result);
                    // Responses carry IsSucceed, a Data field holding JSON as a string that is
                    // parsed a second time, and an Err message on failure.
                    if (object.getBoolean("IsSucceed")) {
                        JSONObject dataObject = new JSONObject(object.getString("Data"));
                        notice_unread = dataObject.getString("notice_unread");
                        if (!notice_unread.equals("0")) {
                            img_msg.setImageResource(R.drawable.img_msg_not_read);
                        } else {
                            img_msg.setImageResource(R.drawable.img_msg);
                        }
                        JSONArray orderArray = new JSONArray(dataObject.getString("unservice_orders"));
                        // With no orders, views, orderEntities and MyApplication.orderEntities
                        // are cleared. The adapter is notified so the pager drops the old pages.
                        if (orderArray.length() == 0) {
                            views.clear();
                            orderEntities.clear();
                            MyApplication.orderEntities.clear();
                            tv_master_name.setText("");
                            ll_order_phone.setVisibility(View.INVISIBLE);
                            rl_order_bottom.setVisibility(View.INVISIBLE);
                            list_pager.setVisibility(View.INVISIBLE);
                            iv_head.setImageResource(R.drawable.img_head_default);
                            Utils.showToast(OrderActivity.this, "您还没有新订单");
                            if (adpter != null) {
                                adpter.notifyDataSetChanged();
                            }
                            return;
                        }
                        // Restores the views that the empty-list branch hid on an earlier load.
                        ll_order_phone.setVisibility(View.VISIBLE);
                        list_pager.setVisibility(View.VISIBLE);
                        rl_order_bottom.setVisibility(View.VISIBLE);
                        orderEntities.clear();
                        for (int i = 0; i < orderArray.length(); i++) {
                            order = UtilJSONHelper.getSingleBean(orderArray.getString(i), OrderEntity.class);
                            orderEntities.add(order);
                        }
                        // The application-wide copy is replaced with the same orders so that other
                        // screens see the current list.
                        MyApplication.orderEntities.clear();
                        MyApplication.orderEntities.addAll(orderEntities);
                        // The header shows order 0 because the pager is reset to the first page
                        // below.
                        tv_master_name.setText(orderEntities.get(0).nickname);
                        MyApplication.loader.displayImage(orderEntities.get(0).userheadimgurl, iv_head, MyApplication.inintOptions(R.drawable.img_head_default));
                        views.clear();
                        View view;
                        RelativeLayout rl_kssj;
                        TextView tv_yyzt;
                        TextView tv_xdsj;
                        TextView tv_yyxm;
                        TextView tv_yysj;
                        TextView tv_sfje;
                        TextView tv_kssj;
                        for (int i = 0; i < orderEntities.size(); i++) {
                            view = LayoutInflater.from(this).inflate(R.layout.item_pager, null);
                            rl_kssj = (RelativeLayout) view.findViewById(R.id.rl_kssj);
                            tv_yyzt = (TextView) view.findViewById(R.id.tv_yyzt);
                            tv_xdsj = (TextView) view.findViewById(R.id.tv_xdsj);
                            tv_yyxm = (TextView) view.findViewById(R.id.tv_yyxm);
                            tv_yysj = (TextView) view.findViewById(R.id.tv_yysj);
                            tv_sfje = (TextView) view.findViewById(R.id.tv_sfje);
                            tv_kssj = (TextView) view.findViewById(R.id.tv_kssj);
                            tv_yyzt.setText(orderEntities.get(i).status);
                            tv_xdsj.setText(orderEntities.get(i).create_time);
                            tv_yyxm.setText(orderEntities.get(i).service_name);
                            tv_yysj.setText(orderEntities.get(i).service_time);
                            tv_sfje.setText(orderEntities.get(i).totalpay + "元");
                            // The button label and the default start-time row follow order 0, the
                            // page shown after the reload; the next block then sets each page's
                            // row from its own order. If order 0 is "1" and order 1 is "0", page
                            // 1's row is first made VISIBLE and then GONE.
                            if (orderEntities.get(0).service_lock.equals("1")) {
                                rl_kssj.setVisibility(View.VISIBLE);
                                tv_start_order.setText("完成服务");
                                if (!Utils.isEmpty(orderEntities.get(i).service_start_time)) {
                                    tv_kssj.setText(orderEntities.get(i).service_start_time);
                                }
                            } else if (orderEntities.get(0).service_lock.equals("0")) {
                                rl_kssj.setVisibility(View.GONE);
                                tv_start_order.setText("开始");
                            }

                            if (orderEntities.get(i).service_lock.equals("1")) {
                                rl_kssj.setVisibility(View.VISIBLE);
                                if (!Utils.isEmpty(orderEntities.get(i).service_start_time)) {
                                    tv_kssj.setText(orderEntities.get(i).service_start_time);
                                }
                            } else if (orderEntities.get(i).service_lock.equals("0")) {
                                rl_kssj.setVisibility(View.GONE);
                            }
                            views.add(view);
                        }
                        // A new adapter and listener are installed and the page is reset to 0,
                        // which discards whatever page the user was on.
                        currentItem = 0;
                        adpter = new MyPagerAdapter(views);
                        list_pager.setAdapter(adpter);
                        list_pager.setOnPageChangeListener(new GuidePageChangeListener());
                        list_pager.setCurrentItem(currentItem);
                        // With one order both arrows are hidden; with more, currentItem is 0 here,
                        // so only the right arrow shows.
                        if (MyApplication.orderEntities.size() == 1) {
                            img_turn_left.setVisibility(View.INVISIBLE);
                            img_turn_right.setVisibility(View.INVISIBLE);
                        } else if (MyApplication.orderEntities.size() > 1) {
                            if (currentItem == 0) {
                                img_turn_left.setVisibility(View.INVISIBLE);
                                img_turn_right.setVisibility(View.VISIBLE);
                            } else if (currentItem == MyApplication.orderEntities.size() - 1) {
                                img_turn_right.setVisibility(View.INVISIBLE);
                                img_turn_left.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Utils.showToast(this, object.getString("Err"));
                    }
                } catch (Exception e) {
                }
                // A JSON parse error lands in the empty catch above, leaving the pages as they
                // were, with the loading dialog already closed.
                break;
            // Same parsing and page building as the full load, but it keeps the page at position,
            // reuses the existing adapter and leaves the notice icon unchanged.
            case URL_MASTER_ORDER_START:
                Utils.closeDialog(dialog);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("IsSucceed")) {
                        JSONObject dataObject = new JSONObject(object.getString("Data"));
                        JSONArray orderArray = new JSONArray(dataObject.getString("unservice_orders"));
                        orderEntities.clear();
                        for (int i = 0; i < orderArray.length(); i++) {
                            order = UtilJSONHelper.getSingleBean(orderArray.getString(i), OrderEntity.class);
                            orderEntities.add(order);
                        }
                        MyApplication.orderEntities.clear();
                        MyApplication.orderEntities.addAll(orderEntities);
                        // position comes from the tapped page. If the refreshed list is now
                        // shorter, its last order is shown.
                        if (position >= orderEntities.size()) {
                            // For example, a tap on page 3 followed by a reload of 3 orders gives
                            // position 2.
                            position = orderEntities.size() - 1;
                        }
                        tv_master_name.setText(orderEntities.get(position).nickname);
                        MyApplication.loader.displayImage(orderEntities.get(position).userheadimgurl, iv_head, MyApplication.inintOptions(R.drawable.img_head_default));
                        views.clear();
                        View view;
                        RelativeLayout rl_kssj;
                        TextView tv_yyzt;
                        TextView tv_xdsj;
                        TextView tv_yyxm;
                        TextView tv_yysj;
                        TextView tv_sfje;
                        TextView tv_kssj;
                        for (int i = 0; i < orderEntities.size(); i++) {
                            view = LayoutInflater.from(this).inflate(R.layout.item_pager, null);
                            rl_kssj = (RelativeLayout) view.findViewById(R.id.rl_kssj);
                            tv_yyzt = (TextView) view.findViewById(R.id.tv_yyzt);
                            tv_xdsj = (TextView) view.findViewById(R.id.tv_xdsj);
                            tv_yyxm = (TextView) view.findViewById(R.id.tv_yyxm);
                            tv_yysj = (TextView) view.findViewById(R.id.tv_yysj);
                            tv_sfje = (TextView) view.findViewById(R.id.tv_sfje);
                            tv_kssj = (TextView) view.findViewById(R.id.tv_kssj);
                            tv_yyzt.setText(orderEntities.get(i).status);
                            tv_xdsj.setText(orderEntities.get(i).create_time);
                            tv_yyxm.setText(orderEntities.get(i).service_name);
                            tv_yysj.setText(orderEntities.get(i).service_time);
                            tv_sfje.setText(orderEntities.get(i).totalpay + "元");
                            // The button label follows the order at position, the page that is
                            // restored below.
                            if (orderEntities.get(position).service_lock.equals("1")) {
                                rl_kssj.setVisibility(View.VISIBLE);
                                tv_start_order.setText("完成服务");
                                if (!Utils.isEmpty(orderEntities.get(i).service_start_time)) {
                                    tv_kssj.setText(orderEntities.get(i).service_start_time);
                                }
                            } else if (orderEntities.get(position).service_lock.equals("0")) {
                                rl_kssj.setVisibility(View.GONE);
                                tv_start_order.setText("开始");
                            }

                            if (orderEntities.get(i).service_lock.equals("1")) {
                                rl_kssj.setVisibility(View.VISIBLE);
                                if (!Utils.isEmpty(orderEntities.get(i).service_start_time)) {
                                    tv_kssj.setText(orderEntities.get(i).service_start_time);
                                }
                            } else if (orderEntities.get(i).service_lock.equals("0")) {
                                rl_kssj.setVisibility(View.GONE);
                            }
                            views.add(view);
                        }
                        // The adapter always exists here: the start button acts only when orders
                        // are loaded, and that requires an earlier full load with orders, which
                        // created the adapter.
                        adpter.notifyDataSetChanged();
                        list_pager.setCurrentItem(position);
                    } else {
                        Utils.showToast(this, object.getString("Err"));
                    }
                } catch (Exception e) {
                }
                break;
            // On success the loading dialog from startService stays open through the reload, which
            // closes it; on failure or a parse error it is closed here.
            case URL_MASTER_START_SERVICE:
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("IsSucceed")) {
                        // 开始订单成功后再刷新界面
                        masterOrder(MyApplication.id, URL_MASTER_ORDER_START);
                    } else {
                        Utils.showToast(this, object.getString("Err"));
                        Utils.closeDialog(dialog);
                    }
                } catch (Exception e) {
                    Utils.closeDialog(dialog);
                }
                break;
            case URL_MASTER_END_SERVICE:
                try {
                    JSONObject object = new JSONObject(result);
                    // After the service ends, a full reload rebuilds the pages and goes back to
                    // page 0; the dialog that endService opened is closed by that reload's branch.
                    if (object.getBoolean("IsSucceed")) {
                        masterOrder(MyApplication.id, URL_MASTER_ORDER);
                        Utils.showToast(this, "订单已完成");
                    } else {
                        Utils.showToast(this, "操作失败,请稍后重试");
                        Utils.closeDialog(dialog);
                    }
                } catch (Exception e) {
                    Utils.closeDialog(dialog);
                }
                break;
            // Once the tags are accepted, the order on the current page is ended; endService opens
            // the loading dialog again.
            case URL_MASTER_END_TAGS:
                try {
                    Utils.closeDialog(dialog);
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("IsSucceed")) {
                        endService(MyApplication.id, orderEntities.get(currentItem).order_id);
                    } else {
                        Utils.showToast(this, "操作失败");
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Every failed request ends here whatever its tag, so a failure midway through start, tag or
     * end stops the chain without changing the local lists.
     */
    @Override
    public void errorCallback(int tag) {
        Utils.closeDialog(dialog);
        Utils.showToast(this, "服务器连接失败，请稍后重试");
    }

    /**
     * Fetches the barber's unserviced orders and unread-notice count; the caller's tag chooses
     * whether success rebuilds everything or keeps the saved page.
     */
    private void masterOrder(String barber_id, int tag) {
        // Every request is signed the same way: the data JSON text and this timestamp go into
        // Utils.getFinalJsonData, and timestamp, data and sign are sent as body parameters.
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        // The id is written into the JSON text exactly as given, and this same text is what gets
        // signed.
        String sInput = "{\"barber_id\":\"" + barber_id + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/myServices", tag);
        // The loading dialog is opened only before the start button has ever been used; see
        // isReload.
        if (!isReload) {
            Utils.showDialog(dialog);
        }
    }

    /**
     * Asks the server to start the given order; on success the URL_MASTER_START_SERVICE branch
     * reloads the list while keeping the page.
     */
    private void startService(String barber_id, String order_id) {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + barber_id + "\",\"order_id\":\"" + order_id + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/startService", URL_MASTER_START_SERVICE);
        Utils.showDialog(dialog);
    }

    /**
     * Asks the server to finish the given order; it is called only after the label request
     * succeeds.
     */
    private void endService(String barber_id, String order_id) {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + barber_id + "\",\"order_id\":\"" + order_id + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/endService", URL_MASTER_END_SERVICE);
        Utils.showDialog(dialog);
    }

    /**
     * Only barber_id and tags go into the signed data; member_id and a second copy of tags travel
     * as plain body parameters outside the signature.
     */
    private void commintSetTag(String barber_id, String member_id, String tags) {
        long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params = new RequestParams("UTF-8");
        String sInput = "{\"barber_id\":\"" + barber_id + "\",\"tags\":\"" + tags + "\"}";
        String sign = Utils.getFinalJsonData(sInput, strTime);
        params.addBodyParameter("timestamp", strTime + "");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("member_id", member_id);
        params.addBodyParameter("tags", tags);
        utilHelper.doCommandHttpJson(params, "/api.php/Index/assesstags", URL_MASTER_END_TAGS);
        Utils.showDialog(dialog);
    }

    /**
     * Keeps currentItem, the arrows, the button label and the header in step with the page shown,
     * whether it was reached by a swipe or by setCurrentItem.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // With 3 orders, page 0 hides left, page 2 hides right and page 1 shows both arrows.
            if (currentItem == 0) {
                img_turn_left.setVisibility(View.INVISIBLE);
                img_turn_right.setVisibility(View.VISIBLE);
            } else if (currentItem == orderEntities.size() - 1) {
                img_turn_right.setVisibility(View.INVISIBLE);
                img_turn_left.setVisibility(View.VISIBLE);
            } else {
                img_turn_right.setVisibility(View.VISIBLE);
                img_turn_left.setVisibility(View.VISIBLE);
            }
            // The button reads service_lock of the page now shown, so each order offers either
            // start or finish.
            if (orderEntities.get(currentItem).service_lock.equals("1")) {
                tv_start_order.setText("完成服务");
            } else if (orderEntities.get(currentItem).service_lock.equals("0")) {
                tv_start_order.setText("开始");
            }
            tv_master_name.setText(orderEntities.get(currentItem).nickname.toString());
            MyApplication.loader.displayImage(orderEntities.get(currentItem).userheadimgurl, iv_head, MyApplication.inintOptions(R.drawable.img_head_default));
        }
    }

    /**
     * Two back presses less than 2000 ms apart exit through MyApplication.AppExit: a press at t
     * and one at t+1500 exits, while one at t+2500 only shows the toast again and resets the
     * timer. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.AppExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the label dialog is confirmed; the selection is sent for the customer of the
     * order on the current page.
     */
    @Override
    public void commint() {
        tags = getTag(lableEntities);
        // An empty result means no label was selected, and the dialog stays open until one is.
        if (Utils.isEmpty(tags) || tags.equals(",")) {
            Utils.showToast(OrderActivity.this, "请选择标签");
        } else {
            alertDialogLable.dismiss();
            // The barber id for this request is read from the JDX_USER_ID shared preference, while
            // the other requests use MyApplication.id.
            commintSetTag(Utils.getSharedPreferences(this, "JDX_USER_ID"), orderEntities.get(currentItem).member_id, tags);
        }
    }

    /**
     * A tap on a single label in the dialog is only logged.
     */
    @Override
    public void commintItemClickListener(int position) {
        Log.d("ixsario", position + "");
    }

    /**
     * Joins the names of the selected labels with commas in list order; with labels A, B and C and
     * only A and C selected it returns "A,C", and with none selected it returns "".
     */
    private String getTag(List<LableEntity> lableEntities) {
        String strLable = "";
        if (lableEntities == null || lableEntities.size() == 0) {
            strLable = "";
        } else {
            for (int i = 0; i < lableEntities.size(); i++) {
                if (lableEntities.get(i).isSelect) {
                    // Checking for an empty result keeps a comma from being placed before the
                    // first name.
                    if (Utils.isEmpty(strLable)) {
                        strLable = lableEntities.get(i).lableName;
                    } else {
                        strLable = strLable + "," + lableEntities.get(i).lableName;
                    }
                }
            }
        }
        return strLable;
    }
}
