/*
 * Feeds a list widget with one row per BarberEntity, showing name, tags, order count, years of
 * experience and a remote head image. Rows are recycled through a ViewHolder kept in the view's
 * tag, so every bind rewrites each field. Tapping a row's action text opens SchedulingActivity
 * with that barber's id, store id and name as extras. The list and context are kept as given and
 * read at bind time and click time.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.command.MyApplication;
import com.ixsario.jiandaoxia.entity.BarberEntity;
import com.ixsario.jiandaoxia.ui.SchedulingActivity;
import com.ixsario.jiandaoxia.widget.RoundImageView;

import java.util.List;

public class BarberManageAdapter extends BaseAdapter {
    private List<BarberEntity> barberEntities;
    private Context context;

    public BarberManageAdapter(List<BarberEntity> barberEntities, Context context) {
        this.barberEntities = barberEntities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return barberEntities == null ? 0 : barberEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return barberEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_barber, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvMajar = (TextView) convertView.findViewById(R.id.tvMajar);
            holder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
            holder.tvAction = (TextView) convertView.findViewById(R.id.tvAction);
            holder.ivIcon = (RoundImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        BarberEntity entity = barberEntities.get(position);
        // A fresh listener is set on each bind, so a recycled row opens the barber now at this
        // position, read from the list at click time.
        holder.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SchedulingActivity.class).putExtra("barber_id", barberEntities.get(position).barber_id)
                        .putExtra("store_id", barberEntities.get(position).store_id).putExtra("barberName", barberEntities.get(position).name));
            }
        });
        holder.tvName.setText(entity.name);
        holder.tvMajar.setText(entity.tags);
        // Joins the order count and years; for example, service_num 12 and year 5 give "12单", a
        // tab, then "从业经验5年".
        holder.tvYear.setText(entity.service_num+"单\t从业经验"+entity.year+"年");
        // headimgurl is a path appended to a fixed host; the display options come from
        // MyApplication.inintOptions with the default head drawable.
        MyApplication.loader.displayImage("http://img.host.example" + entity.headimgurl, holder.ivIcon, MyApplication.inintOptions(R.drawable.img_head_default));
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvMajar;
        TextView tvYear;
        TextView tvAction;
        RoundImageView ivIcon;

    }
}
