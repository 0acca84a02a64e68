/*
 * Shows the logged-in barber's orders in a pull-to-refresh list split into four status tabs.
 * onResume and the tab clicks clear the list, reset paging and request page 1 for the selected
 * tab. A pull-up requests the next page. Every request goes through orderList, and HttpUtilHelper
 * returns the result to successCallback or errorCallback. successCallback fills the tab counters
 * and appends rows, and errorCallback rolls the page number back. Tapping a row opens one of two
 * detail screens depending on the order's status.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.MyAppointmentAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.OrderEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase.Mode;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的预约Acitvity
 */
public class MyAppointmentActivity extends Activity implements OnClickListener,
		HttpUtilHelperCallback {
	/**
	 * ViewUtils.inject in initView binds these fields from the ids in their annotations, so they
	 * stay null until that call.
	 */
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.rl_all_order)
	private RelativeLayout rl_all_order;// 全部
	@ViewInject(R.id.rl_wfw_order)
	private RelativeLayout rl_wfw_order;// 未服务
	@ViewInject(R.id.rl_ywc_order)
	private RelativeLayout rl_ywc_order;// 已完成
	@ViewInject(R.id.rl_ygb_order)
	private RelativeLayout rl_ygb_order;// 已关闭
	/**
	 * Each tab has a label, recolored when it is selected, and a counter filled from the server's
	 * tabNum object.
	 */
	@ViewInject(R.id.tv_all_order)
	private TextView tv_all_order;
	@ViewInject(R.id.tv_all_order_num)
	private TextView tv_all_order_num;
	@ViewInject(R.id.tv_wfw_order)
	private TextView tv_wfw_order;
	@ViewInject(R.id.tv_wfw_order_num)
	private TextView tv_wfw_order_num;
	@ViewInject(R.id.tv_ywc_order)
	private TextView tv_ywc_order;
	@ViewInject(R.id.tv_ywc_order_num)
	private TextView tv_ywc_order_num;
	@ViewInject(R.id.tv_ygb_order)
	private TextView tv_ygb_order;
	@ViewInject(R.id.tv_ygb_order_num)
	private TextView tv_ygb_order_num;
	@ViewInject(R.id.prlv_my_appointment)
	private PullToRefreshListView prlv_my_appointment;
	private LoadingDialog dialog;
	/**
	 * Created with this activity as callback, so each response comes back to successCallback or
	 * errorCallback with the tag given to doCommandHttpJson.
	 */
	private HttpUtilHelper utilHelper;
	private RequestParams params;
	private OrderEntity order;
	private MyAppointmentAdapter adapter;
	private OnRefreshListener2<ListView> onRefreshListener2;
	/**
	 * The only request tag; successCallback acts on responses that carry it.
	 */
	private static final int URL_APPOINTMENT_LIST = 0;
	/**
	 * Selected tab: 1 all, 2 not served, 3 completed, 4 closed, sent as server status 100, 1, 2
	 * and 3. It is kept across onResume, so coming back to the screen reloads the same tab.
	 */
	private int flag = 1;
	/**
	 * One-based page index; every reset sets it back to 1.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Shared by reference with the adapter and only changed in place (clear, add), so
	 * notifyDataSetChanged sees each change.
	 */
	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
	/**
	 * True for next-page requests; it only decides whether orderList shows the loading dialog.
	 */
	private boolean isLoadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appointment);
		//添加该Activity到销毁列表
		MyApplication.addActivity(this);
		initView();
	}

	// 初始化控件
	private void initView() {
		// Must run before any injected view is used below.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		tv_title_name.setText("我的预约");
		// 刷新加载处理
		onRefreshListener2 = new OnRefreshListener2<ListView>() {
			// Left empty because the list is put in PULL_FROM_END mode, which offers only the
			// pull-up gesture.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Load-more keeps the current tab's status and asks for the next page. pageNum is
				// raised before the request goes out, so the first pull after a reset asks for
				// page 2; errorCallback lowers it again when that page fails.
				isLoadMore = true;
				pageNum++;
				if (flag == 1) {
					orderList(MyApplication.id, pageNum, 100, pageSize);
				} else if (flag == 2) {
					orderList(MyApplication.id,pageNum, 1, pageSize);
				} else if (flag == 3) {
					orderList(MyApplication.id,pageNum, 2, pageSize);
				} else if (flag == 4) {
					orderList(MyApplication.id,pageNum, 3, pageSize);
				}
			}
		};
		prlv_my_appointment.setOnRefreshListener(onRefreshListener2);
		prlv_my_appointment.setMode(Mode.PULL_FROM_END);
		// The adapter gets the same list that successCallback appends to and the resets clear.
		adapter = new MyAppointmentAdapter(this, orderEntities);
		prlv_my_appointment.setAdapter(adapter);
		prlv_my_appointment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent;
						// The clicked entry is read at position - 1 in orderEntities. Status "1"
						// opens the detail for an open appointment, and any other status opens the
						// completed-order detail.
						if (orderEntities.get(position - 1).status
								.equals("1")) {// 当前正在预约订单
							intent = new Intent(MyAppointmentActivity.this, AppointmentDetailActivity.class);
						}else {// 预约完成订单
							intent = new Intent(MyAppointmentActivity.this, CompleteAppointDetailActivity.class);
						}
						intent.putExtra("order_id", orderEntities.get(position - 1).order_id);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the list is rebuilt from page 1 after a
		// detail screen closes. The pull mode is restored in case an empty page had disabled it.
		orderEntities.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		isLoadMore = false;
		prlv_my_appointment.setMode(Mode.PULL_FROM_END);
		// The selected tab gets background 0xff222222 and white text, and the others get
		// 0xff333333 and grey 0xff727171. onClick uses the same scheme.
		if (flag == 1) {// 全部
			rl_all_order.setBackgroundColor(0xff222222);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xffffffff);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 100, pageSize);
		} else if (flag == 2) {// 未服务
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff222222);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xffffffff);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 1, pageSize);
		} else if (flag == 3) {// 已完成
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff222222);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xffffffff);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 2, pageSize);
		} else if (flag == 4) {// 已关闭
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff222222);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xffffffff);
			orderList(MyApplication.id,pageNum, 3, pageSize);
		}
	}

	@Override
	public void onClick(View v) {
		// This reset runs before the switch for every view id, including the back button.
		orderEntities.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		isLoadMore = false;
		prlv_my_appointment.setMode(Mode.PULL_FROM_END);
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_all_order:// 全部
			flag = 1;
			rl_all_order.setBackgroundColor(0xff222222);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xffffffff);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 100, pageSize);
			break;
		case R.id.rl_wfw_order:// 未服务
			flag = 2;
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff222222);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xffffffff);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 1, pageSize);
			break;
		case R.id.rl_ywc_order:// 已完成
			flag = 3;
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff222222);
			rl_ygb_order.setBackgroundColor(0xff333333);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xffffffff);
			tv_ygb_order.setTextColor(0xff727171);
			orderList(MyApplication.id,pageNum, 2, pageSize);
			break;
		case R.id.rl_ygb_order:// 已关闭
			flag = 4;
			rl_all_order.setBackgroundColor(0xff333333);
			rl_wfw_order.setBackgroundColor(0xff333333);
			rl_ywc_order.setBackgroundColor(0xff333333);
			rl_ygb_order.setBackgroundColor(0xff222222);
			tv_all_order.setTextColor(0xff727171);
			tv_wfw_order.setTextColor(0xff727171);
			tv_ywc_order.setTextColor(0xff727171);
			tv_ygb_order.setTextColor(0xffffffff);
			orderList(MyApplication.id,pageNum, 3, pageSize);
			break;
		}
	}

	// 读取接口返回成功回调
	@Override
	public void successCallback(int tag, String result) {
		// The dialog and the pull indicator are closed first, so neither stays up on the error
		// paths below.
		Utils.closeDialog(dialog);
		prlv_my_appointment.onRefreshComplete();
		switch (tag) {
		case URL_APPOINTMENT_LIST:
			try {
				JSONObject object = new JSONObject(result);
				// IsSucceed false means the server rejected the request, and its Err text is shown
				// as is.
				if (object.getBoolean("IsSucceed")) {
					JSONObject dataObject = new JSONObject(object.getString("Data"));
					JSONObject tabNumObject = new JSONObject(dataObject.getString("tabNum"));
					// The counters use the same status codes as the request, so the key "100"
					// holds the all-orders total.
					tv_all_order_num.setText(tabNumObject.getString("100"));
					tv_wfw_order_num.setText(tabNumObject.getString("1"));
					tv_ywc_order_num.setText(tabNumObject.getString("2"));
					tv_ygb_order_num.setText(tabNumObject.getString("3"));
					JSONArray dataArray = new JSONArray(dataObject.getString("data"));
					// An empty page means there is nothing more to load, so pulling is disabled
					// until the next reset puts PULL_FROM_END back.
					if (dataArray.length() == 0) {
						adapter.notifyDataSetChanged();
						prlv_my_appointment.setMode(Mode.DISABLED);
					} else {
						// Rows are appended, not replaced, so page 2 follows page 1 in the list.
						for( int i=0; i<dataArray.length(); i++) {
							order = UtilJSONHelper.getSingleBean(dataArray.getString(i), OrderEntity.class);
							orderEntities.add(order);
						}
						adapter.notifyDataSetChanged();
					}
				}else {
					Utils.showToast(MyAppointmentActivity.this, object.getString("Err"));
				}
			} catch (Exception e) {
				Utils.showToast(MyAppointmentActivity.this, "数据异常，请稍后重试");
			}
			break;
		}
	}

	// 读取接口返回错误回调
	@Override
	public void errorCallback(int tag) {
		Utils.closeDialog(dialog);
		prlv_my_appointment.onRefreshComplete();
		// A page that did not load is asked again by the next pull.
		if (pageNum > 1) {
			pageNum--;
		}
		Utils.showToast(MyAppointmentActivity.this, "服务器连接失败，请稍后重试");
	}

	/**
	 * 接口
	 * 获取我的预约
	 */
	private void orderList(String barber_id, int p, int status, int pageSize) {
		// The current date string is turned back into a long, and that value is sent as the
		// timestamp and also feeds the signature.
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		// For barber_id "b", p 1, status 100 and pageSize 10 this yields
		// {"barber_id":"b","p":"1","status":"100","pageSize":"10"}, with every value sent as a
		// string.
		String sInput = "{\"barber_id\":\"" + barber_id + "\",\"p\":\"" + p
				+ "\",\"status\":\"" + status + "\",\"pageSize\":\""
				+ pageSize + "\"}";
		// The sign is derived from the exact data string and timestamp sent below, so both must be
		// posted unchanged.
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params, "/api.php/Hgj/orderList",
				URL_APPOINTMENT_LIST);
		// The loading dialog is shown only for first-page loads. A next-page load relies on the
		// list's own pull indicator.
		if (!isLoadMore) {
			Utils.showDialog(dialog);
		}
	}
}
