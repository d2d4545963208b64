/*
 * Shows the message settings layout, and its only behaviour is closing when the back icon is
 * tapped.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;

import com.drarilia.shendai.R;

public class MessageSettingActivity extends BaseActivity {
    ImageView backImg;
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_message_setting);

        backImg = findViewById(R.id.back_img);

        // Adds 10 on each side of the back icon's tappable area, so the small icon is easier to
        // hit.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
