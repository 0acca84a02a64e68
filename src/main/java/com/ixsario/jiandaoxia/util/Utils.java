package com.ixsario.jiandaoxia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the screens: checks, toasts, dialogs, the request sign, preferences.
 */
public class Utils {
    /** The preferences file that holds the user id (LoginActivity writes "id" there too). */
    private static final String PREFS = "jdx";

    /** True for null or "". Spaces are not trimmed. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** An 11-digit mobile number starting with 13 to 19. */
    public static boolean isValidPhoneNum(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the dialog unless it is showing or its activity is finishing. */
    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = dialog.getOwnerActivity();
        Context context = dialog.getContext();
        while (activity == null && context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        if (activity != null && activity.isFinishing()) {
            return;
        }
        dialog.show();
    }

    /** Dismisses the dialog if it is showing. */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The request sign: lowercase hex MD5 of the UTF-8 bytes of data + timestamp. */
    public static String getFinalJsonData(String data, long timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((data + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void putStringSharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The stored string, or "" when there is none. */
    public static String getSharedPreferences(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenHW(Context context) {
        return AppUtils.getScreenHW(context);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The amount with two decimals, e.g. 12.5 gives "12.50". */
    public static String setTwocount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** The bitmap as JPEG, in Base64.DEFAULT (with line breaks). */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Comma-separated tags as one line separated by spaces, e.g. "a,b" gives "a b"; "" for empty. */
    public static String getLable(String tags) {
        if (isEmpty(tags)) {
            return "";
        }
        StringBuilder line = new StringBuilder();
        for (String tag : tags.split(",")) {
            if (tag.length() == 0) {
                continue;
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(tag);
        }
        return line.toString();
    }
}
