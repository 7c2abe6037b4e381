package cn.lanvevia.yxtea.core;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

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

    @Override
    public void onResume() {
        super.onResume();
        // 根布局取得焦点并接收返回键，才能调用 onBackPressed()
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && onBackPressed();
                }
            });
        }
    }

    protected void showLoadingDialog(String text) {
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
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setPositiveButton("确定", null).show();
    }
}
