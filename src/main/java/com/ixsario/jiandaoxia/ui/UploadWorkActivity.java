/*
 * Shows the work-upload screen: it sets the title and sizes the icon so its height follows the
 * available screen width at a fixed ratio, and the back control closes the activity.
 */
package com.ixsario.jiandaoxia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.util.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 作品上传
 */
public class UploadWorkActivity extends Activity {
    @ViewInject(R.id.tv_title_name)
    TextView tv_title_name;
    @ViewInject(R.id.icon)
    ImageView icon;

    private float width;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadwork);
        inintView();
    }

    /**
     * 初始化控件
     */
    private void inintView() {
        ViewUtils.inject(this);
        tv_title_name.setText("作品上传");
        // Available width is the screen width (index 0 of AppUtils.getScreenHW) minus the db20
        // dimension in pixels.
        width = AppUtils.getScreenHW(this)[0] - getResources().getDimension(R.dimen.db20);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)icon.getLayoutParams();
        // Keeps a 341:200 width-to-height ratio; for example, a width of 1040 gives 1040*200/341 =
        // 609.97, truncated to 609. The params object is changed in place during onCreate, before
        // the first layout pass.
        layoutParams.height = (int)(width*200/341);
    }

    /**
     * Public and taking one View, the signature the framework uses for handlers named in a
     * layout's onClick attribute; this class registers no listener itself.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
