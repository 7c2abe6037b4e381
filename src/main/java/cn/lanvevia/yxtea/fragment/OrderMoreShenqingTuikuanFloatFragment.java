/*
 * Shows a floating refund-request panel that only dismisses itself. Taps on the root view,
 * btn_jujue or btn_agree hide the keyboard and pop it from the back stack, while taps on the
 * content area do nothing.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.Order;

/**
 * 申请退款的悬浮框
 */
public class OrderMoreShenqingTuikuanFloatFragment extends BaseFragment
        implements View.OnClickListener {
    public static final String TAG = OrderMoreShenqingTuikuanFloatFragment.class
            .getSimpleName();
    private Order mOrder;

    public OrderMoreShenqingTuikuanFloatFragment() {
    }

    public OrderMoreShenqingTuikuanFloatFragment(Order order) {
        mOrder = order;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_order_more_shenqing_tuikuan;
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
        // The content area gets its own listener so taps inside the panel are consumed here and do
        // not reach the root listener, which would close it.
        rootView.findViewById(R.id.content).setOnClickListener(this);
        rootView.findViewById(R.id.btn_jujue).setOnClickListener(this);
        rootView.findViewById(R.id.btn_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_commit:
            // Taps on the root view, btn_jujue and btn_agree all land in this branch and close the
            // panel.
            default:
                getFragmentManager().popBackStack();
                break;
            case R.id.content:
                break;
        }
    }

}
