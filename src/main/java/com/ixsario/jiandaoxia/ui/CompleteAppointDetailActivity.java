/*
 * Shows the detail of one completed, closed or expired appointment order. onCreate registers the
 * activity with MyApplication and reads order_id from the intent. orderDetail then sends one
 * signed request, and successCallback fills the views from its response. The order status decides
 * which optional rows become visible. The avatar and phone taps use the loaded order, so they do
 * nothing until the response has arrived.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.OrderEntity;
import com.ixsario.jiandaoxia.util.DateUtils;
import com.ixsario.jiandaoxia.util.HttpUtilHelper;
import com.ixsario.jiandaoxia.util.UtilJSONHelper;
import com.ixsario.jiandaoxia.util.Utils;
import com.ixsario.jiandaoxia.widget.LoadingDialog;
import com.ixsario.jiandaoxia.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * Only one request tag is used, so each callback deals with the order detail response or with
 * nothing.
 */
public class CompleteAppointDetailActivity extends Activity implements View.OnClickListener,
        HttpUtilHelper.HttpUtilHelperCallback {
    /**
     * Tag sent with the detail request and matched in successCallback; a response with any other
     * tag is ignored there.
     */
    private static final int URL_APPOINTMENT_ORDER_DETAIL = 0;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题

    @ViewInject(R.id.tv_kehu_name_wc)
    private TextView tv_kehu_name_wc;//用户名
    @ViewInject(R.id.iv_head_kehu_wc)
    private RoundImageView iv_head_kehu_wc;//用户头像
   @ViewInject(R.id.tv_xdsj_kehu)
    private TextView tv_xdsj;//下单时间
    @ViewInject(R.id.tv_yyxm_kehu)
    private TextView  tv_yyxm;//预约项目
    @ViewInject(R.id.tv_tkje_kehu)
    private TextView tv_tkje;//退款金额
    @ViewInject(R.id.tv_yysj_kehu)
    private TextView tv_yysj;//预约时间
    @ViewInject(R.id.tv_yyzt_kehu)
    private TextView tv_yyzt;//预约状态（已完成，已关闭）
    @ViewInject(R.id.tv_sfje_kehu)
    private TextView tv_sfje;//实付金额
    @ViewInject(R.id.tv_kssj_kehu)
    private TextView tv_kssj;//开始时间
    @ViewInject(R.id.tv_jssj_kehu)
    private TextView tv_jssj;//结束时间
    @ViewInject(R.id.rl_kssj_kehu)
    private RelativeLayout  rl_kssj;//开始时间
    @ViewInject(R.id.rl_jssj_kehu)
    private RelativeLayout  rl_jssj;//结束时间
    @ViewInject(R.id.rl_tkje_kehu)
    private RelativeLayout  rl_tkje;//退款金额

    private HttpUtilHelper utilHelper;
    private RequestParams params;
    /**
     * Taken from the launching intent and placed in the signed data JSON next to the barber id.
     */
    private String order_id;
    private LoadingDialog dialog;
    /**
     * Null until a successful response arrives; both click handlers check for this before using
     * it.
     */
    private OrderEntity orderEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_complete);
        MyApplication.addActivity(this);
        initView();
    }
    private void initView() {
        ViewUtils.inject(this);
        utilHelper = new HttpUtilHelper(this, this);
        dialog = new LoadingDialog(this);
        order_id= getIntent().getStringExtra("order_id");
        tv_title_name.setText("预约详情");
         // The request is sent as soon as the views are ready, and orderDetail shows the loading
         // dialog after queuing it.
         orderDetail(MyApplication.id,order_id);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens MemberActivity with the order's member_id only when the order has loaded and
            // that id is not empty.
            case R.id.iv_head_kehu_wc:
              //跳转到客户详情页面
                if (orderEntity!=null) {
                    if (!Utils.isEmpty(orderEntity.member_id)) {
                        startActivity(new Intent(CompleteAppointDetailActivity.this,MemberActivity.class).putExtra("member_id",orderEntity.member_id));
                    }
                }
              break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_order_phone_kehu:
                // Dials the order's tel only when the order has loaded and the number is not
                // empty.
                if (orderEntity != null && !Utils.isEmpty(orderEntity.tel)) {
                    Utils.callPhone(CompleteAppointDetailActivity.this,orderEntity.tel);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void successCallback(int tag, String result) {
         // The dialog is closed for every tag before parsing, so a failed parse does not leave it
         // open.
         Utils.closeDialog(dialog);
         switch (tag){
             case URL_APPOINTMENT_ORDER_DETAIL:
                 try {
                     JSONObject object = new JSONObject(result);
                     if (object.getBoolean("IsSucceed")) {
                         orderEntity= UtilJSONHelper.getSingleBean(object.getString("Data"),OrderEntity.class);
                        tv_kehu_name_wc.setText(orderEntity.nickname);//用户名
                         MyApplication.loader.displayImage(orderEntity.userheadimgurl,iv_head_kehu_wc, MyApplication.inintOptions(R.drawable.img_head_default));//用户头像
                        tv_xdsj.setText(orderEntity.create_time);//下单时间
                        tv_yyxm.setText(orderEntity.service_name);//预约项目
                        tv_yysj.setText(orderEntity.service_time);//预约时间
                        // The value is concatenated in its string form with 元 appended; tv_tkje
                        // below does the same with refund_price.
                        tv_sfje.setText(orderEntity.totalpay+"元");//实付金额
                         // Status 2 reveals the start and end time rows, 0 reveals the refund row,
                         // and 3 only sets the label; any other status leaves the state label and
                         // optional rows as the layout defines them.
                         if (orderEntity.status.equals("2")) {//已完成
                             rl_kssj.setVisibility(View.VISIBLE);
                             rl_jssj.setVisibility(View.VISIBLE);
                             tv_yyzt.setText("已完成");
                             tv_kssj.setText(orderEntity.service_start_time);//开始时间
                             tv_jssj.setText(orderEntity.service_end_time);//结束时间
                         }else if (orderEntity.status.equals("0")||orderEntity.status.equals("3")){// 0已关闭，3已失效
                              if (orderEntity.status.equals("0")) {
                                  tv_yyzt.setText("已关闭");
                                  rl_tkje.setVisibility(View.VISIBLE);
                                  tv_tkje.setText(orderEntity.refund_price+"元");//退款金额
                              }else if (orderEntity.status.equals("3")) {
                                  tv_yyzt.setText("已失效");
                              }

                         }
                     } else {
                         Utils.showToast(CompleteAppointDetailActivity.this, object.getString("Err"));
                     }
                 } catch (Exception e) {
                     // Any exception while reading the response, such as a missing field, ends in
                     // this generic data error toast.
                     Utils.showToast(CompleteAppointDetailActivity.this, "数据异常，请稍后重试");
                 }
                 break;
         }
    }

    @Override
    public void errorCallback(int tag) {
        Utils.closeDialog(dialog);
        // A connection failure only closes the dialog and shows a message; the request is not
        // retried.
        Utils.showToast(CompleteAppointDetailActivity.this,"服务器连接失败，请稍后重试");
    }
    /*
    * 预约详情
    * */

    private void orderDetail(String barber_id, String order_id) {
        // The data JSON carries both barber_id and order_id, and the sign is derived from that
        // JSON and the timestamp, which are also sent as body parameters.
        long strTime= DateUtils.getStringToDate(DateUtils.getCurrentDate());
        params=new RequestParams("UTF-8");
        String sInput="{\"barber_id\":\""+
                barber_id+
                "\",\"order_id\":\""+order_id+
                "\"}";
        String sign= Utils.getFinalJsonData(sInput,strTime);
        params.addBodyParameter("timestamp",strTime+"");
        params.addBodyParameter("data", sInput);
        params.addBodyParameter("sign",sign);
        utilHelper.doCommandHttpJson(params, "/api.php/Hgj/orderInfo", URL_APPOINTMENT_ORDER_DETAIL);
        Utils.showDialog(dialog);
    }

}
