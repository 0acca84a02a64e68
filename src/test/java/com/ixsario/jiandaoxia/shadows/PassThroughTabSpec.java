package com.ixsario.jiandaoxia.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host adjustment: the real TabHost.TabSpec. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
