/*
 * Lists the barbers of one store, picked from the stores linked to the current barber. initView
 * wires the list adapter and pull-to-refresh, then getAllShop posts a signed request with tag 0.
 * On success that fills the store popup, selects the first store, shows its name in the title and
 * calls getData, which posts tag 1 for that store's barbers. Picking another store in the
 * drop-down, or pulling the list either way, calls getData again, and the tag-1 response replaces
 * the list. store_id holds the selected store and is also copied onto each barber entity.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.BarberManageAdapter;
import com.ixsario.jiandaoxia.adapter.PopAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.BarberEntity;
import com.ixsario.jiandaoxia.entity.StoreEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarberManagementActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Shared by reference with BarberManageAdapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<BarberEntity> lists = new ArrayList<BarberEntity>();
	private BarberManageAdapter adapter;
	private RequestParams params;
	/**
	 * Null until the tag-0 response or a popup choice sets it.
	 */
	private String store_id;
	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;
	private PopupWindow window;
	@ViewInject(R.id.lv_notice)
	private PullToRefreshListView prlData;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	private PopAdapter popAdapter;
	/**
	 * Shared by reference with popAdapter; the tag-0 response refills it in place.
	 */
	private List<StoreEntity>popAllList=new ArrayList<StoreEntity>();
	@ViewInject(R.id.title)
	RelativeLayout title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口特征：无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		setContentView(R.layout.acty_barber_manager);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		adapter = new BarberManageAdapter(lists, this);
		prlData.setAdapter(adapter);
		// Both pull directions reload the whole list for the selected store; nothing is appended.
		prlData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(store_id);
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(store_id);
			}
		});
		popAdapter=new PopAdapter(this, popAllList);
		getAllShop();
	}

	/**
	 * Title taps toggle the store popup under the title bar; back taps close this screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llTitle:
			inintViewPopupWindow(title);
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	private void inintViewPopupWindow(View v) {
		// The popup is built once on first use; later calls only hide it if showing, or show it
		// again.
		if (window == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popuwindow, null, false);
			ListView shopList = (ListView) contentView.findViewById(R.id.pop);
			shopList.setAdapter(popAdapter);
			popAdapter.notifyDataSetChanged();
			window = new PopupWindow(contentView, Utils.getScreenHW(this)[0], Utils.getScreenHW(this)[0], true);
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			window.setOutsideTouchable(true);
			window.setTouchable(true);
			window.showAsDropDown(v, 0, 0);
			//联动修改标题
			shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					window.dismiss();
					tv_title_name.setText(popAllList.get(position).name);
					// Reloads only when the chosen store differs from the current one. Picking the
					// store already selected just closes the popup and updates the title.
					if(Utils.isEmpty(store_id)||!store_id.equals(popAllList.get(position).id)){
						store_id =popAllList.get(position).id;
						getData(store_id); 
					}		
				}
			});
		} else if (window.isShowing()) {
			window.dismiss();
		} else {
			window.showAsDropDown(v, 0, 0);
		}
	}
	/**
	 * 获取所有门店
	 */
	private void getAllShop() {
		try {
			long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
			params = new RequestParams("UTF-8");

			String sInput = "{\"barber_id\":\"" + MyApplication.id + "\"}";
			String sign = Utils.getFinalJsonData(sInput, strTime);

			params.addBodyParameter("timestamp", strTime + "");
			params.addBodyParameter("data", sInput);
			params.addBodyParameter("sign", sign);
			utilHelper.doCommandHttpJson(params, "/Api/Barber/mystore", 0);
			Utils.showDialog(dialog);
		} catch (Exception e) {
		}

	}

	/**
	 * 获取门店下的理发倌数据
	 */
	private void getData(String store_id) {
		try {
			long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
			params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			// The barber id here is read from shared preferences under JDX_USER_ID, while
			// getAllShop sends MyApplication.id.
			json.put("barber_id", Utils.getSharedPreferences(this, "JDX_USER_ID"));
			json.put("store_id", store_id);
			String sInput = json.toString();
			String sign = Utils.getFinalJsonData(sInput, strTime);

			params.addBodyParameter("timestamp", strTime + "");
			params.addBodyParameter("data", sInput);
			params.addBodyParameter("sign", sign);
			utilHelper.doCommandHttpJson(params, "/Api/Barber/barberlist", 1);
			Utils.showDialog(dialog);
		} catch (Exception e) {
			Utils.closeDialog(dialog);
		}

	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// Dialog and pull-to-refresh indicator are ended before parsing, so they stop even
			// when parsing throws.
			Utils.closeDialog(dialog);
			prlData.onRefreshComplete();
			JSONObject jsonObject = new JSONObject(result);
			// This check covers both tags; on failure the server's Err text is shown and the
			// current lists stay as they are.
			if (!jsonObject.getBoolean("IsSucceed")) {
				Utils.showToast(this, jsonObject.getString("Err"));
				return;
			}
			switch (tag) {
			case 0:
				JSONObject json = jsonObject.getJSONObject("Data");
				// For tag 0, Data is an object whose store field holds the array of stores.
				JSONArray array = json.getJSONArray("store");
				popAllList.clear();
				for (int i = 0; i < array.length(); i++) {
					popAllList.add(UtilJSONHelper.getSingleBean(array.getString(i), StoreEntity.class));
				}
				popAdapter.notifyDataSetChanged();
				// Example: with stores A and B returned, A becomes selected, the title shows A's
				// name and A's barbers are requested. With an empty array the title and list stay
				// unchanged.
				if(popAllList!=null&&popAllList.size()>0){
					store_id=popAllList.get(0).id;
					tv_title_name.setText(popAllList.get(0).name);
					getData(store_id);
				}
				break;
			case 1:
				lists.clear();
				// For tag 1, Data itself is the array of barbers.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject barberJson = jsonArray.getJSONObject(i);
					BarberEntity entity = new BarberEntity();
					entity.name = barberJson.getString("name");
					entity.headimgurl = barberJson.getString("headimgurl");
					entity.year = barberJson.getString("year");
					entity.tags = barberJson.getString("tags");
					entity.service_num = barberJson.getString("service_num");
					entity.barber_id=barberJson.getString("barber_id");
					// Copies whichever store is selected at the time the response arrives.
					entity.store_id=store_id;
					lists.add(entity);
				}
				adapter.notifyDataSetChanged();
				break;
			}

		} catch (Exception e) {
			// The list was cleared before the loop, so it holds only the barbers parsed before the
			// failure. For example, if the third barber has no year, the first two are shown.
			adapter.notifyDataSetChanged();
			Utils.showToast(this, "数据异常，请稍后重试");
		}
	}

	@Override
	public void errorCallback(int tag) {
		Utils.closeDialog(dialog);
		// The refresh indicator is also stopped on connection failure, so the list can be pulled
		// again.
		prlData.onRefreshComplete();
		Utils.showToast(this, "服务器连接失败，请稍后重试");
	}
}
