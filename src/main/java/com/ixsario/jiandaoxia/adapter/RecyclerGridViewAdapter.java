/*
 * Feeds a RecyclerView grid of image tiles from a list of relative image paths. An empty entry
 * becomes an add tile; a non-empty one shows its image through Glide along with a delete button.
 * Each bind stores the position in the tags of the item view and the delete button. The adapter
 * handles item clicks and a per-holder listener handles delete clicks; both read that tag and
 * report it to the OnItemClickListener.
 */
package com.ixsario.jiandaoxia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.util.AppUtils;
import com.ixsario.jiandaoxia.util.Utils;

import java.util.List;

public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> implements View.OnClickListener {

    private LayoutInflater inf;
    private Activity mContext;
    private List<String> allList;
    private OnItemClickListener onItemClickListener;
    private int width;

    public RecyclerGridViewAdapter(Activity context, OnItemClickListener itemClickListener, List<String> allList) {
        this.mContext = context;
        this.allList = allList;
        this.onItemClickListener = itemClickListener;
        inf = LayoutInflater.from(context);
        // Must be set before any ViewHolder is built, because each holder sizes its tiles from it.
        // It is the first value of AppUtils.getScreenHW minus Utils.dip2px(context, 12).
        width = AppUtils.getScreenHW(context)[0] - Utils.dip2px(context, 12.0F);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.item_work, parent, false);
        // The adapter is the click listener for every item view and finds the row from the tag set
        // in onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            // An empty path shows the add tile. Icon and delete are made INVISIBLE rather than
            // GONE, so they keep their layout space.
            if (Utils.isEmpty(allList.get(position))) {
                viewHolder.delAction.setVisibility(View.INVISIBLE);
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.addAction.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delAction.setVisibility(View.VISIBLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.addAction.setVisibility(View.GONE);
                Glide.with(mContext).load("http://img.host.example" + allList.get(position)).into(viewHolder.icon);
            }
            // Tags are rewritten on every bind, so clicks on recycled holders report the current
            // position.
            viewHolder.itemView.setTag(position);
            viewHolder.delAction.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return allList.size();
    }

    @Override
    public void onClick(View view) {
        onItemClickListener.itemClickListener((Integer) view.getTag());
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);

        void itemDelClickListener(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView delAction;
        LinearLayout addAction;

        public ViewHolder(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            delAction = (ImageView) convertView.findViewById(R.id.delAction);
            addAction = (LinearLayout) convertView.findViewById(R.id.addAction);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // The height is width / 2 * 5 / 4 in integer math; for example, width 1068 gives 534,
            // then 2670, then 667.
            layoutParams.height = width / 2 * 5 / 4;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) addAction.getLayoutParams();
            layoutParams1.height = width / 2 * 5 / 4;
            delAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.itemDelClickListener((Integer) v.getTag());
                }
            });
        }
    }
}
