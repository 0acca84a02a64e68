/*
 * Shows the barber's notices as a pull-to-refresh list that grows page by page. onResume resets to
 * page 1 and an empty list, then posts a signed noticeList request. Each pull up from the end asks
 * for the next page without the loading dialog. successCallback appends each returned page to the
 * shared list, and an empty page turns further pulling off. Tapping a row opens
 * NoticeDetailActivity with that notice's id.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.NoticeListAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.NoticeEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.HttpUtilHelper.HttpUtilHelperCallback;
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
 * 公告列表页面
 */
public class NoticeListActivity extends Activity implements OnClickListener,
		HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.lv_notice)
	private PullToRefreshListView lv_notice;
	private static final int NOTICE_LIST_DATA = 0;
	private RequestParams params;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private NoticeListAdapter adapter;
	private NoticeEntity noticeEntity;
	private List<NoticeEntity> lists = new ArrayList<NoticeEntity>();
	/**
	 * Page last requested. onResume sets it back to 1, each pull up adds one, and a failed load
	 * takes one back.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * True for pull-up page loads, which rely on the list's own refresh indicator instead of the
	 * loading dialog.
	 */
	private boolean isLoad = false;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_notice_list);
		initView();
	}

	// 初始化控件
	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("公告");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		adapter = new NoticeListAdapter(this, lists);
		lv_notice.setAdapter(adapter);
		lv_notice.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: from page 1, the first pull up asks for page 2 with a page size of 15.
				pageIndex++;
				isLoad = true;
				getNoticeListData(pageIndex, pageSize);
			}
		});
		lv_notice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NoticeListActivity.this,NoticeDetailActivity.class);
				// The list's positions run one ahead of lists, so position 1 reads lists.get(0).
				intent.putExtra("noticeID", lists.get(position-1).id);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and notifying before the request empties the rows at once, so coming back to
		// this screen reloads from page 1 instead of adding to the old pages.
		lists.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		pageSize = 15;
		isLoad = false;
		// Restores pulling from the end, which an earlier empty page may have set to DISABLED.
		lv_notice.setMode(Mode.PULL_FROM_END);
		getNoticeListData(pageIndex, pageSize);
	}

	// 获取公告列表数据
	private void getNoticeListData(int p, int pageSize) {
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		// p comes from the argument, but the page size sent is the field this.pageSize.
		String sInput = "{\"barber_id\":\"" + MyApplication.id
				+ "\", \"p\":\"" + p + "\", \"pageSize\":\"" + this.pageSize
				+ "\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime + "");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params, "/api.php/Hgj/noticeList",
				NOTICE_LIST_DATA);
		// Only the first page load of each onResume shows the loading dialog.
		if(!isLoad){
			Utils.showDialog(dialog);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		Utils.closeDialog(dialog);
		// Ends the pull-up indicator whether or not the page had rows.
		lv_notice.onRefreshComplete();
		switch (tag) {
		case NOTICE_LIST_DATA:
			try {
				JSONObject jsonObject = new JSONObject(result);
				// When IsSucceed is false, nothing is shown and the list stays as it was.
				if (jsonObject.getBoolean("IsSucceed")) {
					String data = jsonObject.getString("Data");
					JSONArray array = new JSONArray(data);
					if (array.length() == 0) {
						Utils.showToast(this, "没有更多公告了");
						// An empty page means there are no more notices. Turning pulling off stops
						// further page requests until onResume resets the mode.
						lv_notice.setMode(Mode.DISABLED);
						adapter.notifyDataSetChanged();
						return;
					}else{
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							noticeEntity = new NoticeEntity();
							noticeEntity.id = item.getInt("id");
							noticeEntity.title = item.getString("title");
							noticeEntity.update_time = item.getString("time");
							noticeEntity.isread = item.getString("isread");
							lists.add(noticeEntity);
						}
						// The adapter over the same accumulated list is told of each page.
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tag) {
		Utils.closeDialog(dialog);
		lv_notice.onRefreshComplete();
		// A page that did not load is asked again by the next pull up.
		if (pageIndex > 1) {
			// Example: a failed page 3 sets pageIndex back to 2, so the next pull up asks for page
			// 3 again; page 1 is never lowered.
			pageIndex--;
		}
		Utils.showToast(this, "服务器连接失败，请稍后重试");
	}
}
