/*
 * Shows one selectable tag chip per LableEntity, reusing rows through a ViewHolder stored in the
 * view's tag. Each bind sets the name, hides the count field, and picks the text color and
 * background from the entity's isSelect flag. Both branches set both properties, so a recycled row
 * never keeps the previous row's look.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.LableEntity;

import java.util.List;

public class LableAdapter extends BaseAdapter {
    private List<LableEntity> lableEntities;
    private Context context;

    public LableAdapter(List<LableEntity> lableEntities, Context context) {
        this.lableEntities = lableEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return lableEntities != null ? lableEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lableEntities.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.itme_lable, null);
            holder.tv_itme_labelName = (TextView) convertView.findViewById(R.id.tv_itme_labelName);
            holder.tv_itme_labelNum = (TextView) convertView.findViewById(R.id.tv_itme_labelNum);
            holder.ll_item_lable = (LinearLayout) convertView.findViewById(R.id.ll_item_lable);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_itme_labelName.setText(lableEntities.get(position).lableName);
        // The row layout has a count field, used by MemberTableAdapter; this adapter always hides
        // it.
        holder.tv_itme_labelNum.setVisibility(View.GONE);
        // A selected chip gets text color 0xff222222 on selector_btn_bg1; an unselected chip gets
        // 0xffdab866 on selector_btn_bg.
        if (lableEntities.get(position).isSelect) {
            holder.tv_itme_labelName.setTextColor(0xff222222);
            holder.ll_item_lable.setBackgroundResource(R.drawable.selector_btn_bg1);
        } else {
            holder.ll_item_lable.setBackgroundResource(R.drawable.selector_btn_bg);
            holder.tv_itme_labelName.setTextColor(0xffdab866);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_itme_labelName;
        TextView tv_itme_labelNum;
        LinearLayout ll_item_lable;
    }
}
