/*
 * Lists plain label strings in the same row layout as LableAdapter. Any entry containing a colon
 * is split into a name and a count shown side by side. Rows are recycled through a ViewHolder in
 * the view's tag. getItem returns null, so callers reach the text only through the list they
 * passed in.
 */
package com.ixsario.jiandaoxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.util.Utils;

import java.util.List;

public class MemberTableAdapter extends BaseAdapter {
    private List<String> lableName;
    private Context context;

    public MemberTableAdapter(List<String> lableName, Context context) {
        this.lableName = lableName;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return lableName != null ? lableName.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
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
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty entry, or one without a colon, is shown whole with the count hidden. The
        // count's visibility is set in both branches because a recycled row may have shown one.
        if(Utils.isEmpty(lableName.get(position))||!lableName.get(position).contains(":")){
            holder.tv_itme_labelName.setText(lableName.get(position));
            holder.tv_itme_labelNum.setVisibility(View.GONE);
        }else {
            // Example: "Wash:5" gives name "Wash" and count "5". Only the first two parts are
            // shown, so "a:b:c" shows "a" and "b"; "Wash:" keeps its empty count.
            holder.tv_itme_labelName.setText(lableName.get(position).split(":", -1)[0]);
            holder.tv_itme_labelNum.setText(lableName.get(position).split(":", -1)[1]);
            holder.tv_itme_labelNum.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_itme_labelName;
        TextView tv_itme_labelNum;
    }
}
