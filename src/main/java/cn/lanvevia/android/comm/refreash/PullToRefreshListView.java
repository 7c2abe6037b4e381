/*
 * Pull-to-refresh wrapper around a plain ListView. It decides when a pull may start, forwards
 * header height changes to an optional listener, and passes the adapter and scroll listener
 * straight to the inner list.
 */
package cn.lanvevia.android.comm.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private OnHeaderScrollListener onHeaderScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        // An empty list counts as being at the top, so a pull works even with no rows.
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // At the top means the first visible row is position 0 and its top edge has not moved
        // above the list's top padding. A first row scrolled even partly out of view blocks the
        // pull.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void onHeaderScroll(boolean isRefreashing, boolean istop, int value) {
        if (onHeaderScrollListener != null) {
            onHeaderScrollListener.onHeaderScroll(isRefreashing, istop, value);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        onHeaderScrollListener = listener;
    }

    public interface OnHeaderScrollListener {
        void onHeaderScroll(boolean isRefreashing, boolean istop, int value);
    }
}
