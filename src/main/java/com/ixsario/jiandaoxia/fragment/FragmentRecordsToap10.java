/*
 * Loads one unpaged list of the barber's customers from /api.php/Index/mytoporders and shows it in
 * a list that can only be pulled down. The view reuse, signed request and callback flow are those
 * of FragmentRecords, but the request carries only barber_id, the response's Data is the array
 * itself, and every success replaces the whole list. With no page number, a failure leaves nothing
 * to step back. As there, the dialog shows only until the first pull sets isLoad to false.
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

public class FragmentRecordsToap10 extends Fragment implements
		HttpUtilHelper.HttpUtilHelperCallback {

	private View viewCustom;
	private PullToRefreshListView ptlv_records;
	private RecordAdapter adapter;
	private List<CustomerEntity> customerEntities = new ArrayList<CustomerEntity>();
	private boolean isLoad = true;
	private RequestParams params;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewCustom == null) {
			viewCustom = inflater.inflate(R.layout.fragment_records, null);
			initView(viewCustom);
		}
		ViewGroup parent = (ViewGroup) viewCustom.getParent();
		if (parent != null) {
			parent.removeView(viewCustom);
		}
		return viewCustom;
	}

	private void initView(View view) {
		ptlv_records = (PullToRefreshListView) view
				.findViewById(R.id.ptlv_records);
		// This adapter is given true where FragmentRecords passes false.
		adapter = new RecordAdapter(getActivity(), customerEntities, true);
		ptlv_records.setAdapter(adapter);

		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		// Pulling from the start only means the pull-up handler below is not reached.
		ptlv_records.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptlv_records
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isLoad = false;
						getOrders();
					}

					// Kept empty because OnRefreshListener2 requires both methods.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		getOrders();
	}

	private void getOrders() {

		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());

		params = new RequestParams(HTTP.UTF_8);
		// No page field is sent, so the server's whole answer comes in one response.
		String sInput = "{\"barber_id\":\""
				+ Utils.getSharedPreferences(getActivity(), "JDX_USER_ID")
				+ "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params, "/api.php/Index/mytoporders", 0);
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
				// Each success replaces the rows, so a pull down never leaves duplicates.
				customerEntities.clear();
				// Here Data is the array itself, unlike the members array inside Data used by the
				// paged list.
				JSONArray array = object.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					CustomerEntity entity = UtilJSONHelper.getSingleBean(
							array.getString(i), CustomerEntity.class);
					customerEntities.add(entity);
				}
				adapter.notifyDataSetChanged();
			} else {
				Utils.showToast(getActivity(), object.getString("Err"));
			}
		} catch (Exception e) {
			// On a parse failure the dialog is closed and the user told.
			Utils.closeDialog(dialog);
			Utils.showToast(getActivity(), "数据异常，请稍后重试");
		}
	}

	@Override
	public void errorCallback(int tag) {
		// The list is left as it was; stopping the refresh lets the user pull again.
		Utils.closeDialog(dialog);
		ptlv_records.onRefreshComplete();
	}

}
