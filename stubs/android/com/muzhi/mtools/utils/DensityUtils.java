// Replacement for the mtools library's DensityUtils: dp to pixel conversion.
package com.muzhi.mtools.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
