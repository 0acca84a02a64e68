/*
 * builder inflates dialog_alert, keeps its views in fields and wraps them in a Dialog through
 * newDialog, which AlertDialogLable also uses. Every setter and show rely on those fields, so
 * calling them before builder throws NullPointerException. Each button setter makes its button
 * visible, and the divider appears once both buttons are. AlertChoiceDialog reuses context and
 * cbChoice and hooks onConfirm.
 */
package com.ixsario.jiandaoxia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;

/**
 * Message dialog (layout dialog_alert) with up to two buttons: builder() first, then setMsg and
 * the buttons, then show(). Each button runs its listener and dismisses the dialog.
 */
public class AlertDialog {
    protected Context context;
    protected Dialog dialog;
    protected TextView txtMsg;
    protected CheckBox cbChoice;
    private TextView btnNeg;
    private TextView btnPos;
    private View lineBtn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        txtMsg = (TextView) view.findViewById(R.id.alert_msg);
        cbChoice = (CheckBox) view.findViewById(R.id.alert_check);
        btnNeg = (TextView) view.findViewById(R.id.alert_btn_neg);
        btnPos = (TextView) view.findViewById(R.id.alert_btn_pos);
        lineBtn = view.findViewById(R.id.alert_line);
        dialog = newDialog(context, view);
        return this;
    }

    /** A dialog without a title that shows view at 85% of the screen width, on no background. */
    static Dialog newDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width comes from the screen, e.g. 1080 px wide gives 918 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background leaves only the inflated view's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btnNeg.setText(text);
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The listener runs while the dialog is still showing, and the dialog is dismissed
                // afterwards.
                dialog.dismiss();
            }
        });
        showLine();
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btnPos.setText(text);
        btnPos.setVisibility(View.VISIBLE);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs first, so AlertChoiceDialog has stored TI_SHI before the caller's
                // listener runs.
                onConfirm();
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        showLine();
        return this;
    }

    /** Runs on the positive button before its listener; subclasses add their own step. */
    protected void onConfirm() {
    }

    private void showLine() {
        // Each button setter calls this, so the divider appears only after the second button is
        // set and is never hidden again.
        if (btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE) {
            lineBtn.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        dialog.show();
    }
}
