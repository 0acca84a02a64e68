package com.ixsario.jiandaoxia.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host adjustment: the real TabActivity, so MainActivity's tabs start their activities. */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends PassThroughActivityGroup {
}
