package com.drarilia.shendai.utils;

import android.content.Context;
import android.content.res.Resources;

public class PhoneUtil {

    /**
     * dp to px with the system display density; callers use the result as a pixel size.
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
