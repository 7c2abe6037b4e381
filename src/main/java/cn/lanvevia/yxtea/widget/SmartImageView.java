package cn.lanvevia.yxtea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width / ratio. Without a ratio (from
 * XML) it measures like an ImageView.
 */
public class SmartImageView extends ImageView {
    private float ratio;

    public SmartImageView(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / ratio));
        }
    }
}
