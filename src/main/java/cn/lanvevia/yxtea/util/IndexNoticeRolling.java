/*
 * Rolls notice titles through a ViewPager on a timer. The constructor installs an adapter that
 * makes one single-line title view per notice. Each timer run posts a step to the next page onto
 * the UI thread, and the task cancels itself once the activity is finishing. The pager, adapter
 * and click handler all read the same notice.data list.
 */
package cn.lanvevia.yxtea.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.TimerTask;

import cn.lanvevia.yxtea.activity.NoticeListActivity;
import cn.lanvevia.yxtea.bean.NoticeBean;

/**
 * Shows the notice titles in the pager and moves to the next one on each run. Tapping a title
 * opens the notice list.
 */
public class IndexNoticeRolling extends TimerTask {
    private final NoticeBean notice;
    private final ViewPager pager;
    private final Activity activity;

    /**
     * Must be created on the main thread: it sets the pager's adapter.
     */
    public IndexNoticeRolling(NoticeBean notice, ViewPager pager, Activity activity) {
        this.notice = notice;
        this.pager = pager;
        this.activity = activity;
        pager.setAdapter(new NoticeAdapter());
    }

    @Override
    public void run() {
        // cancel() stops later runs of this task on its timer.
        if (activity == null || activity.isFinishing()) {
            cancel();
            return;
        }
        // run is called on the timer's thread, so the pager is only touched through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = notice.data.size();
                // With zero or one notice there is nothing to roll.
                if (count > 1) {
                    int next = (pager.getCurrentItem() + 1) % count;
                    // Wraps to the first page without animation: with 3 notices the steps go 0, 1,
                    // 2 animated, then jump back to 0.
                    pager.setCurrentItem(next, next != 0);
                }
            }
        });
    }

    private class NoticeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return notice.data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView tv = new TextView(container.getContext());
            tv.setText(notice.data.get(position).title);
            // Long titles are cut to one line ending in an ellipsis.
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NoticeListActivity.class);
                    // The cast requires the runtime type of notice.data to be Serializable, or a
                    // ClassCastException is thrown on tap.
                    intent.putExtra("listNotice", (Serializable) notice.data);
                    activity.startActivity(intent);
                }
            });
            container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
