// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils, not served by any registry): only the
// field injection for activities that the app uses.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Binds fields annotated with {@link ViewInject} to the views of an activity's content.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets every {@link ViewInject} field of the activity's class and its app superclasses (any
     * visibility, static ones too) to findViewById(id). The layout must already be set.
     */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(activity, activity.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
