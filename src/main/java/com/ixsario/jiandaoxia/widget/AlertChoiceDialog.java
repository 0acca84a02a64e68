package com.ixsario.jiandaoxia.widget;

import android.content.Context;
import android.view.View;

import com.ixsario.jiandaoxia.util.Utils;

/**
 * AlertDialog with a "不再提示" check. Confirming with it checked stores "1" under the TI_SHI
 * preference, and SchedulingActivity then changes slots without asking again.
 */
public class AlertChoiceDialog extends AlertDialog {

    public AlertChoiceDialog(Context context) {
        super(context);
    }

    @Override
    public AlertChoiceDialog builder() {
        super.builder();
        cbChoice.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    protected void onConfirm() {
        if (cbChoice.isChecked()) {
            Utils.putStringSharedPreferences(context, "TI_SHI", "1");
        }
    }
}
