/*
 * Base for fragments whose subclass supplies a layout and title-bar settings. onCreateView
 * inflates the layout once, can stack a title bar above it, runs initView and keeps the result,
 * and later calls hand back that same view tree. The title bar's back button hides the keyboard
 * and pops the back stack. Its right button appears only when showRightButton is true.
 */
package cn.lanvevia.android.comm.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;

/**
 * 子类给出布局和标题栏设置；showActionBar() 为 true 时在内容上方加公用标题栏。
 * initView 每个实例只调用一次，之后复用根布局。
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Context mContext;
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract boolean showActionBar();

    protected abstract String getActionBarTitle();

    protected abstract boolean showRightButton();

    protected abstract void initView(View rootView);

    /**
     * Text for the right button, read only when showRightButton returns true; null by default.
     */
    protected String getRightButtonText() {
        return null;
    }

    protected void onRightButtonClicked() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached tree is detached from its old container
        // before it is returned again. initView is skipped because those views were set up on the
        // first pass.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        View content = inflater.inflate(getLayoutId(), container, false);
        if (showActionBar()) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(createTitleBar(inflater, layout));
            // Height 0 with weight 1 lets the content fill all the space the title bar leaves.
            layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            rootView = layout;
        } else {
            rootView = content;
        }
        initView(rootView);
        return rootView;
    }

    private View createTitleBar(LayoutInflater inflater, ViewGroup parent) {
        View bar = inflater.inflate(R.layout.title_bar, parent, false);
        ((TextView) bar.findViewById(R.id.action_title)).setText(getActionBarTitle());
        bar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.dismissSoftKeyboard(getActivity());
                getFragmentManager().popBackStack();
            }
        });
        if (showRightButton()) {
            TextView next = (TextView) bar.findViewById(R.id.action_next);
            next.setVisibility(View.VISIBLE);
            next.setText(getRightButtonText());
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClicked();
                }
            });
        }
        return bar;
    }
}
