/*
 * Shows the customers of the barber whose id is stored under JDX_USER_ID, page by page in a
 * pull-to-refresh list, and writes the total into RecordListActivity's count view. initView wires
 * the adapter and pull listeners, then asks for page 1. getOrders posts a signed request to
 * /api.php/Index/myorders, and HttpUtilHelper answers through successCallback or errorCallback.
 * pageIndex is the state these steps share: pulls change it before the request, and the callbacks
 * read it to replace or append rows and step it back when a later page fails. Once the user pulls,
 * isLoad stays false, so only the first load shows the dialog.
 */
package com.ixsario.jiandaoxia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.RecordAdapter;
import com.ixsario.jiandaoxia.entity.CustomerEntity;
import com.ixsario.jiandaoxia.ui.RecordListActivity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.PullToRefreshBase;
import com.ixsario.jiandaoxia.widget.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRecords extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback {

	private View viewCustom;
	private PullToRefreshListView ptlv_records;
	private RecordAdapter adapter;
	private List<CustomerEntity> customerEntities = new ArrayList<CustomerEntity>();
	private int pageIndex = 1;
	private int pageSize = 15;
	private boolean isLoad = true;
	private RequestParams params;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, so initView and the first request run once per
		// fragment instance, not on each onCreateView.
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_records, null);
			initView(viewCustom);
		}
		// A reused view may still sit in its old container; detaching it avoids the exception
		// Android throws when adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		return viewCustom;
	}

	private void initView(View view) {
		ptlv_records = (PullToRefreshListView) view
				.findViewById(R.id.ptlv_records);
		adapter = new RecordAdapter(getActivity(), customerEntities, false);
		ptlv_records.setAdapter(adapter);

		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());

		ptlv_records
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarting at page 1 makes successCallback clear the list before adding
						// rows.
						pageIndex = 1;
						isLoad = false;
						getOrders(pageIndex, pageSize);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, page 2 becomes 3; a failed load steps it back to 2, so the
						// next pull up asks for 3 again.
						pageIndex += 1;
						isLoad = false;
						getOrders(pageIndex, pageSize);
					}
				});

		getOrders(pageIndex, pageSize);
	}

	private void getOrders(int p, int pageSize) {

		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());

		params = new RequestParams(HTTP.UTF_8);
		String sInput = "{\"barber_id\":\""
				+ Utils.getSharedPreferences(getActivity(), "JDX_USER_ID")
				+ "\", " + "\"p\":\"" + p + "\"}";
		// The sign covers exactly this data string and timestamp, so all three body parameters
		// must come from the same values.
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params, "/api.php/Index/myorders", 0);
		if (isLoad) {
			Utils.showDialog(dialog);
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			Utils.closeDialog(dialog);
			ptlv_records.onRefreshComplete();
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("IsSucceed")) {
				// Later pages are appended to the list the adapter holds, so the rows of earlier
				// pages stay shown.
				if (pageIndex == 1) {
					customerEntities.clear();
				}
				JSONArray array = object.getJSONObject("Data").getJSONArray(
						"members");
				for (int i = 0; i < array.length(); i++) {
					CustomerEntity entity = UtilJSONHelper.getSingleBean(
							array.getString(i), CustomerEntity.class);
					customerEntities.add(entity);
				}
				adapter.notifyDataSetChanged();

				// 客户数量
				RecordListActivity.tv_records_num.setText(object.getJSONObject(
						"Data").getString("count"));

			} else {
				Utils.showToast(getActivity(), object.getString("Err"));
			}
		} catch (Exception e) {
			// A parse failure closes the dialog, says so and gives back the page not loaded.
			Utils.closeDialog(dialog);
			Utils.showToast(getActivity(), "数据异常，请稍后重试");
			if (pageIndex > 1) {
				pageIndex -= 1;
			}
		}
	}

	@Override
	public void errorCallback(int tag) {
		// On a network failure the list is left as it was, and the page not loaded is asked again
		// by the next pull up.
		Utils.closeDialog(dialog);
		ptlv_records.onRefreshComplete();
		if (pageIndex > 1) {
			pageIndex -= 1;
		}
	}
}
