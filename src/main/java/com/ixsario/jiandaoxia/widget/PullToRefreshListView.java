/*
 * Wraps a ListView for the pull-to-refresh base and tells the base when a pull may begin: at the
 * list's top for a pull from the start, and at its last row for a pull from the end. A list with
 * no adapter, no rows or no child views counts as ready both ways.
 */
package com.ixsario.jiandaoxia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list holds one empty, unselectable header view, so item click
 * positions are one above the index into the adapter's data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // The header is a bare View that carries no data and is not selectable. It still counts in
        // getCount and in list positions, which the pull-end check below relies on.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // This is ready only when position 0 is shown and its top has not scrolled above the top
        // padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // The header is included in this count, so with 10 rows getCount is 11 and last is 10.
        int last = listView.getCount() - 1;
        if (listView.getLastVisiblePosition() < last) {
            return false;
        }
        // This turns a list position into a child index. With last at 10 and the first visible
        // position at 4, it reads child 6.
        View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
        return lastChild != null
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
