/*
 * Gives every TextWatcher callback an empty body, so a subclass overrides only the callbacks it
 * needs and inherits no-ops for the rest.
 */
package cn.lanvevia.android.comm.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只需覆写用到的回调
 */
public abstract class AbstractTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
