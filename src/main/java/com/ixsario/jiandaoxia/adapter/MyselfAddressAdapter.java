/*
 * Binds store entries to list rows, each showing the entry's store_name, city and address in three
 * text views. A row is inflated only when no recycled view is offered. Its ViewHolder is cached in
 * the row's tag, so a rebind skips the findViewById lookups.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.MyselfAddressEntity;

import java.util.List;

/**
 * The barber's stores on the profile screen: store name, city and address.
 */
public class MyselfAddressAdapter extends BaseAdapter {
    private Context context;
    private List<MyselfAddressEntity> list;

    public MyselfAddressAdapter(Context context, List<MyselfAddressEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing; getItem and
        // getView are only asked for positions below this count.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the position rather than the entry when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent the layout's root layout parameters are dropped, and the list
            // supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myself_address, null);
            holder.tv_address_store = (TextView) convertView.findViewById(R.id.tv_address_store);
            holder.tv_address_city = (TextView) convertView.findViewById(R.id.tv_address_city);
            holder.tv_address_detail = (TextView) convertView.findViewById(R.id.tv_address_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three texts are rewritten on every bind, so a reused row never keeps the previous
        // entry's text.
        MyselfAddressEntity entity = list.get(position);
        holder.tv_address_store.setText(entity.store_name);
        holder.tv_address_city.setText(entity.city);
        holder.tv_address_detail.setText(entity.address);
        return convertView;
    }

    class ViewHolder {
        TextView tv_address_store;
        TextView tv_address_city;
        TextView tv_address_detail;
    }
}
