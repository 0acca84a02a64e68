package com.ixsario.jiandaoxia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric, against the API
 * stand-in, and prints that screen. Run by name (see README), not by the default test run.
 */
public class StartExample extends AppTest {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        System.out.println("== " + activity.getClass().getName());
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
