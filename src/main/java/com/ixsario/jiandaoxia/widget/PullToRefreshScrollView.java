/*
 * Wraps a ScrollView for the pull-to-refresh base and works out from the scroll offset when pulls
 * may begin. A pull from the start is allowed at offset 0 or less. A pull from the end is allowed
 * once the bottom of the single content child is in view.
 */
package com.ixsario.jiandaoxia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView. Children given in XML are placed inside the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        getRefreshableView().addView(child, index, params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // A ScrollView holds at most one child, so child 0 is all the content. With scrollY at 600
        // and height at 400, a child 1000 tall is at its end. Having no child counts as ready.
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
