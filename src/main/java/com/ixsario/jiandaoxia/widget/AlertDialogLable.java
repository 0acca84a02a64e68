package com.ixsario.jiandaoxia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.adapter.LableAdapter;
import com.ixsario.jiandaoxia.entity.LableEntity;

import java.util.List;

/**
 * Dialog (layout dialog_lable) listing the customer labels through LableAdapter. A tap toggles
 * that label's isSelect, redraws the grid and reports the position; "提交" calls commint().
 * The caller reads the selection from its own list and dismisses the dialog.
 */
public class AlertDialogLable {
    private Context context;
    private List<LableEntity> lableEntities;
    private CommintClickListener listener;
    private Dialog dialog;
    private LableAdapter adapter;

    public interface CommintClickListener {
        void commintItemClickListener(int position);

        void commint();
    }

    public AlertDialogLable(Context context, List<LableEntity> lableEntities,
            CommintClickListener listener) {
        this.context = context;
        this.lableEntities = lableEntities;
        this.listener = listener;
    }

    public AlertDialogLable builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lable, null);
        GridView gridView = (GridView) view.findViewById(R.id.lable_grid);
        adapter = new LableAdapter(lableEntities, context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LableEntity entity = lableEntities.get(position);
                entity.isSelect = !entity.isSelect;
                adapter.notifyDataSetChanged();
                listener.commintItemClickListener(position);
            }
        });
        view.findViewById(R.id.lable_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.commint();
            }
        });
        dialog = AlertDialog.newDialog(context, view);
        return this;
    }

    public AlertDialogLable setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /** Shows the dialog, redrawing the labels since the caller may have reset their selection. */
    public void show() {
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
