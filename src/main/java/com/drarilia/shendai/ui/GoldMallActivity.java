/*
 * Sets up a mall screen with a gift grid and two tabs, where the shared adapter is created in
 * initData and attached to the grid in initViews. The tab taps only change which tab is drawn bold
 * and black; no list data is loaded or switched here.
 */
package com.drarilia.shendai.ui;

import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.MallAdapter;

public class GoldMallActivity extends BaseActivity {

    private MallAdapter adapter;

    ImageView backImg;
    GridView gridView;


    TextView receiveText;
    TextView buyText;

    @Override
    protected void initData() {
        super.initData();
        adapter = new MallAdapter(getApplicationContext());
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_gold_mall);

        backImg = findViewById(R.id.back_img);
        gridView = findViewById(R.id.gridview);
        receiveText = findViewById(R.id.receive_text);
        buyText = findViewById(R.id.buy_text);


        gridView.setAdapter(adapter);
        // Widens the back button's touch area by 10 on each side.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(v -> finish());

        receiveText.setOnClickListener(v -> {
            selectTab(receiveText);

        });

        buyText.setOnClickListener(v -> {
            selectTab(buyText);

        });

    }

    /**
     * Resets both tabs to normal hint text, then highlights the one passed in.
     */
    private void selectTab(TextView view) {
        receiveText.setTypeface(null, Typeface.NORMAL);
        buyText.setTypeface(null, Typeface.NORMAL);
        receiveText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        buyText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        view.setTextColor(getResources().getColorStateList(R.color.text_black));
        view.setTypeface(null, Typeface.BOLD);
    }


}
