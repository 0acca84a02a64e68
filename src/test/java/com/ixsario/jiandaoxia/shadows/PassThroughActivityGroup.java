package com.ixsario.jiandaoxia.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host adjustment: lets ActivityGroup run its real code (stock Robolectric replaces it). */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends ShadowActivity {
}
