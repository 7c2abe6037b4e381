/*
 * Shows a title and message in a full-screen layout and closes itself by popping the back stack.
 * Taps on the root view and on the cancel button close it, and taps on the content panel are
 * swallowed. The commit button first calls the listener given to the constructor and then closes
 * it.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.android.comm.utils.NetWorkHelper;
import cn.lanvevia.yxtea.R;

public class FloatDialogFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = FloatDialogFragment.class.getSimpleName();
    private String title;
    private String message;
    private TextView reasonTextView;
    private View.OnClickListener listener;

    public FloatDialogFragment() {
    }

    /**
     * title, message and listener are set only here; the no-argument constructor leaves them null.
     */
    public FloatDialogFragment(String title,String message,View.OnClickListener listener) {
        this.title = title;
        this.message = message;
        this.listener = listener;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_dialog;
    }

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean showRightButton() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        rootView.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_message)).setText(message);
        reasonTextView = (TextView) rootView.findViewById(R.id.tv_order_reason);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The content panel gets its own listener, so taps inside it do not reach the root, which
        // would close the fragment.
        rootView.findViewById(R.id.content).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        if (NetWorkHelper.breakViewClick(v)) {
            return;
        }
        switch (v.getId()) {
            // Swallows taps on the panel.
            case R.id.content:
                break;
            case R.id.btn_commit:
                if(listener != null){
                    // The listener gets the commit button as its view and runs before the back
                    // stack is popped.
                    listener.onClick(v);
                }
                getFragmentManager().popBackStack();
                break;
            default:
                getFragmentManager().popBackStack();
                break;

        }
    }
}
