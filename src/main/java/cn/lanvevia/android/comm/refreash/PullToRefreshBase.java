/*
 * Vertical layout with a text header of height 0 above a view, created by the subclass, that fills
 * the rest. onInterceptTouchEvent watches for a downward drag that begins while isReadyForPullDown
 * is true and then takes over the gesture. onTouchEvent grows the header with the finger and, on
 * release, either starts a refresh or collapses the header. During a refresh every touch passes to
 * the child until onRefreshComplete collapses the header. Each header height change goes through
 * setHeaderHeight, which also reports to onHeaderScroll.
 */
package cn.lanvevia.android.comm.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view under a header: pulling it down past the header's height and letting go
 * starts a refresh, which lasts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is halved: the header grows 1 pixel for every 2 pixels dragged.
     */
    private static final float FRICTION = 2f;

    private T refreshableView;
    private TextView headerView;
    private int headerHeight;
    private int touchSlop;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The refresh threshold is 48 dp, which is 144 pixels on a density-3 screen.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * Called while the header is pulled or shown, with its height in pixels.
     */
    protected void onHeaderScroll(boolean isRefreashing, boolean istop, int value) {
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, or in any other mode, the child gets every touch.
        if (refreshing || mode != Mode.PULL_DOWN_TO_REFRESH) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && isReadyForPullDown()) {
                    // downY is reset here, so the header starts at 0 instead of jumping by the
                    // slop distance.
                    downY = event.getY();
                    dragging = true;
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // At density 3, a 300-pixel drag gives 150, which passes the 144 threshold and
                // shows the release text. Dragging back above the start point clamps the height to
                // 0.
                int height = Math.max(0, (int) ((event.getY() - downY) / FRICTION));
                headerView.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
                setHeaderHeight(height);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The last height set while moving decides the outcome. At or past the threshold,
                // the header snaps to exactly its full height and the listener is told; below it,
                // the header collapses.
                if (headerView.getLayoutParams().height >= headerHeight) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    setHeaderHeight(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onPullDownToRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
        // isReadyForPullDown is evaluated on each call, so listeners get the current top state
        // along with the height.
        onHeaderScroll(refreshing, isReadyForPullDown(), height);
    }
}
