/*
 * Shows a dialog with a title, a message and the refuse cause the order carries. initView fills
 * the three texts, reading all values back from the arguments after a rebuild. onClick closes the
 * dialog on a tap on the commit button or on the root, while taps on the content view stop there.
 */
package cn.lanvevia.yxtea.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;

/**
 * 显示取消理由
 */
public class ClassRoomOrderMoreShowReasonFloatFragment extends BaseFragment implements View.OnClickListener {

    private TextView reasonTextView;
    private String title;
    private String message;
    private ClassRoomOrder mOrder;

    public static String TAG = ClassRoomOrderMoreShowReasonFloatFragment.class.getSimpleName();

    public ClassRoomOrderMoreShowReasonFloatFragment() {
    }

    /**
     * The order must be non-null: initView reads its refuse cause. All three are also kept in the
     * arguments for a fragment the system rebuilds with the empty constructor.
     */
    public ClassRoomOrderMoreShowReasonFloatFragment(String title, String message, ClassRoomOrder order) {
        mOrder = order;
        this.title = title;
        this.message = message;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putSerializable("order", order);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_show_reason;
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
        // A null mOrder marks a rebuild through the empty constructor. The constructor sets title,
        // message and order together, so all three are restored together.
        if (mOrder == null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            mOrder = (ClassRoomOrder) getArguments().getSerializable("order");
        }
        rootView.setOnClickListener(this);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleTextView.setText(title);
        TextView messageTextView = (TextView) rootView.findViewById(R.id.tv_message);
        messageTextView.setText(message);
        reasonTextView = (TextView) rootView.findViewById(R.id.tv_order_reason);
        // The content view gets its own listener, so taps inside the dialog body hit the empty
        // case and leave it open.
        rootView.findViewById(R.id.content).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        reasonTextView.setText(mOrder.getConfirmRefuseCause());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed on every tap, including taps on the content that keep the
        // dialog open.
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.content:
                break;
            case R.id.btn_commit:
                getFragmentManager().popBackStack();
                break;
            default:
                getFragmentManager().popBackStack();
                break;
        }
    }


}
