/*
 * Renders OrderEntity rows, each showing the booked service time, a status label, the service name
 * and the total price. The status string selects the label and decides whether the completion-time
 * field appears. Rows reuse a ViewHolder taken from the view's tag.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.OrderEntity;

import java.util.List;

public class MyAppointmentAdapter extends BaseAdapter {
    private List<OrderEntity> orderEntities;
    private Context context;

    public MyAppointmentAdapter(Context context, List<OrderEntity> orderEntities) {
        this.context = context;
        this.orderEntities = orderEntities;
    }

    @Override
    public int getCount() {
        // Expects a non-null list.
        return orderEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return orderEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_appointment, null);
            holder.tv_yysjd = (TextView) convertView.findViewById(R.id.tv_yysjd);
            holder.tv_appointment_statu = (TextView) convertView.findViewById(R.id.tv_appointment_statu);
            holder.tv_sjs_name = (TextView) convertView.findViewById(R.id.tv_sjs_name);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_wcsj = (TextView) convertView.findViewById(R.id.tv_wcsj);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_yysjd.setText(orderEntities.get(position).service_time);
        // Status "1" shows 未服务 (not yet served), "2" shows 已完成 (completed) with service_end_time,
        // "3" shows 已失效 (expired), and "0" shows 已关闭 (closed). status must be non-null because
        // equals is called on it.
        if (orderEntities.get(position).status.equals("1")) {
            holder.tv_appointment_statu.setText("未服务");
            holder.tv_wcsj.setVisibility(View.GONE);
        } else if (orderEntities.get(position).status.equals("2")) {
            holder.tv_appointment_statu.setText("已完成");
            // Only completed orders show a finish time; each other handled status hides the field,
            // so a recycled row does not carry one over.
            holder.tv_wcsj.setVisibility(View.VISIBLE);
            holder.tv_wcsj.setText(orderEntities.get(position).service_end_time);
        } else if (orderEntities.get(position).status.equals("3")) {
            holder.tv_appointment_statu.setText("已失效");
            holder.tv_wcsj.setVisibility(View.GONE);
        } else if (orderEntities.get(position).status.equals("0")) {
            holder.tv_appointment_statu.setText("已关闭");
            holder.tv_wcsj.setVisibility(View.GONE);
        }
        holder.tv_sjs_name.setText(orderEntities.get(position).service_name);
        // The price gets the yuan suffix; for example, total_price 45 shows "45元".
        holder.tv_money.setText(orderEntities.get(position).total_price + "元");

        return convertView;
    }

    class ViewHolder {
        TextView tv_yysjd;
        TextView tv_appointment_statu;
        TextView tv_sjs_name;
        TextView tv_money;
        TextView tv_wcsj;
    }
}
