/*
 * Shows the barber's own profile page: name, phone, service count, tags, head image and the list
 * of stores, plus entries that open other screens or switch the main tab host. Each onResume
 * clears the store list and posts a signed request for the barber's info. The reply arrives in
 * successCallback under the MYSELF_DATA tag and fills the fields that onClick later passes to
 * other activities. A new head image comes back from CarmerActivity through onActivityResult and
 * is Base64 encoded. It is wrapped into a signed request on a worker thread and handed to the
 * handler, which sends it under MYSELF_HEADIMG_DATA.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.MyselfAddressAdapter;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.MyselfAddressEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.NoScrollListView;
import com.ixsario.jiandaoxia.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *我的个人中心
 */
public class MyselfActivity extends Activity implements OnClickListener,HttpUtilHelperCallback {

	@ViewInject(R.id.ll_back) private LinearLayout ll_back;
	@ViewInject(R.id.tv_title_name) private TextView tv_title_name;
	@ViewInject(R.id.tv_myself_name) private TextView tv_myself_name;
	@ViewInject(R.id.tv_myself_phone) private TextView tv_myself_phone;
	@ViewInject(R.id.iv_myself_headview) private RoundImageView iv_myself_headview;
	@ViewInject(R.id.tv_myself_num) private TextView tv_myself_num;
	@ViewInject(R.id.tv_myself_label) private TextView tv_myself_label;
	@ViewInject(R.id.iv_myself_arrow)private ImageView iv_myself_arrow;
	@ViewInject(R.id.nslv_myself)private NoScrollListView nslv_myself;
	@ViewInject(R.id.layout_myself_statistics) private RelativeLayout layout_myself_statistics;		//营收统计
	@ViewInject(R.id.layout_myself_reservation) private RelativeLayout layout_myself_reservation;	//营业部
	@ViewInject(R.id.layout_myself_resume) private RelativeLayout layout_myself_resume;	//简历
	@ViewInject(R.id.layout_myself_manager_phone) private RelativeLayout layout_myself_manager_phone;	//理发师管理员电话
	@ViewInject(R.id.layout_myself_invisiable) private RelativeLayout layout_myself_invisiable;
	@ViewInject(R.id.layout_myself_notice) private RelativeLayout layout_myself_notice;	//公告
	@ViewInject(R.id.layout_myself_caiwu) RelativeLayout layout_myself_caiwu;
	@ViewInject(R.id.rlManager) private RelativeLayout rlManager;
	@ViewInject(R.id.tvManager) private TextView tvManager;
	@ViewInject(R.id.view1) View view1;
	/**
	 * Tags passed to doCommandHttpJson and handed back to successCallback, which switches on them
	 * to choose how to parse the reply.
	 */
	private static final int MYSELF_DATA = 0;
	private static final int MYSELF_HEADIMG_DATA = 1;
	private MyselfAddressEntity addressEntity;
	private List<MyselfAddressEntity> lists = new ArrayList<MyselfAddressEntity>();
	private MyselfAddressAdapter adapter;	
	private RequestParams params;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Filled from the barberInfo reply. Until the first successful reply they stay null, and
	 * app_openid stays the empty string; onClick passes them on as they are.
	 */
	private String nameStr,phoneStr,app_openid="",headviewStr,ordernumStr,managerPhone;
	private String descriptionStr;
	private String yearStr;
	/**
	 * desstatus and nicknamestatus are forwarded to ResumeActivity and PersonActivity, and a
	 * hasstore of 1 shows the finance row and view1.
	 */
	private int desstatus,nicknamestatus,hasstore;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	private Bitmap bitmap;
	private static final int REQUEST_CODE = 0;	
	private static final int CROP_PHOTO = 10;
	/**
	 * Message 1 arrives from the thread started in getMyselfHeadimgData with the upload's own
	 * request in msg.obj. This handler was created with the activity, so the dialog and the upload
	 * request start on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Utils.showDialog(dialog);
				utilHelper.doCommandHttpJson((RequestParams) msg.obj, "/api.php/Index/headImgUpload", MYSELF_HEADIMG_DATA);
				break;
			}
		}
	};
	//入口，初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_myself);
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//刷新之前的就数据
		lists.clear();
		getMyselfData();
	}
	//初始化布局
	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("我的");
		ll_back.setVisibility(View.GONE);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		adapter = new MyselfAddressAdapter(this,lists);
		nslv_myself.setAdapter(adapter);
		iv_myself_arrow.setOnClickListener(this);
		layout_myself_statistics.setOnClickListener(this);
		layout_myself_reservation.setOnClickListener(this);
		layout_myself_resume.setOnClickListener(this);
		layout_myself_manager_phone.setOnClickListener(this);
		layout_myself_notice.setOnClickListener(this);
		layout_myself_invisiable.setOnClickListener(this);
		rlManager.setOnClickListener(this);
		getMyselfData();
	}
	// 获取个人中心数据
	private void getMyselfData() {
		long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		// The body is this JSON text in data, plus timestamp and a sign that Utils computes from
		// the same text and timestamp. The three go together, so changing sInput after signing
		// would send a sign that no longer belongs to it.
		String sInput = "{\"barber_id\":\""+MyApplication.id+"\"}";
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime+"");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		utilHelper.doCommandHttpJson(params, "/api.php/Index/barberInfo", MYSELF_DATA);
		// Closed by successCallback or errorCallback, whichever answers this request.
		Utils.showDialog(dialog);
	}

	// 修改个人头像
		private void getMyselfHeadimgData(final String imgBase64Str) {
			Utils.showDialog(dialog);
			// The body holding the Base64 image is built off the main thread. The finished params
			// go back through the handler so the request itself starts from the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
					RequestParams params = new RequestParams("UTF-8");
					// The Base64 text is placed inside a JSON string literal by concatenation,
					// which is why onActivityResult strips its newlines first.
					String sInput = "{\"barber_id\":\""+MyApplication.id+"\", \"imgBase64Str\":\""+imgBase64Str+"\"}";
					String sign = Utils.getFinalJsonData(sInput, strTime);
					params.addBodyParameter("timestamp", strTime+"");
					params.addBodyParameter("data", sInput);
					params.addBodyParameter("sign", sign);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = params;
					handler.sendMessage(msg);
				}
			}).start();
		}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_myself_arrow:
			// Passes the values from the last barberInfo reply; before one arrives they are null
			// and nicknamestatus is 0.
			Intent intent = new Intent(this,PersonActivity.class);
			intent.putExtra("name", nameStr);
			intent.putExtra("phone", phoneStr);
			intent.putExtra("nicknamestatus", nicknamestatus);
			startActivity(intent);
			break;
		case R.id.iv_myself_headview:
			Intent intentCarmerActivity = new Intent(this, CarmerActivity.class);
			// A 300 by 300 crop is requested. The result returns through onActivityResult under
			// CROP_PHOTO.
			intentCarmerActivity.putExtra("CROP_X", 300);
			intentCarmerActivity.putExtra("CROP_Y", 300);
			startActivityForResult(intentCarmerActivity, CROP_PHOTO);
			break;
		case R.id.layout_myself_statistics:
			//营收统计
			MainActivity.tv_dd.setTextColor(0xFF727171);
			MainActivity.tv_yj.setTextColor(0xFFDAB866);
			MainActivity.tv_yyb.setTextColor(0xFF727171);
			MainActivity.tv_wd.setTextColor(0xFF727171);
			MainActivity.tabHost.setCurrentTab(1);
			break;
		case R.id.layout_myself_caiwu:
			startActivity(new Intent(this,CaiWuManagementActivity.class).putExtra("app_openid", app_openid));
			break;
		case R.id.layout_myself_invisiable:
			startActivity(new Intent(this,RecordListActivity.class));
			break;
		case R.id.rlManager:
		case R.id.tvManager:
			// isManagerBarber is set by each barberInfo reply, so before the first reply this
			// click does nothing.
			if (isManagerBarber) {
				startActivity(new Intent(this,BarberManagementActivity.class));
			}
			break;
		case R.id.layout_myself_reservation:
			//营业部
			MainActivity.tv_dd.setTextColor(0xFF727171);
			MainActivity.tv_yj.setTextColor(0xFF727171);
			MainActivity.tv_yyb.setTextColor(0xFFDAB866);
			MainActivity.tv_wd.setTextColor(0xFF727171);
			MainActivity.tabHost.setCurrentTab(2);
			break;
		case R.id.layout_myself_resume:
			Intent intent_resume = new Intent(this,ResumeActivity.class);
			intent_resume.putExtra("year", yearStr);
			intent_resume.putExtra("description", descriptionStr);
			intent_resume.putExtra("desstatus", desstatus);
			startActivity(intent_resume);
			break;
		case R.id.layout_myself_manager_phone:
			if (!Utils.isEmpty(managerPhone)) {
				// ACTION_DIAL only opens the dialer with the number filled in, and no call is
				// placed until the user confirms it.
				Intent intent_tel = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+managerPhone));
				startActivity(intent_tel);
			}else{
				Utils.showToast(this, "暂未获取到管理员电话号码");
			}
			break;
		case R.id.layout_myself_manager_wodezuoping:
			startActivity(new Intent(this,MyWorksListActivity.class));
			break;
		case R.id.layout_myself_notice:
			startActivity(new Intent(this,NoticeListActivity.class));
			break;
		}
	}
	// 影像
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Only the crop request that returns an Intent is handled, and the image path
				// comes back in the protraitPath extra.
				if(requestCode == CROP_PHOTO && data!=null){
					Bundle b = data.getExtras();
					if(b!=null){
						bitmap = BitmapFactory.decodeFile(b.getString("protraitPath"));
						String sImage = Utils.bitmapToBase64(bitmap).replace("\n","");
						getMyselfHeadimgData(sImage);
					}
				}
			}
	//成功回调
	@Override
	public void successCallback(int tag, String result) {
		// The dialog is closed before parsing for both tags, so a parse failure cannot leave it
		// showing.
		Utils.closeDialog(dialog);
		Log.d("ixsario", result);
		switch (tag) {
		case MYSELF_DATA:
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean issucceed = jsonObject.getBoolean("IsSucceed");
				// When IsSucceed is false, the server's Err text is shown and nothing on screen
				// changes.
				if(issucceed)
				{
					// Data is read as a string and parsed again as an object. A missing key read
					// with getString, getInt or getJSONArray throws, which lands in the catch and
					// shows the data error toast.
					String data = jsonObject.getString("Data");
					JSONObject json = new JSONObject(data);
					nameStr = json.getString("barber_name");
					phoneStr = json.getString("tel");
					app_openid = json.getString("app_openid");
					headviewStr = json.getString("headimgurl");
					ordernumStr = json.getString("service_num");
					managerPhone = json.getString("callCenters");
					yearStr = json.getString("year");
					desstatus = json.getInt("desstatus");
					nicknamestatus =json.getInt("nicknamestatus");
					hasstore = json.getInt("hasstore");
					descriptionStr = json.getString("description");
					// A barber counts as a manager only when have_closedorder is present and not
					// empty. Otherwise the manager label is hidden with INVISIBLE, which keeps its
					// space in the layout.
					if (json.has("have_closedorder")&&!Utils.isEmpty(json.getString("have_closedorder"))) {
						isManagerBarber = true;
						tvManager.setVisibility(View.VISIBLE);
					}else{
						isManagerBarber = false;
						tvManager.setVisibility(View.INVISIBLE);
					}
					// Each store entry must carry store_name, address and city. The adapter shares
					// this same list, so clearing and refilling it and then notifying is enough to
					// redraw the rows.
					JSONArray array = json.getJSONArray("stores");
					lists.clear();
					for(int i=0;i<array.length();i++)
					{
						addressEntity = new MyselfAddressEntity();
						JSONObject item = array.getJSONObject(i);
						addressEntity.store_name = item.getString("store_name");
						addressEntity.address = item.getString("address");
						addressEntity.city = item.getString("city");
						lists.add(addressEntity);
					}
					adapter.notifyDataSetChanged();
					tv_myself_name.setText(nameStr);
					tv_myself_phone.setText(phoneStr);
					// For example, a service_num of 12 shows as 12单.
					tv_myself_num.setText(ordernumStr+"单");
					tv_myself_label.setText(Utils.getLable(json.getString("tags")));
					MyApplication.loader.displayImage("http://wx.service.example"+headviewStr, iv_myself_headview, MyApplication.inintOptions(R.drawable.img_head_default));
					// Only a hasstore of 1 shows the finance row and its divider view1; any other
					// value hides both.
					if(hasstore==1){
						layout_myself_caiwu.setVisibility(View.VISIBLE);
						view1.setVisibility(View.VISIBLE);
					}else{
						layout_myself_caiwu.setVisibility(View.INVISIBLE);
						view1.setVisibility(View.INVISIBLE);
					}
				}else{
					Utils.showToast(this, jsonObject.getString("Err"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast(this, "数据异常，请稍后重试");
			}
			break;
		
		case MYSELF_HEADIMG_DATA:
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getBoolean("IsSucceed")) {
					// Success only reports the upload; the head image view is not changed in this
					// branch.
					Utils.showToast(this, "上传成功，请等待审核");
				}else{
					Utils.showToast(this, jsonObject.getString("Err"));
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
		Utils.showToast(this, "服务器连接失败，请稍后重试");
	}
	
	// 点击返回键盘响应
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				// Example: a press 1000 ms after the toast is within 2000 ms and calls AppExit,
				// while a press 3000 ms after it shows the toast again and restarts the window.
				if((System.currentTimeMillis()-exitTime) > 2000){  
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
					exitTime = System.currentTimeMillis();   
				}else{
					MyApplication.AppExit();
				}
				// Returning true consumes the back press, so the default handling does not finish
				// the activity.
				return true;   
			}
			return super.onKeyDown(keyCode, event);
		}
		private boolean isManagerBarber = false;//是否是理发师管理者
}
