/*
 * Wraps a fling listener in a GestureDetector and reports direction codes to the callback given at
 * construction; each call to Buile makes a new detector.
 */
package cn.lanvevia.yxtea.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Builds a GestureDetector that reports the direction of a fling: 0 up, 1 down, 2 left, 3 right.
 */
public class BuileGestureExt {
    private static final int MIN_DISTANCE = 50;

    private Context context;
    private OnGestureResult onGestureResult;

    public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
        this.context = context;
        this.onGestureResult = onGestureResult;
    }

    public GestureDetector Buile() {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the down event so the detector goes on to see the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The longer axis wins and ties go to the vertical check; e.g. dx = -120, dy = 30
                // reports 2.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // The 50 threshold is in raw pixels; shorter flings return false.
                    if (Math.abs(dx) > MIN_DISTANCE) {
                        onGestureResult.onGestureResult(dx < 0 ? 2 : 3);
                        return true;
                    }
                } else if (Math.abs(dy) > MIN_DISTANCE) {
                    onGestureResult.onGestureResult(dy < 0 ? 0 : 1);
                    return true;
                }
                return false;
            }
        });
    }

    public interface OnGestureResult {
        void onGestureResult(int direction);
    }
}
