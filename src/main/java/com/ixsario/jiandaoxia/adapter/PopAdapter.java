/*
 * Binds entries to single-line popup rows that show only each entry's name. A row is inflated only
 * when none is offered for reuse, and its ViewHolder is cached in the tag. A null list yields no
 * rows.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.StoreEntity;

import java.util.List;

/**
 * Popup list rows showing each entry's name: stores, or barbers in the schedule popup.
 */
public class PopAdapter extends BaseAdapter {
    private Context context;
    private List<StoreEntity> list;

    public PopAdapter(Context context, List<StoreEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the popup can open before data arrives.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);
            holder.tv_pop_name = (TextView) convertView.findViewById(R.id.tv_pop_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only name is read from the entry; its other fields do not affect the row.
        holder.tv_pop_name.setText(list.get(position).name);
        return convertView;
    }

    class ViewHolder {
        TextView tv_pop_name;
    }
}
