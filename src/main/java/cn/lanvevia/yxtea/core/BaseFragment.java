/*
 * Template for fragments: onCreateView runs init, initViews and initEvents in that order, then
 * returns mView as the fragment's view.
 */
package cn.lanvevia.yxtea.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子类在 onCreateView 中先给 mView 赋值，再返回 super.onCreateView(...)
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;

    protected abstract void init();

    protected abstract void initViews();

    protected abstract void initEvents();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs first, so a subclass can build its state there before initViews looks up views
        // and initEvents wires listeners.
        init();
        initViews();
        initEvents();
        return mView;
    }

    /**
     * Searches inside mView, not the activity, so it finds only views of this fragment's layout.
     * It fails while mView is still null.
     */
    protected View findViewById(int id) {
        return mView.findViewById(id);
    }
}
