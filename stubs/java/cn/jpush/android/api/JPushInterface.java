// Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api; the SDK is not served
// by any registry): the alias is kept in the app's "jpush" preferences instead of on JPush's
// servers.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Sets and deletes the push alias of this device.
 */
public class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ALIAS, alias).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(KEY_ALIAS).commit();
    }
}
