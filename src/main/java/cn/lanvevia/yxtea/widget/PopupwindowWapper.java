/*
 * Wraps a full-screen focusable PopupWindow whose tinted frame holds a replaceable content area
 * and a close button. The context-only constructor builds the frame; the layout-id constructor
 * chains to the view constructor, which chains to it and adds the caller's view to the container
 * with id content. setContentView later swaps that view, and the show, dismiss and listener
 * methods pass straight to the PopupWindow.
 */
package cn.lanvevia.yxtea.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.lanvevia.yxtea.R;

public class PopupwindowWapper {
    private View mContentView;
    private final PopupWindow mWindow;
    private final Context mContext;
    private ViewGroup mContainerView;

    private final View view;

    public PopupwindowWapper(Context context) {
        mContext = context;
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.float_dialog_bg)));
        view = View.inflate(mContext, R.layout.popupwindow_float_dialog, null);
        // A click on the frame's root, outside any child that handles the click itself, closes the
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWindow.setContentView(view);
        // Focusable lets the popup take key events such as back, and INPUT_METHOD_NEEDED lets the
        // soft keyboard appear for fields inside the content.
        mWindow.setFocusable(true);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mContainerView = (ViewGroup) view.findViewById(R.id.content);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
    }

    public PopupwindowWapper(Context context, int layoutId) {
        this(context, View.inflate(context, layoutId, null));
    }

    public PopupwindowWapper(Context context, View contentView) {
        this(context);
        mContentView = contentView;
        ViewGroup containerView = (ViewGroup)view.findViewById(R.id.content);
        containerView.addView(mContentView);
    }

    /**
     * Null when the context-only constructor was used and setContentView has not been called.
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * Clears the container before adding, so only one content view is shown at a time; update()
     * applies the change to a popup already showing.
     */
    public void setContentView(View view) {
        mContentView = view;
        mContainerView.removeAllViews();
        mContainerView.addView(view);
        mWindow.update();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }
}
