package cn.lanvevia.android.comm.art;

import android.widget.AbsListView;

/**
 * Lets a page with a shared header follow the scrolling of its list.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

    void onHeaderScroll(boolean isRefreashing, int value, int pagePosition);
}
