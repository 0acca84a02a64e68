package com.ixsario.jiandaoxia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.jiandaoxia.R;

/**
 * Vertical layout holding a refreshable view and one indicator (layout ptr_header). A vertical
 * drag, down while the view is at its top or up while it is at its bottom, is taken from the
 * view when the Mode allows that direction; released past the threshold, it shows the
 * indicator ("正在刷新...") and calls the listener. onRefreshComplete hides the indicator.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called with the widget when a pull down (start) or a pull up (end) is released. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Drag distance, in dp, past which a release refreshes. */
    private static final int PULL_THRESHOLD_DP = 60;

    private T refreshableView;
    private View indicator;
    private View indicatorProgress;
    private TextView indicatorText;
    private Mode mode;
    private OnRefreshListener2<T> listener;
    private int touchSlop;
    private int threshold;
    private float downX;
    private float downY;
    /** 0 when not dragging, 1 pulling down from the top, -1 pulling up from the bottom. */
    private int dragDirection;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mode = Mode.BOTH;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        indicator = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
        indicatorProgress = indicator.findViewById(R.id.ptr_progress);
        indicatorText = (TextView) indicator.findViewById(R.id.ptr_text);
        indicator.setVisibility(View.GONE);
        refreshableView = createRefreshableView(context, attrs);
        addViewInternal(indicator, -1, indicator.getLayoutParams());
        addViewInternal(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the view that scrolls inside this widget. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top (nothing above to scroll to). */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom (nothing below to scroll to). */
    protected abstract boolean isReadyForPullEnd();

    /** Adds a child to this layout itself, bypassing any addView override of a subclass. */
    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh: the indicator is hidden and new pulls are accepted again. */
    public final void onRefreshComplete() {
        refreshing = false;
        dragDirection = 0;
        indicator.setVisibility(View.GONE);
    }

    private boolean enabled() {
        return mode != Mode.DISABLED && !refreshing;
    }

    /** Starts a drag when the move is vertical, past the slop and allowed here; true if dragging. */
    private boolean checkStartDrag(MotionEvent ev) {
        if (dragDirection != 0) {
            return true;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
            dragDirection = 1;
        } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
            dragDirection = -1;
        } else {
            return false;
        }
        showIndicator(dragDirection < 0);
        updateIndicator(ev);
        return true;
    }

    /** Puts the indicator above (pull down) or below (pull up) the refreshable view. */
    private void showIndicator(boolean atEnd) {
        removeView(indicator);
        addViewInternal(indicator, atEnd ? -1 : 0, indicator.getLayoutParams());
        indicatorProgress.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
    }

    private void updateIndicator(MotionEvent ev) {
        if (Math.abs(ev.getY() - downY) >= threshold) {
            indicatorText.setText("松开刷新");
        } else {
            indicatorText.setText(dragDirection > 0 ? "下拉刷新" : "上拉加载");
        }
    }

    private void startRefresh() {
        boolean down = dragDirection > 0;
        refreshing = true;
        dragDirection = 0;
        indicatorProgress.setVisibility(View.VISIBLE);
        indicatorText.setText("正在刷新...");
        if (listener != null) {
            if (down) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkStartDrag(ev);
            default:
                return dragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkStartDrag(ev)) {
                    updateIndicator(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (checkStartDrag(ev) && Math.abs(ev.getY() - downY) >= threshold) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
