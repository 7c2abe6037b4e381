/*
 * Builds its layout in code: a horizontal row holding a spinner and a text view, with 16 dp of
 * padding on every side.
 */
package cn.lanvevia.yxtea.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a line of text.
 */
public class FlippingLoadingDialog extends Dialog {
    private TextView textView;

    public FlippingLoadingDialog(Context context, String text) {
        super(context);
        // Must run before setContentView, as window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels: density 2 gives 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        setText(text);
    }

    public void setText(String text) {
        textView.setText(text);
        // Null or empty text hides the view, leaving the spinner alone.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
