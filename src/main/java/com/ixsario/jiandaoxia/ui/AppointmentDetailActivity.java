/*
 * Shows a barber's unserved orders, one per ViewPager page, with the current order's customer name
 * and avatar above them and a button that starts or ends service on that order. Every request goes
 * through HttpUtilHelper with an integer tag, and successCallback picks its handling by that tag.
 * Three of the tags call the same order-list endpoint and differ in which page they select after
 * reloading. The inflated pages in views, the shared list MyApplication.orderEntities and
 * currentItem are kept index for index. Loading begins in onCreate and opens on the order whose id
 * came in the Intent. Starting a service reloads on the same page, while ending one reloads from
 * the first page and opens the label dialog, whose submission posts the chosen labels for that
 * order's member.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * The activity is its own click listener, HTTP callback and label-dialog listener, so every
 * handler below reads and writes the same fields.
 */
public class AppointmentDetailActivity extends Activity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback, AlertDialogLable.CommintClickListener{
	
	// 美容师订单
	private final static int URL_MASTER_ORDER = 0;

	// 美容师订单开始
	private final static int URL_MASTER_ORDER_START = 1;

	// 美容师刷新订单
	private final static int URL_REFRESH_MASTER_ORDER = 2;

	// 美容师开始服务
	private final static int URL_MASTER_START_SERVICE = 3;

	// 美容师结束服务
	private final static int URL_MASTER_END_SERVICE = 4;
	
	// 服务标签
	private final static int URL_MASTER_END_TAGS = 5;
	
	
	/**
	 * These view fields are filled by ViewUtils.inject in initView and stay null until it has run.
	 */
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;


	@ViewInject(R.id.viewpager_kehu)
	private ViewPager list_pager;
	@ViewInject(R.id.iv_head_kehu)
	private RoundImageView iv_head_kehu;
	@ViewInject(R.id.tv_kehu_name)
	private TextView tv_kehu_name;
	@ViewInject(R.id.img_turn_left_kehu)
	private ImageView img_turn_left;
	@ViewInject(R.id.img_turn_right_kehu)
	private ImageView img_turn_right;
	
	@ViewInject(R.id.rl_order_bottom)
	private RelativeLayout rl_order_bottom;
	@ViewInject(R.id.tv_start_order_kehu)
	private TextView tv_start_order;

	/**
	 * Index of the page on screen, which is also the index into MyApplication.orderEntities. Arrow
	 * clicks, onPageSelected and each reload update it.
	 */
	private int currentItem;
	// 记录选中订单的位置
	private int position;

	/**
	 * One inflated page per order, in the same order as MyApplication.orderEntities. It is cleared
	 * and refilled on every reload.
	 */
	private List<View> views = new ArrayList<View>();

	// 订单实体类
	private OrderEntity order;

	// 刚结束服务的订单的会员，标签提交给他
	private String member_id;

	// 是否为操作后的刷新（刷新时不显示加载框）
	private boolean isReload = false;

	/**
	 * Built with this activity as its callback, so every response returns to successCallback or
	 * errorCallback.
	 */
	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;

	/**
	 * Each request method replaces this field before sending, so it holds only the most recent
	 * request's parameters.
	 */
	private RequestParams params;
	
	//订单id
	private String order_id;
	// ViewPager适配器
	private  MyPagerAdapter adpter;
	
	private AlertDialogLable alertDialogLable;
	
