/*
 * Binds timetable entries to grid cells. Each cell shows the entry's time, plus a second line that
 * depends on its state: booked, busy or free. The state also chooses the cell's background and
 * text colours. The ViewHolder is cached in the cell's tag, and every state branch sets the second
 * line and the colours, so recycled cells never carry over a previous state.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.ReservationTableTimeEntity;
import com.ixsario.jiandaoxia.util.Utils;

import java.util.List;

/**
 * Timetable cells: the time, and the customer's nickname when the time is booked. Booked, busy
 * and free cells have their own colours.
 */
public class ReservationGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<ReservationTableTimeEntity> list;

    public ReservationGridViewAdapter(Context context, List<ReservationTableTimeEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reservation_grid, null);
            holder.ll_item_reservation = convertView.findViewById(R.id.ll_item_reservation);
            holder.tv_reservation_time = (TextView) convertView.findViewById(R.id.tv_reservation_time);
            holder.tv_reservation_name = (TextView) convertView.findViewById(R.id.tv_reservation_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReservationTableTimeEntity entity = list.get(position);
        holder.tv_reservation_time.setText(entity.time);
        int bg, text;
        // A slot counts as booked if either order_id or nickname is non-empty. This test comes
        // first, so a slot with is_busy 1 and an order_id is still drawn as booked. A booked slot
        // with an empty nickname keeps its second line visible but blank.
        if (!Utils.isEmpty(entity.order_id) || !Utils.isEmpty(entity.nickname)) {
            // Booked: the customer's nickname under the time.
            holder.tv_reservation_name.setText(entity.nickname);
            holder.tv_reservation_name.setVisibility(View.VISIBLE);
            bg = 0xffff7f24;
            text = 0xffffffff;
        } else if (entity.is_busy != 0) {
            holder.tv_reservation_name.setText("忙碌");
            holder.tv_reservation_name.setVisibility(View.VISIBLE);
            bg = 0xffdddddd;
            text = 0xff888888;
        } else {
            // Free cells hide the second line, leaving only the time.
            holder.tv_reservation_name.setVisibility(View.GONE);
            bg = 0xffffffff;
            text = 0xff333333;
        }
        // The colours are applied after the branch, once per bind, so each of the three states
        // always sets all three values.
        holder.ll_item_reservation.setBackgroundColor(bg);
        holder.tv_reservation_time.setTextColor(text);
        holder.tv_reservation_name.setTextColor(text);
        return convertView;
    }

    class ViewHolder {
        View ll_item_reservation;
        TextView tv_reservation_time;
        TextView tv_reservation_name;
    }
}
