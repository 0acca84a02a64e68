package com.ixsario.jiandaoxia.command;

import android.app.Activity;
import android.app.Application;

import com.ixsario.jiandaoxia.R;
import com.ixsario.jiandaoxia.entity.OrderEntity;
import com.ixsario.jiandaoxia.entity.UserInfoEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: state shared by the screens (the logged-in barber, the current orders), the
 * image loader, the WeChat handle and the list of open activities for exiting.
 */
public class MyApplication extends Application {
    /** The logged-in barber's id. */
    public static String id;
    public static UserInfoEntity userInfoEntity;
    /** The orders shown by OrderActivity and AppointmentDetailActivity; never null. */
    public static List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
    public static ImageLoader loader;
    public static IWXAPI iwxapi;
    private static List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        loader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; a new application drops the old configuration.
        if (loader.isInited()) {
            loader.destroy();
        }
        loader.init(ImageLoaderConfiguration.createDefault(this));
        String appId = getString(R.string.wx_app_id);
        iwxapi = WXAPIFactory.createWXAPI(this, appId, true);
        iwxapi.registerApp(appId);
    }

    /**
     * Display options that show resId while loading and for an empty or failed url.
     */
    public static DisplayImageOptions inintOptions(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Exits the app: finishes every added activity and clears the list. The process is left
     * running.
     */
    public static void AppExit() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
