/*
 * Hides or shows the soft keyboard through InputMethodManager.
 */
package cn.lanvevia.android.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    public static void dismissSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Hiding needs a window token; when nothing has focus, the decor view of the same window
        // supplies it.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 可在非主线程调用
     */
    public static void openKeyboard(final EditText editText) {
        // Posting runs the focus request and showSoftInput on the view's UI thread after its
        // pending work, so the view can take focus first.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
