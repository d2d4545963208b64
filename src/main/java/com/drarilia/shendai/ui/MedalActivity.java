/*
 * Medal screen that fills a FlowLayout with 15 copies of the same item layout, with no data bound
 * to them; the back icon finishes the activity.
 */
package com.drarilia.shendai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.view.FlowLayout;

public class MedalActivity extends BaseActivity {

    ImageView backImg;
    FlowLayout mFlowLayout;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_medal);
        backImg = findViewById(R.id.back_img);
        mFlowLayout = findViewById(R.id.flow);

        for (int i = 0; i < 15; i++) {
            //参数2：ViewGroup root  —— 用FlowLayout生成布局参数
            //参数3：boolean attachToRoot —— false，不需要添加到root
            View view = LayoutInflater.from(this).inflate(R.layout.flow_medl_item, mFlowLayout, false);

            // Each item is added by hand so the FlowLayout arranges them in order.
            mFlowLayout.addView(view);
        }
    }

    @Override
    protected void initActions() {
        super.initActions();
        // Passes 10 for each of the four sides; the click listener below finishes the activity.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
