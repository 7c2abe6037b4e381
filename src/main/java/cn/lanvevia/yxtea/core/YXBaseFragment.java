/*
 * Base for fragments that set up their own title bar and answer the back key, with helpers for one
 * reused loading dialog and a one-button alert.
 */
package cn.lanvevia.yxtea.core;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.lanvevia.yxtea.widget.FlippingLoadingDialog;

public abstract class YXBaseFragment extends Fragment {

    protected FlippingLoadingDialog mLoadingDialog;

    /**
     * 子类在自己的根布局里找标题栏控件
     */
    public abstract void initTitleBar();

    /**
     * 返回键；返回 true 表示已处理，false 交给 Activity 出栈
     */
    public abstract boolean onBackPressed();

    protected void showLoadingDialog(String text) {
        // Created on first use and then reused. A null text keeps whatever text it showed last,
        // and touches outside the dialog do not close it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(getActivity(), "");
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (text != null) {
            mLoadingDialog.setText(text);
        }
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title leaves the alert without a title; the single button only closes
        // it.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setPositiveButton("确定", null).show();
    }
}
