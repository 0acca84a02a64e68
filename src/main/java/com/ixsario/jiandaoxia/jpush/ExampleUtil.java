package com.ixsario.jiandaoxia.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Push alias operations.
 */
public class ExampleUtil {
    /** Sets the alias. */
    public static final int ACTION_SET = 2;
    /** Deletes the alias. */
    public static final int ACTION_DELETE = 3;
    private static int sequence = 0;

    /**
     * For an alias action, ACTION_SET sets the alias and ACTION_DELETE deletes it; other calls do nothing.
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
