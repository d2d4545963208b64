/*
 * Shows the dialog_filter layout as a full-screen dialog, with no behavior beyond display.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drarilia.shendai.R;

/**
 * 筛选
 */
public class FilterDialog extends AlertDialog {
    public FilterDialog(Context context) {
        super(context);
    }
    public FilterDialog (Activity activity, int theme) {
        super(activity, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the screen in both directions, and FLAG_FULLSCREEN hides the status
        // bar.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        init();
    }

    private void init() {
        // This is set after the AlertDialog base onCreate, so this layout replaces the content
        // that onCreate installs.
        setContentView(R.layout.dialog_filter);
    }



}
