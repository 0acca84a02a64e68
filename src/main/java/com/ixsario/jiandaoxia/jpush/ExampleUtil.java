package com.ixsario.jiandaoxia.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Push alias operations.
 */
public class ExampleUtil {
    /** Sets the alias. */
    private static final int ACTION_SET = 2;
    /** Deletes the alias. */
    private static final int ACTION_DELETE = 3;
    private static int sequence = 0;

    /**
     * For an alias action, action 2 sets the alias and 3 deletes it; other calls do nothing.
     */
    public static void setJpush(Context context, int action, boolean isAliasAction, String alias) {
        if (!isAliasAction) {
            return;
        }
        sequence++;
        if (action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, alias);
        } else if (action == ACTION_DELETE) {
            JPushInterface.deleteAlias(context, sequence);
        }
    }
}
