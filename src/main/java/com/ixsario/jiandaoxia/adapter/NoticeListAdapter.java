/*
 * Binds notices to list rows showing title, time and an unread marker. Rows are inflated once and
 * reused, with a ViewHolder kept in the row's tag. Every field, including the marker's visibility,
 * is set on each bind, so a recycled row shows only the state of its current notice.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.NoticeEntity;

import java.util.List;

/**
 * Notice rows: title, time, and a red dot while the notice is unread (isread "0").
 */
public class NoticeListAdapter extends BaseAdapter {
    private Context context;
    private List<NoticeEntity> list;

    public NoticeListAdapter(Context context, List<NoticeEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to particular notices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent leaves sizing to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
            holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            holder.v_notice_unread = convertView.findViewById(R.id.v_notice_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeEntity entity = list.get(position);
        holder.tv_notice_title.setText(entity.title);
        // The list screen stores the notice's "time" in update_time.
        holder.tv_notice_time.setText(entity.update_time);
        // Only the exact string "0" shows the dot; any other value, null included, hides it. Both
        // branches are needed, or a row recycled from an unread notice would keep its dot.
        holder.v_notice_unread.setVisibility("0".equals(entity.isread) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_notice_title;
        TextView tv_notice_time;
        View v_notice_unread;
    }
}
