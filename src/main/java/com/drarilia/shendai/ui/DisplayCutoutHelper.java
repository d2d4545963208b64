/*
 * Writes a display-cutout mode into a window's LayoutParams; BaseActivity calls it on API 28 and
 * up.
 */
package com.drarilia.shendai.ui;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setLayoutInDisplayCutoutMode(
            WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
