package com.brinevik.applib.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Dimension conversion.
 */
public class DimeConvertUtils {

    /**
     * dp to pixels for the context's display density; callers cast the result to int.
     */
    public static float Dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
