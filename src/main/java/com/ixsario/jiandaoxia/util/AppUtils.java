package com.ixsario.jiandaoxia.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts used for sizing views.
 */
public class AppUtils {

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenHW(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
