/*
 * Builds a vertical list from an abstract Adapter. For every group it adds the group's header
 * view, if there is one, then one row holding that group's child views, each with a 5dp margin.
 * setAdapter links the adapter back to this view, so the adapter's notifyDataSetChanged rebuilds
 * it. Every rebuild discards all views and asks the adapter for fresh ones.
 */
package cn.lanvevia.yxtea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Shows the adapter's groups one below the other: each group's header view, then its child views
 * in rows that wrap. Taps on child views go to the OnItemClickListener.
 */
public class SubjectView extends LinearLayout {
    private Adapter adapter;
    /**
     * Read when a click happens, so a listener set after setAdapter still reaches views built
     * earlier.
     */
    private OnItemClickListener onItemClickListener;

    public SubjectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // The back-link lets notifyDataSetChanged reach this view; an adapter handed to a second
        // SubjectView rebuilds only the latest one.
        adapter.subjectView = this;
        rebuild();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void rebuild() {
        // Clearing first keeps repeated rebuilds from stacking copies of every group.
        removeAllViews();
        // 5dp in pixels, truncated by the cast: at density 1.5 it is 7.5, giving 7 px.
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int group = 0; group < adapter.getCount(); group++) {
            View head = adapter.getView(group);
            if (head != null) {
                addView(head, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // One row per group, added even when the group has no children, which leaves an empty
            // row.
            LinearLayoutAuto row = new LinearLayoutAuto(getContext());
            for (int pos = 0; pos < adapter.getChildCount(group); pos++) {
                View child = adapter.getChildView(group, pos);
                if (child == null) {
                    continue;
                }
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // isChildView is true for every click, and header views get no
                            // listener here.
                            onItemClickListener.onItemClick(SubjectView.this, v, true);
                        }
                    }
                });
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                row.addView(child, lp);
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SubjectView parent, View view, boolean isChildView);
    }

    public abstract static class Adapter {
        private SubjectView subjectView;

        public abstract int getCount();

        public abstract Object getItem(int group);

        /**
         * Header view of a group, or null for none.
         */
        public abstract View getView(int group);

        public abstract int getChildCount(int group);

        public abstract Object getChild(int group, int position);

        /**
         * View of one child, or null to leave it out.
         */
        public abstract View getChildView(int group, int position);

        public void notifyDataSetChanged() {
            if (subjectView != null) {
                subjectView.rebuild();
            }
        }
    }
}
