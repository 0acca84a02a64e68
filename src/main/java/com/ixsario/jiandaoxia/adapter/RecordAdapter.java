/*
 * Binds CustomerEntity rows in one of two modes, chosen once at construction by isTop10. In that
 * mode a row shows a badge when is_collect is 1, a use count and lasttime. Otherwise it shows the
 * service name with the price and the service time, with the badge hidden. Both modes set the
 * member name and load the member's head image through Glide with a circular transform.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.CustomerEntity;
import com.ixsario.jiandaoxia.util.GlideCircleTransform;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
    /**
     * Fixed for each adapter instance; switching modes needs a new adapter.
     */
    private boolean isTop10;
    private Context context;
    private List<CustomerEntity> customerEntities;

    public RecordAdapter(Context context, List<CustomerEntity> customerEntities, boolean isTop10) {
        this.context = context;
        this.isTop10 = isTop10;
        this.customerEntities = customerEntities;
    }

    @Override
    public int getCount() {
        return customerEntities != null ? customerEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return customerEntities.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            holder.tv_item_decord_name = (TextView) convertView.findViewById(R.id.tv_item_decord_name);
            holder.tv_item_decord_num = (TextView) convertView.findViewById(R.id.tv_item_decord_num);
            holder.tv_item_decord_time = (TextView) convertView.findViewById(R.id.tv_item_decord_time);
            holder.iv_item_decord_yy = (ImageView) convertView.findViewById(R.id.iv_item_decord_yy);
            holder.riv_itme_record_icon = (ImageView) convertView.findViewById(R.id.riv_itme_record_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isTop10) {
            // The badge shows only when is_collect equals 1; any other value hides it.
            if (customerEntities.get(position).is_collect == 1) {
                holder.iv_item_decord_yy.setVisibility(View.VISIBLE);
            } else {
                holder.iv_item_decord_yy.setVisibility(View.GONE);
            }
            // The label 御用次数 comes before countnumber; for example, countnumber 8 shows "御用次数：8".
            holder.tv_item_decord_num.setText("御用次数：" + customerEntities.get(position).countnumber);
            holder.tv_item_decord_time.setText(customerEntities.get(position).lasttime);
        } else {
            // This mode never shows the badge.
            holder.iv_item_decord_yy.setVisibility(View.GONE);
            // Name and price are joined with no separator; for example, service_name "Cut" and
            // total_price 30 give "Cut30元".
            holder.tv_item_decord_num.setText(customerEntities.get(position).service_name + customerEntities.get(position).total_price + "元");
            holder.tv_item_decord_time.setText(customerEntities.get(position).service_time);
        }
        holder.tv_item_decord_name.setText(customerEntities.get(position).membername);
        // Glide loads memberheadimgurl as given, with no host prefix, and cross-fades the result
        // into the icon.
        Glide.with(context).load(customerEntities.get(position).memberheadimgurl).transform(new GlideCircleTransform(context)).crossFade().into(holder.riv_itme_record_icon);
        return convertView;
    }

    class ViewHolder {
        TextView tv_item_decord_name;
        TextView tv_item_decord_num;
        TextView tv_item_decord_time;
        ImageView iv_item_decord_yy;
        ImageView riv_itme_record_icon;
    }
}
