/*
 * Binds schedule slots to grid cells that show the slot's time and a status label. A cell's height
 * is fixed from the screen width passed to the constructor. Each bind sets the label, the colours
 * and a fresh click listener. A tap does not change the cell itself: it only hands the position
 * and the slot to the SchedulOnClickListener. To redraw the cell, that listener has to change the
 * slot and notify the adapter.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.SchedulingBean;

import java.util.List;

/**
 * Schedule slots, a cell each, a quarter of the screen width wide. Status 1 可接单, 2 已预约,
 * 3 不可接单, each in its own colours. A tap on a cell calls updateState.
 */
public class SchedulingAdapter extends BaseAdapter {
    private Context context;
    private SchedulOnClickListener listener;
    private List<SchedulingBean> list;
    private int itemHeight;

    public SchedulingAdapter(Context context, SchedulOnClickListener listener, List<SchedulingBean> list, int screenWidth) {
        this.context = context;
        this.listener = listener;
        this.list = list;
        // Four cells a row, a little shorter than wide.
        this.itemHeight = screenWidth / 4 * 3 / 4;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scheduling, null);
            // The height is set through AbsListView parameters because the row was inflated
            // without a parent. The parameters are set only on first inflation, and reused cells
            // keep them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            holder.ll_item_scheduling = convertView.findViewById(R.id.ll_item_scheduling);
            holder.tv_scheduling_time = (TextView) convertView.findViewById(R.id.tv_scheduling_time);
            holder.tv_scheduling_state = (TextView) convertView.findViewById(R.id.tv_scheduling_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SchedulingBean bean = list.get(position);
        holder.tv_scheduling_time.setText(bean.time);
        int bg, text;
        // Any status other than 1 or 2, 0 included, falls to the 不可接单 branch.
        if (bean.status == 1) {
            holder.tv_scheduling_state.setText("可接单");
            bg = 0xffffffff;
            text = 0xff333333;
        } else if (bean.status == 2) {
            holder.tv_scheduling_state.setText("已预约");
            bg = 0xffff7f24;
            text = 0xffffffff;
        } else {
            holder.tv_scheduling_state.setText("不可接单");
            bg = 0xffdddddd;
            text = 0xff888888;
        }
        holder.ll_item_scheduling.setBackgroundColor(bg);
        holder.tv_scheduling_time.setTextColor(text);
        holder.tv_scheduling_state.setTextColor(text);
        // Set on every bind, so a recycled cell reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both position and bean are captured from this bind, so the listener receives the
                // slot now shown in the cell.
                listener.updateState(position, bean);
            }
        });
        return convertView;
    }

    /**
     * The adapter calls updateState and changes nothing else itself.
     */
    public interface SchedulOnClickListener {
        void updateState(int position, SchedulingBean bean);
    }

    class ViewHolder {
        View ll_item_scheduling;
        TextView tv_scheduling_time;
        TextView tv_scheduling_state;
    }
}
