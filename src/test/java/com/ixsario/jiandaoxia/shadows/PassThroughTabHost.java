package com.ixsario.jiandaoxia.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host adjustment: the real TabHost, which starts each tab's activity. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
