// Stand-in for the pull-to-refresh library's TwinklingRefreshLayout (older 1.0.x API): a container around one scrolling
// child. Pulled down while the child is at its top, it shows the header and calls onRefresh once until finishRefreshing();
// pulled up while the child is at its bottom, it shows the bottom view and calls onLoadMore once until finishLoadmore().
// It takes the touch only for those vertical pulls, so taps and scrolls still reach the child.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int touchSlop;
    // Pulling past headHeight (or bottomHeight) and letting go starts the refresh (or load).
    private final float headHeight;
    private final float maxHeadHeight;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int pull = NONE;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottom) {
        if (bottomView != null) {
            removeView(bottomView.getView());
        }
        bottomView = bottom;
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            if (headerView != null) {
                headerView.onFinish();
                setShownHeight(headerView.getView(), 0);
            }
        }
    }

    public void finishLoadmore() {
        if (loading) {
            loading = false;
            if (bottomView != null) {
                bottomView.onFinish();
                setShownHeight(bottomView.getView(), 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only when no child took the touch, or once a pull has been intercepted.
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == NONE) {
                    if (dy > touchSlop && !refreshing && !canChildScroll(-1)) {
                        pull = PULL_DOWN;
                    } else if (dy < -touchSlop && !loading && !canChildScroll(1)) {
                        pull = PULL_UP;
                    }
                }
                float distance = Math.min(Math.abs(dy), maxHeadHeight);
                if (pull == PULL_DOWN && headerView != null) {
                    headerView.onPullingDown(distance / headHeight, maxHeadHeight, headHeight);
                    // Here the header's height follows the finger one to one and lies over the
                    // content; the library damps the pull with an interpolator and moves the
                    // content down with it.
                    setShownHeight(headerView.getView(), (int) distance);
                } else if (pull == PULL_UP && bottomView != null) {
                    // The bottom view uses the header's 60dp and 120dp sizes here, while the
                    // library has separate bottom heights.
                    bottomView.onPullingUp(distance / headHeight, maxHeadHeight, headHeight);
                    setShownHeight(bottomView.getView(), (int) distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != NONE) {
                    float released = Math.min(Math.abs(ev.getY() - downY), maxHeadHeight);
                    boolean start = ev.getActionMasked() == MotionEvent.ACTION_UP && released >= headHeight;
                    if (pull == PULL_DOWN) {
                        releaseDown(released, start);
                    } else {
                        releaseUp(released, start);
                    }
                    pull = NONE;
                    return true;
                }
                break;
        }
        return pull != NONE;
    }

    private void releaseDown(float released, boolean start) {
        if (headerView != null) {
            headerView.onPullReleasing(released / headHeight, maxHeadHeight, headHeight);
        }
        if (!start) {
            if (headerView != null) {
                setShownHeight(headerView.getView(), 0);
            }
            return;
        }
        refreshing = true;
        if (headerView != null) {
            // The header jumps straight to headHeight here, while the library animates it from the
            // release point to its refresh height.
            setShownHeight(headerView.getView(), (int) headHeight);
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void releaseUp(float released, boolean start) {
        if (bottomView != null) {
            bottomView.onPullReleasing(released / headHeight, maxHeadHeight, headHeight);
        }
        if (!start) {
            if (bottomView != null) {
                setShownHeight(bottomView.getView(), 0);
            }
            return;
        }
        loading = true;
        if (bottomView != null) {
            setShownHeight(bottomView.getView(), (int) headHeight);
            bottomView.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    // The content is the first child (from the XML); header and bottom views are added after it.
    private boolean canChildScroll(int direction) {
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(direction);
    }

    private static void setShownHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
