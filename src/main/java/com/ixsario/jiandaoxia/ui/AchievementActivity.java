/*
 * Shows the current barber's totals (totalprice, in 元) and counts (amount, in 单) for yesterday,
 * today, last month and this month, and fetches them again each time the screen resumes. onResume
 * calls achievStatistic, which posts a signed request through HttpUtilHelper and shows the loading
 * dialog. HttpUtilHelper then calls back successCallback or errorCallback; both close the dialog,
 * and then they either fill the eight text views or show a toast. The back key must be pressed
 * twice within 2000 ms to exit the whole app through MyApplication.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class AchievementActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    private RequestParams params;
    private LoadingDialog dialog;
    private HttpUtilHelper utilHelper;
    private static final int URL_ACHIEV_STATISTIC = 0;
    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * counts as a stray press.
     */
    private long exitTime = 0;
    @ViewInject(R.id.tv_zryj)
    private TextView tv_zryj;
    @ViewInject(R.id.tv_zrdd) 
    private TextView tv_zrdd;
    @ViewInject(R.id.tv_jryj)
    private TextView tv_jryj;
    @ViewInject(R.id.tv_jrdd)
    private TextView tv_jrdd;
    @ViewInject(R.id.tv_syyj)
    private TextView tv_syyj;
    @ViewInject(R.id.tv_sydd)
    private TextView tv_sydd;
    @ViewInject(R.id.tv_byyj)
    private TextView tv_byyj;
    @ViewInject(R.id.tv_bydd)
    private TextView tv_bydd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        MyApplication.addActivity(this);
        ViewUtils.inject(this);
        // This activity is passed as the callback, so results of every request come back to
        // successCallback or errorCallback with the tag given at request time.
        utilHelper = new HttpUtilHelper(this, this);
        dialog=new LoadingDialog(this);
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	// Runs on every return to the foreground, not only on first creation, so the figures are
    	// reloaded after visiting another screen.
    	achievStatistic(MyApplication.id);
    }
    private void achievStatistic(String barber_id){
    	// Timestamp is the current date string converted to a long by DateUtils; the same value is
    	// sent and also fed into the signature.
    	long strTime = DateUtils.getStringToDate(DateUtils.getCurrentDate());
		params = new RequestParams("UTF-8");
		String sInput = "{\"barber_id\":\"" + barber_id + "\"}";
		// Signature is derived by Utils from the exact data string and timestamp, so both body
		// parameters must be sent unchanged.
		String sign = Utils.getFinalJsonData(sInput, strTime);
		params.addBodyParameter("timestamp", strTime+"");
		params.addBodyParameter("data", sInput);
		params.addBodyParameter("sign", sign);
		// The tag URL_ACHIEV_STATISTIC (0) selects the branch in successCallback that parses this
		// response.
		utilHelper.doCommandHttpJson(params, "/api.php/Index/statistic", URL_ACHIEV_STATISTIC);
		// The dialog is shown after the request is queued and is closed in both callbacks.
		Utils.showDialog(dialog);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_mx:
            startActivity(new Intent(this, MyAppointmentActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void successCallback(int tag, String result) {
    	// Closed before parsing, so a malformed response cannot leave the dialog on screen.
    	Utils.closeDialog(dialog);
    	switch (tag) {
    	case URL_ACHIEV_STATISTIC:
    		try {
    			JSONObject jsonObject = new JSONObject(result);
    			JSONObject data = jsonObject.getJSONObject("Data");
    			// Each period is read with getString and parsed again, which works whether the
    			// server sends a nested object or a JSON string.
    			JSONObject jsonDataY=new JSONObject(data.getString("yesterday"));
    			JSONObject jsonDataT=new JSONObject(data.getString("today"));
    			JSONObject jsonDataLM=new JSONObject(data.getString("lastMonth"));
    			JSONObject jsonDataM=new JSONObject(data.getString("thisMonth"));
    			tv_zryj.setText(jsonDataY.getString("totalprice") + "元");
    			tv_zrdd.setText(jsonDataY.getString("amount") + "单");
    			tv_jryj.setText(jsonDataT.getString("totalprice") + "元");
    			tv_jrdd.setText(jsonDataT.getString("amount") + "单");
    			tv_syyj.setText(jsonDataLM.getString("totalprice") + "元");
    			tv_sydd.setText(jsonDataLM.getString("amount") + "单");
    			tv_byyj.setText(jsonDataM.getString("totalprice") + "元");
    			tv_bydd.setText(jsonDataM.getString("amount") + "单");
    		} catch (Exception e) {
    			// Any missing key or bad JSON lands here; views already set keep their new text
    			// and the rest keep their old text.
    			Utils.showToast(this, "数据异常，请稍后重试");
    		}
    		break;
		default:
			break;
		}
    }

    @Override
    public void errorCallback(int tag) {
    	Utils.closeDialog(dialog);
    	Utils.showToast(this, "服务器连接失败，请稍后重试");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		// Example: a press at 10000 ms with exitTime 0 gives 10000 > 2000, so the toast shows
    		// and exitTime becomes 10000. A second press at 11500 gives 1500, which exits the app.
    		// A gap of exactly 2000 also exits.
    		if ((System.currentTimeMillis() - exitTime) > 2000) {
    			// 大于2000ms则认为是误操作，使用Toast进行提示
    			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    			// 并记录下本次点击“返回键”的时刻，以便下次进行判断
    			exitTime = System.currentTimeMillis();
    		} else {
    			// 小于2000ms则认为是用户确实希望退出程序
    			MyApplication.AppExit();
    		}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
