/*
 * Lists RecordEntity entries with amount, creation time and a review-status label, reusing rows
 * through a ViewHolder kept in the view's tag. The status string maps to one of three fixed
 * labels.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.RecordEntity;

import java.util.List;

public class RecordTiXianAdapter extends BaseAdapter {
    private Context context;
    private List<RecordEntity> allList;

    public RecordTiXianAdapter(Context context, List<RecordEntity> allList) {
        this.context = context;
        this.allList = allList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return allList != null ? allList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allList.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_caiwu, null);
            holder.caiWuTime = (TextView) convertView.findViewById(R.id.caiWuTime);
            holder.caiWuMoney = (TextView) convertView.findViewById(R.id.caiWuMoney);
            holder.caiWuStatu = (TextView) convertView.findViewById(R.id.caiWuStatu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The amount gets the yuan sign as a prefix; for example, money 200 shows "¥200".
        holder.caiWuMoney.setText("¥" + allList.get(position).money);
        holder.caiWuTime.setText(allList.get(position).create_time);
        // Status "0" shows 待审核 (pending review), "1" shows 已通过 (approved), and "2" shows 已拒绝
        // (rejected). status must be non-null because equals is called on it.
        if (allList.get(position).status.equals("0")) {
            holder.caiWuStatu.setText("待审核");
        } else if(allList.get(position).status.equals("1")){
            holder.caiWuStatu.setText("已通过");
        }else if(allList.get(position).status.equals("2")){
            holder.caiWuStatu.setText("已拒绝");
        }
        return convertView;
    }

    class ViewHolder {
        TextView caiWuTime;
        TextView caiWuMoney;
        TextView caiWuStatu;

    }
}
