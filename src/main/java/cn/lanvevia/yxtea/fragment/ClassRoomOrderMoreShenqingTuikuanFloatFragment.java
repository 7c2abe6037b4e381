/*
 * Shows a dialog layout that closes on any tap except one landing on the content view, which does
 * nothing.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.bean.ClassRoomOrder;

public class ClassRoomOrderMoreShenqingTuikuanFloatFragment extends BaseFragment implements View.OnClickListener {

    private ClassRoomOrder mOrder;

    public ClassRoomOrderMoreShenqingTuikuanFloatFragment() {
    }

    /**
     * The order is stored only in mOrder; unlike the other dialogs here, it is not put in the
     * arguments.
     */
    public ClassRoomOrderMoreShenqingTuikuanFloatFragment(ClassRoomOrder order) {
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
        // The root catches taps outside the content, and they fall to default and close the
        // dialog. The content's own listener stops taps inside it.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.content).setOnClickListener(this);
        // Neither button id appears in the switch, so a tap on either reaches default and just
        // pops the dialog.
        rootView.findViewById(R.id.btn_jujue).setOnClickListener(this);
        rootView.findViewById(R.id.btn_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content:
                break;
            case R.id.btn_cancel:
                getFragmentManager().popBackStack();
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
