/*
 * Shows the personal-info layout and does not load data or set listeners.
 */
package com.drarilia.shendai.ui;

import com.drarilia.shendai.R;

public class MyPersonalActivity extends BaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_my_personal);


    }
}