	/**
	 * One entry per string in R.array.lable, all unselected. The label dialog is built over this
	 * same list, and getTag reads their isSelect flags back from it.
	 */
	private List<LableEntity> lableEntities = new ArrayList<LableEntity>();
	//定义标签
	private String tags = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initView, because the view injection there looks the
		// views up in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_detail);
		MyApplication.addActivity(this);
		initView();
	}
	
	private void initView() {
		// This must run before any annotated view field is used.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// Used only by the URL_REFRESH_MASTER_ORDER branch, to choose which page opens first.
		order_id = getIntent().getStringExtra("order_id");
		tv_title_name.setText("预约详情");
		inintLableDialog();
		// isReload is still false here, so masterOrder shows the loading dialog for this first
		// load.
		masterOrder(MyApplication.id, URL_REFRESH_MASTER_ORDER);
	}

	/**
	 * Creates one unselected LableEntity per label string and builds the dialog once, so later
	 * calls only reset and show it.
	 */
	private void inintLableDialog() {
		String[] lable = getResources().getStringArray(R.array.lable);
		for(int i = 0;i < lable.length;i++){
			lableEntities.add(new LableEntity(lable[i], false, 0));
		}
		
		alertDialogLable = new AlertDialogLable(this, lableEntities, this);
		alertDialogLable.builder().setCancelable(true);
	}
	
	/**
	 * 显示标签
	 */
	private void showLableDialog(){
		// Clears every selection on the shared entries before showing, so each ended order starts
		// with no labels chosen.
		for(int i = 0;i < lableEntities.size();i++){
			lableEntities.get(i).isSelect = false;
		}
		if (alertDialogLable != null) {
			alertDialogLable.show();
		}
	}

	
	@Override
	public void onClick(View v) {
		// The arrows move one page within 0..views.size()-1 and leave currentItem unchanged at
		// either end. An empty views list gives a toast instead.
		switch (v.getId()) {
		case R.id.img_turn_left_kehu:
			if(views.size()>0){
				img_turn_right.setClickable(true);
				if (currentItem > 0) {
					currentItem--;
					list_pager.setCurrentItem(currentItem);
				}
			}else{
				Utils.showToast(this, "没有获取到相关数据");
			}
			break;
		case R.id.img_turn_right_kehu:
			if(views.size()>0){			
				img_turn_left.setClickable(true);
				if (currentItem < views.size() - 1) {
					currentItem++;
					list_pager.setCurrentItem(currentItem);
				}
			}else{
				Utils.showToast(this, "没有获取到相关数据");
			}
			break;
		case R.id.iv_head_kehu:
			// Opens the member page for the customer of the order now on screen.
			if(MyApplication.orderEntities != null && MyApplication.orderEntities.size()>0){				
				startActivity(new Intent(AppointmentDetailActivity.this,
						MemberActivity.class).putExtra("member_id",
								MyApplication.orderEntities.get(currentItem).member_id));
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_order_phone_kehu_detail: // 订单电话
			// The phone icon only dials when the current order has a non-empty tel.
			if(MyApplication.orderEntities.size()>0 && !Utils.isEmpty(MyApplication.orderEntities.get(currentItem).tel)){
				Utils.callPhone(this, MyApplication.orderEntities.get(currentItem).tel);
			}
			break;
		case R.id.tv_start_order_kehu: // 订单开始
			// The index is saved so the URL_MASTER_ORDER_START reload can return to this page.
			position = currentItem;
			if(MyApplication.orderEntities.size()>0){
				// Set before sending and never reset. From here on masterOrder opens no loading
				// dialog of its own for reloads.
				isReload = true;
				// A service_lock of "0" starts service on the order and "1" ends it. Any other
				// value sends nothing.
				if(MyApplication.orderEntities.get(currentItem).service_lock.equals("0")){
					startService(MyApplication.id, MyApplication.orderEntities.get(currentItem).order_id);
				}else if(MyApplication.orderEntities.get(currentItem).service_lock.equals("1")){
					// Saved before ending the service, because the reload that follows replaces
					// the order list and the label submission still needs this member.
					member_id = MyApplication.orderEntities.get(currentItem).member_id;
					endService(MyApplication.id, MyApplication.orderEntities.get(currentItem).order_id);
				}
			}else{
				Utils.showToast(this, "没有订单");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void successCallback(int tag, String result) {
		// The dialog is closed for every tag first. This is why the dialog shown by startService
		// or endService is gone before the follow-up reload, which isReload keeps from reopening
		// it.
		Utils.closeDialog(dialog);
		switch (tag) {
		case URL_MASTER_ORDER:
			Utils.closeDialog(dialog);
			// In this branch any parse error ends the case silently, with no toast.
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("IsSucceed")) {
					JSONObject dataObject = new JSONObject(
							object.getString("Data"));
					JSONArray orderArray = new JSONArray(
							dataObject.getString("unservice_orders"));
					// With no orders, the pages and the shared order list are cleared, the bottom
					// bar is hidden and the header is reset. break leaves the switch early,
					// skipping the rest of this case.
					if (orderArray.length() == 0) {
						views.clear();
						MyApplication.orderEntities.clear();
						tv_kehu_name.setText("");
						rl_order_bottom.setVisibility(View.INVISIBLE);
						iv_head_kehu.setImageResource(R.drawable.img_head_default);
						Utils.showToast(this, "您还没有新订单");
						if (adpter != null) {
							adpter.notifyDataSetChanged();
						}
						break;
					} else {
						// The shared order list is replaced in place by the parsed orders, in
						// server order.
						rl_order_bottom.setVisibility(View.VISIBLE);
						MyApplication.orderEntities.clear();
						for (int i = 0; i < orderArray.length(); i++) {
							order = UtilJSONHelper
									.getSingleBean(orderArray.getString(i),
											OrderEntity.class);
							MyApplication.orderEntities.add(order);
						}
						// The header shows order 0, because this branch always resets the pager to
						// the first page below.
						tv_kehu_name
								.setText(MyApplication.orderEntities.get(0).nickname);
						MyApplication.loader.displayImage(
								MyApplication.orderEntities.get(0).userheadimgurl,
								iv_head_kehu, MyApplication.inintOptions(R.drawable.img_head_default));
						// 动态加载viewpager
						views.clear();
						for (int i = 0; i < MyApplication.orderEntities.size(); i++) {
							View view = LayoutInflater.from(this).inflate(
									R.layout.item_pager, null);
							RelativeLayout rl_kssj = (RelativeLayout) view
									.findViewById(R.id.rl_kssj);
							TextView tv_yyzt = (TextView) view
									.findViewById(R.id.tv_yyzt);
							TextView tv_xdsj = (TextView) view
									.findViewById(R.id.tv_xdsj);
							TextView tv_yyxm = (TextView) view
									.findViewById(R.id.tv_yyxm);
							TextView tv_yysj = (TextView) view
									.findViewById(R.id.tv_yysj);
							TextView tv_sfje = (TextView) view
									.findViewById(R.id.tv_sfje);
							TextView tv_kssj = (TextView) view
									.findViewById(R.id.tv_kssj);
							tv_yyzt.setText(MyApplication.orderEntities.get(i).status);
							tv_xdsj.setText(MyApplication.orderEntities.get(i).create_time);
							tv_yyxm.setText(MyApplication.orderEntities.get(i).service_name);
							tv_yysj.setText(MyApplication.orderEntities.get(i).service_time);
							tv_sfje.setText(MyApplication.orderEntities.get(i).totalpay+"元");
							// The bottom button text follows order 0's lock, which is the order on
							// screen since currentItem becomes 0. The per-order check below then
							// sets this page's start-time row on its own.
							if (MyApplication.orderEntities.get(0).service_lock.equals("1")) {
								rl_kssj.setVisibility(View.VISIBLE);
								tv_start_order.setText("完成服务");
								if(!Utils.isEmpty(MyApplication.orderEntities.get(i).service_start_time)){
									tv_kssj.setText(MyApplication.orderEntities.get(i).service_start_time);
								}
							}else if (MyApplication.orderEntities.get(0).service_lock.equals("0")) {
								rl_kssj.setVisibility(View.GONE);
								tv_start_order.setText("开始");
							}
							if(MyApplication.orderEntities.get(i).service_lock.equals("1")){
								rl_kssj.setVisibility(View.VISIBLE);
								if(!Utils.isEmpty(MyApplication.orderEntities.get(i).service_start_time)){
									tv_kssj.setText(MyApplication.orderEntities.get(i).service_start_time);
								}
							}else if(MyApplication.orderEntities.get(i).service_lock.equals("0")){
								rl_kssj.setVisibility(View.GONE);
							}
							views.add(view);
						}
						// After a service ends the list is reloaded from the top. For example,
						// ending the third of four orders leaves three orders with page 0 shown.
						currentItem = 0;
						// A new adapter and page listener are attached on each load of this kind.
						adpter = new MyPagerAdapter(views);
						list_pager.setAdapter(adpter);
						list_pager
								.setOnPageChangeListener(new GuidePageChangeListener());
						list_pager.setCurrentItem(currentItem);
						// A single order hides both arrows. With more than one, the pager starts
						// at page 0, so only the right arrow shows.
						if(MyApplication.orderEntities.size()==1){
							img_turn_left.setVisibility(View.INVISIBLE);
							img_turn_right.setVisibility(View.INVISIBLE);
						}else if(MyApplication.orderEntities.size()>1){
							if(currentItem==0){
								img_turn_left.setVisibility(View.INVISIBLE);
								img_turn_right.setVisibility(View.VISIBLE);
							}else if(currentItem==MyApplication.orderEntities.size()-1){
								img_turn_right.setVisibility(View.INVISIBLE);
								img_turn_left.setVisibility(View.VISIBLE);
							}
						}
					}
				} else {
					Utils.showToast(this, object.getString("Err"));
				}
			} catch (Exception e) {
			}
			break;
		case URL_MASTER_ORDER_START:
			Utils.closeDialog(dialog);
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("IsSucceed")) {
					JSONObject dataObject = new JSONObject(object.getString("Data"));
					JSONArray orderArray = new JSONArray(
							dataObject.getString("unservice_orders"));
					// The list is replaced with the server's current unserved orders before
					// position is checked against its new size.
					MyApplication.orderEntities.clear();
					for (int i = 0; i < orderArray.length(); i++) {
						order = UtilJSONHelper.getSingleBean(
								orderArray.getString(i), OrderEntity.class);
						MyApplication.orderEntities.add(order);
					}
					// position indexes the freshly loaded list. If that list now has fewer than
					// position + 1 orders, its last order is shown.
					if (position >= MyApplication.orderEntities.size()) {
						position = MyApplication.orderEntities.size() - 1;
					}
					// The header, the button text and the selected page all follow position, so
					// the pager stays on the order that was just started.
					tv_kehu_name.setText(MyApplication.orderEntities
							.get(position).nickname);
					MyApplication.loader
							.displayImage(
									MyApplication.orderEntities
											.get(position).userheadimgurl,
									iv_head_kehu, MyApplication.inintOptions(R.drawable.img_head_default));
					// 动态加载viewpager
					views.clear();
					for (int i = 0; i < MyApplication.orderEntities.size(); i++) {
						View view = LayoutInflater
								.from(this).inflate(R.layout.item_pager, null);
						RelativeLayout rl_kssj = (RelativeLayout) view
								.findViewById(R.id.rl_kssj);
						TextView tv_yyzt = (TextView) view
								.findViewById(R.id.tv_yyzt);
						TextView tv_xdsj = (TextView) view
								.findViewById(R.id.tv_xdsj);
						TextView tv_yyxm = (TextView) view
								.findViewById(R.id.tv_yyxm);
						TextView tv_yysj = (TextView) view
								.findViewById(R.id.tv_yysj);
						TextView tv_sfje = (TextView) view
								.findViewById(R.id.tv_sfje);
						TextView tv_kssj = (TextView) view
								.findViewById(R.id.tv_kssj);
						tv_yyzt.setText(MyApplication.orderEntities
								.get(i).status);
						tv_xdsj.setText(MyApplication.orderEntities
								.get(i).create_time);
						tv_yyxm.setText(MyApplication.orderEntities
								.get(i).service_name);
						tv_yysj.setText(MyApplication.orderEntities
								.get(i).service_time);
						tv_sfje.setText(MyApplication.orderEntities
								.get(i).totalpay+"元");
						// The button text follows the order at position, which is the page
						// selected at the end of this case.
						if (MyApplication.orderEntities
								.get(position).service_lock
								.equals("1")) {
							rl_kssj.setVisibility(View.VISIBLE);
							tv_start_order
									.setText("完成服务");
							if(!Utils
									.isEmpty(MyApplication.orderEntities
											.get(i).service_start_time)){
								tv_kssj.setText(MyApplication.orderEntities
										.get(i).service_start_time);								
							}
						} else if (MyApplication.orderEntities
								.get(position).service_lock
								.equals("0")) {
							rl_kssj.setVisibility(View.GONE);
							tv_start_order.setText("开始");
						}
						if(MyApplication.orderEntities
								.get(i).service_lock
								.equals("1")){
							rl_kssj.setVisibility(View.VISIBLE);
							if(!Utils
									.isEmpty(MyApplication.orderEntities
											.get(i).service_start_time)){
								tv_kssj
								.setText(MyApplication.orderEntities
										.get(i).service_start_time);								
							}
						}else if(MyApplication.orderEntities
								.get(i).service_lock.equals("0")){
							rl_kssj.setVisibility(View.GONE);
						}
						views.add(view);
					}
					// The existing adapter is notified rather than replaced, which relies on
					// adpter having been created by an earlier load.
					adpter.notifyDataSetChanged();
					list_pager.setCurrentItem(position);
				} else {
					Utils.showToast(this, object.getString("Err"));
				}
			} catch (Exception e) {
				Utils.showToast(this, "数据异常，请稍后重试");
			}
			break;
		case URL_REFRESH_MASTER_ORDER:
			Utils.closeDialog(dialog);
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("IsSucceed")) {
					JSONObject dataObject = new JSONObject(object.getString("Data"));
					JSONArray orderArray = new JSONArray(
							dataObject.getString("unservice_orders"));
					// The empty-list handling is the same as in the URL_MASTER_ORDER branch.
					if (orderArray.length() == 0) {
						views.clear();
						MyApplication.orderEntities.clear();
						tv_kehu_name.setText("");
						rl_order_bottom.setVisibility(View.INVISIBLE);
						iv_head_kehu.setImageResource(R.drawable.img_head_default);
						Utils.showToast(this, "您还没有新订单");
						if (adpter != null) {
							adpter.notifyDataSetChanged();
						}
						break;
					} else {
						rl_order_bottom.setVisibility(View.VISIBLE);
						MyApplication.orderEntities.clear();
						for (int i = 0; i < orderArray.length(); i++) {
							order = UtilJSONHelper.getSingleBean(
									orderArray.getString(i), OrderEntity.class);
							MyApplication.orderEntities.add(order);
						}
						views.clear();
						if(MyApplication.orderEntities.size()!=0){
							for (int i = 0; i < MyApplication.orderEntities.size(); i++) {
								// currentItem becomes the index of the order whose id matches the
								// Intent's order_id. If none matches, it keeps its earlier value,
								// 0 on the first load.
								if(MyApplication.orderEntities.get(i).order_id.equals(order_id)){
									currentItem = i;
								}
								View view = LayoutInflater
										.from(this).inflate(R.layout.item_pager_kehu, null);
								RelativeLayout rl_kssj = (RelativeLayout) view
										.findViewById(R.id.rl_kssj_kehu);
								TextView tv_yyzt = (TextView) view
										.findViewById(R.id.tv_yyzt_kehu);
								TextView tv_xdsj = (TextView) view
										.findViewById(R.id.tv_xdsj_kehu);
								TextView tv_yyxm = (TextView) view
										.findViewById(R.id.tv_yyxm_kehu);
								TextView tv_yysj = (TextView) view
										.findViewById(R.id.tv_yysj_kehu);
								TextView tv_sfje = (TextView) view
										.findViewById(R.id.tv_sfje_kehu);
								TextView tv_kssj = (TextView) view
										.findViewById(R.id.tv_kssj_kehu);
								if(MyApplication.orderEntities
										.get(i).service_lock
										.equals("1")){
									rl_kssj.setVisibility(View.VISIBLE);
									if(!Utils
											.isEmpty(MyApplication.orderEntities
													.get(i).service_start_time)){
										tv_kssj
										.setText(MyApplication.orderEntities
												.get(i).service_start_time);
										
									}
								}else if(MyApplication.orderEntities
										.get(i).service_lock.equals("0")){
									rl_kssj.setVisibility(View.GONE);
								}
								// The status is shown as fixed text here, not taken from the
								// order's status field as in the other branches.
								tv_yyzt.setText("未服务");
								tv_xdsj.setText(MyApplication.orderEntities
										.get(i).create_time);
								tv_yyxm.setText(MyApplication.orderEntities
										.get(i).service_name);
								tv_yysj.setText(MyApplication.orderEntities
										.get(i).service_time);
								tv_sfje.setText(MyApplication.orderEntities
										.get(i).totalpay+"元");
								views.add(view);
							}
							
							// The header and button are filled only after the loop, once
							// currentItem has been matched.
							MyApplication.loader.displayImage(
									MyApplication.orderEntities.get(currentItem).userheadimgurl,
									iv_head_kehu, MyApplication.inintOptions(R.drawable.img_head_default));
							
							tv_kehu_name
							.setText(MyApplication.orderEntities.get(currentItem).nickname);
							if(MyApplication.orderEntities.get(currentItem).service_lock.equals("1")){
								tv_start_order.setText("完成服务");
							}else if(MyApplication.orderEntities.get(currentItem).service_lock.equals("0")){
								tv_start_order.setText("开始");
							}
							adpter = new MyPagerAdapter(views);
							// 设置适配器
							list_pager.setAdapter(adpter);
							// 设置ViewPager的滑动监听
							list_pager.setOnPageChangeListener(new GuidePageChangeListener());
							list_pager.setCurrentItem(currentItem);
							// Arrow visibility follows the matched page. For example, three orders
							// opened on index 2 hide the right arrow and show the left one.
							if(MyApplication.orderEntities.size()==1){
								img_turn_left.setVisibility(View.INVISIBLE);
								img_turn_right.setVisibility(View.INVISIBLE);
							}else if(MyApplication.orderEntities.size()>1){
								if(currentItem==0){
									img_turn_left.setVisibility(View.INVISIBLE);
									img_turn_right.setVisibility(View.VISIBLE);
								}else if(currentItem==MyApplication.orderEntities.size()-1){
									img_turn_right.setVisibility(View.INVISIBLE);
									img_turn_left.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Utils.showToast(this, "数据异常，请稍后重试");
			}
			break;
		case URL_MASTER_START_SERVICE:
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("IsSucceed")) {
					// A successful start reloads with the tag that keeps the pager on the saved
					// position.
					masterOrder(MyApplication.id, URL_MASTER_ORDER_START);
				}else {
					Utils.showToast(this, "操作失败,请稍后重试");
					Utils.closeDialog(dialog);
				}
			} catch (Exception e) {
				Utils.closeDialog(dialog);
			}
			break;
		case URL_MASTER_END_SERVICE:
			try {
				JSONObject object = new JSONObject(result);
				if (object.getBoolean("IsSucceed")) {
					// 获取最近订单
					masterOrder(MyApplication.id, URL_MASTER_ORDER);
					//弹出标签页面
					showLableDialog();
					Utils.showToast(this, "订单已完成");
				}else{
					Utils.showToast(this, "操作失败,请稍后重试");
					Utils.closeDialog(dialog);
				}
			} catch (Exception e) {
				Utils.closeDialog(dialog);
			}
			break;
		case URL_MASTER_END_TAGS:
			try {
				// The dialog from commintSetTag is closed and the server's result is reported as a
				// toast.
				Utils.closeDialog(dialog);
				JSONObject object = new JSONObject(result);
				if(object.getBoolean("IsSucceed")){
					Utils.showToast(this, "操作成功");
				}else{
					Utils.showToast(this, "操作失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Every failed request, whatever its tag, ends the same way, with the dialog closed and a
		// generic connection toast.
		Utils.closeDialog(dialog);
		Utils.showToast(AppointmentDetailActivity.this, "服务器连接失败，请稍后重试");
	}
	
	/**
	 * One endpoint serves all three order-list tags. The tag only decides which successCallback
	 * branch handles the result.
	 */
	private void masterOrder(String barber_id,int tag){
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		// The data is a JSON text carrying only the barber id. The sign is computed by
		// Utils.getFinalJsonData from that text and the same timestamp that is sent beside it.
		String sInput = "{\"barber_id\":\"" + barber_id + "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params,
				"/api.php/Index/myServices", tag);
		// Reloads after a button press show no loading dialog, because isReload stays true once
		// set.
		if(!isReload){
			Utils.showDialog(dialog);
		}
	}
	
	// 开始服务
	private void startService(String barber_id, String order_id) {
		// Built the same way as masterOrder, with order_id added to the data text. The dialog is
		// always shown here, whatever isReload is.
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		String sInput = "{\"barber_id\":\"" + barber_id + "\",\"order_id\":\""
				+ order_id + "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params,
				"/api.php/Index/startService", URL_MASTER_START_SERVICE);
		Utils.showDialog(dialog);
	}

	// 结束服务
	private void endService(String barber_id, String order_id) {
		// Same request shape as startService, sent to the end-service endpoint. Its result
		// triggers the reload and the label dialog.
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		String sInput = "{\"barber_id\":\"" + barber_id + "\",\"order_id\":\""
				+ order_id + "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params,
				"/api.php/Index/endService", URL_MASTER_END_SERVICE);
		Utils.showDialog(dialog);
	}
	
	/**
	 * The data text and sign cover the barber id and tags only. member_id travels only as a
	 * separate body parameter, and tags is also sent as a plain parameter.
	 */
	private void commintSetTag(String barber_id,String member_id,String tags){
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		String sInput = "{\"barber_id\":\"" + barber_id + "\",\"tags\":\""
				+ tags + "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("member_id", member_id);
		params.addBodyParameter("tags", tags);
		utilHelper.doCommandHttpJson(params,
				"/api.php/Index/assesstags", URL_MASTER_END_TAGS);
		Utils.showDialog(dialog);
	}
	
	/**
	 * ViewPager 滑动监听，相当于ListView 的点击事件
	 *
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The parameter hides the field of the same name, so only currentItem changes here and the
		 * saved position stays as it was.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
				// The first page hides the left arrow, the last hides the right, and any page
				// between shows both.
				if(currentItem==0){
					img_turn_left.setVisibility(View.INVISIBLE);
					img_turn_right.setVisibility(View.VISIBLE);
				}else if(currentItem == MyApplication.orderEntities.size()-1){
					img_turn_right.setVisibility(View.INVISIBLE);
					img_turn_left.setVisibility(View.VISIBLE);
				}else{
					img_turn_right.setVisibility(View.VISIBLE);
					img_turn_left.setVisibility(View.VISIBLE);
				}
				// The button text, header name and avatar are refreshed to match the newly
				// selected order.
				if(MyApplication.orderEntities.get(currentItem).service_lock.equals("1")){
					tv_start_order.setText("完成服务");
				}else if(MyApplication.orderEntities.get(currentItem).service_lock.equals("0")){
					tv_start_order.setText("开始");
				}
				tv_kehu_name
				.setText(MyApplication.orderEntities.get(currentItem).nickname);
				MyApplication.loader
					.displayImage(
							MyApplication.orderEntities.get(currentItem).userheadimgurl,
							iv_head_kehu, MyApplication.inintOptions(R.drawable.img_head_default));
				
		}
	}

	/**
	 * 标签点击事件
	 */
	@Override
	public void commintItemClickListener(int position) {
		//该处空实现，无需关注此处
	}

	/**
	 * 提交方法
	 */
	@Override
	public void commint() {
		// An empty result or a lone comma keeps the dialog open with a prompt. Otherwise the
		// dialog closes and the labels are posted.
		tags = getTag(lableEntities);
		if(!Utils.isEmpty(tags)&&!tags.equals(",")){
			alertDialogLable.dismiss();
			// The member is the one of the order just ended, not the order now on screen.
			commintSetTag(Utils.getSharedPreferences(this, "JDX_USER_ID"),member_id, tags);
		}else{
			Utils.showToast(this, "请选择标签");
		}
	}
	
	/**
	 * Joins the names of the selected labels with commas, in list order. For example, with A, B
	 * and C where A and C are selected, the result is "A,C". With none selected, or with a null or
	 * empty list, it returns "".
	 */
	private String getTag(List<LableEntity> lableEntities){
		String strLable = "";
		if(lableEntities != null && lableEntities.size() != 0){
			for(int i = 0;i < lableEntities.size();i++){
				if(lableEntities.get(i).isSelect){
					// The first non-empty name starts the string and each later one is added after
					// a comma.
					if(Utils.isEmpty(strLable)){						
						strLable = lableEntities.get(i).lableName;						
					}else{
						strLable = strLable + "," + lableEntities.get(i).lableName;						
					}
				}				
			}
			Log.d("ixsario", strLable);
		}
		return strLable;
	}
	
}
