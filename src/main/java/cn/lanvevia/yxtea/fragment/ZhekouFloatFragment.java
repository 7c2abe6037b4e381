/*
 * Picker for a discount rate. newInstance stores the starting rate and a save listener in fields;
 * initView fills a NumberPicker with 100 labels and selects index 100 - rate. The commit button
 * pops the fragment and reports 100 minus the selected index. Close and cancel pop the fragment
 * without reporting, and taps elsewhere on the root only hide the keyboard.
 */
package cn.lanvevia.yxtea.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.lanvevia.android.comm.base.BaseFragment;
import cn.lanvevia.android.comm.utils.KeyBoardUtils;
import cn.lanvevia.yxtea.R;

/**
 * 设置折扣的对话框：折扣率为整数百分比，85 即 8.5折，100 表示无折扣
 */
public class ZhekouFloatFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ZhekouFloatFragment.class.getSimpleName();

    private int rate;
    private OnSaveListener listener;
    private NumberPicker np_zhekou;

    public ZhekouFloatFragment() {
    }

    public static ZhekouFloatFragment newInstance(int rate, OnSaveListener listener) {
        ZhekouFloatFragment fragment = new ZhekouFloatFragment();
        // Both values live in plain fields; an instance built with the empty constructor has rate
        // 0 and no listener.
        fragment.rate = rate;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_float_zhekou;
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
        // The root also takes clicks, which reach the switch's default case and only close the
        // keyboard.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);

        // 第 0 项为无折扣(100)，第 i 项为 100 - i，即 9.9折 到 0.1折
        String[] values = new String[100];
        values[0] = "无折扣";
        for (int i = 1; i < 100; i++) {
            int r = 100 - i;
            // Tenths come from integer division and remainder: i = 15 gives r = 85, so the label
            // reads 8.5折.
            values[i] = r / 10 + "." + r % 10 + "折";
        }
        np_zhekou = (NumberPicker) rootView.findViewById(R.id.np_zhekou);
        // Stops the picker's inner text field from taking focus, so the value is chosen by
        // scrolling rather than typing.
        np_zhekou.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        np_zhekou.setMinValue(0);
        np_zhekou.setMaxValue(99);
        np_zhekou.setDisplayedValues(values);
        // No wrapping: scrolling stops at 无折扣 at one end and 0.1折 at the other.
        np_zhekou.setWrapSelectorWheel(false);
        // Rates 1 to 99 map to index 100 - rate, e.g. 85 to 15; 100, 0 or any other value selects
        // index 0, no discount.
        np_zhekou.setValue(rate >= 1 && rate <= 99 ? 100 - rate : 0);
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtils.dismissSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.btn_cancel:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_commit:
                // The fragment is popped before the listener runs.
                getFragmentManager().popBackStack();
                if (listener != null) {
                    // Reports 1 to 100: index 0 gives 100, index 99 gives 1.
                    listener.onSave(100 - np_zhekou.getValue());
                }
                break;
            default:
                break;
        }
    }

    public static interface OnSaveListener {
        void onSave(int rate);
    }
}
