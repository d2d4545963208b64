/*
 * Shows the gifts a user has received and sent in a grid, with one tab for each. getData loads
 * both lists in a single request, keeps them in the receivedList and sentList fields, and shows
 * the received list first. Tab taps then switch the shared adapter between the two stored lists
 * without asking the server again. initViews relies on the adapter that initData creates, since it
 * attaches that adapter to the grid.
 */
package com.drarilia.shendai.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.GiftAdapter;
import com.drarilia.shendai.model.GiftModel;
import com.drarilia.shendai.request.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftActivity extends BaseActivity {

    private GiftAdapter adapter;
    ImageView backImg;
    GridView gridView;
    private RelativeLayout emptyBox;
    TextView receiveText;
    TextView buyText;
    TextView countText;
    /**
     * Starts empty and is replaced when getData succeeds, so a tab tap before the reply arrives
     * shows the empty box.
     */
    List<GiftModel> receivedList = new ArrayList<>();
    List<GiftModel> sentList = new ArrayList<>();


    @Override
    protected void initData() {
        super.initData();
        adapter = new GiftAdapter(getApplicationContext());
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_gift);

        emptyBox = findViewById(R.id.empty_box);
        backImg = findViewById(R.id.back_img);
        gridView = findViewById(R.id.gridview);
        receiveText = findViewById(R.id.receive_text);
        buyText = findViewById(R.id.buy_text);
        countText = findViewById(R.id.count_text);

        gridView.setAdapter(adapter);
        // Widens the back button's touch area by 10 on each side.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(v -> finish());

        receiveText.setOnClickListener(v -> {
            selectTab(receiveText);
            // When the list is empty, the empty box replaces the grid and the count shows 0.
            if (receivedList.size() > 0) {
                adapter.setList(receivedList);
                adapter.notifyDataSetChanged();
                // The count is the list size plus a counter suffix; for example, three gifts read
                // "3个".
                countText.setText(receivedList.size() + "个");
                emptyBox.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                countText.setText("0个");
                emptyBox.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

        });

        buyText.setOnClickListener(v -> {
            selectTab(buyText);
            // Same rule as the received tab, applied to the sent list.
            if (sentList.size() > 0) {
                emptyBox.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter.setList(sentList);
                adapter.notifyDataSetChanged();
                countText.setText(sentList.size() + "个");
            } else {
                countText.setText("0个");
                emptyBox.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

        });

        getData();

    }

    /**
     * Resets both tabs to normal hint-coloured text first, then makes the chosen tab black and
     * bold, so exactly one tab is highlighted after each call.
     */
    private void selectTab(TextView view) {
        receiveText.setTypeface(null, Typeface.NORMAL);
        buyText.setTypeface(null, Typeface.NORMAL);
        receiveText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        buyText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        view.setTextColor(getResources().getColorStateList(R.color.text_black));
        view.setTypeface(null, Typeface.BOLD);
    }

    private void getData() {
        Map<String, Object> params = new HashMap<>();
        // Sent with an empty parameter map; the reply holds both lists under "result".
        new HttpUtil().reqGet("api/user/giftRecords").resGet(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String receivedJson = JSONUtil.parseObj(result).getJSONObject("result").getStr("received");
                    Gson gson = new Gson();
                    // Both lists are parsed from the "received" and "sent" fields of the same
                    // "result" object with one Gson instance.
                    receivedList = gson.fromJson(receivedJson, new TypeToken<List<GiftModel>>() {
                    }.getType());
                    String sentJson = JSONUtil.parseObj(result).getJSONObject("result").getStr("sent");
                    sentList = gson.fromJson(sentJson, new TypeToken<List<GiftModel>>() {
                    }.getType());
                    // After loading, the received list is shown, matching a tap on the received
                    // tab; the count text is only set when that list has entries.
                    if (receivedList.size() > 0) {
                        adapter.setList(receivedList);
                        adapter.notifyDataSetChanged();
                        countText.setText(receivedList.size() + "个");
                        emptyBox.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }
                } else {
                    // On a status other than 1, the server's message is shown and both lists keep
                    // their earlier contents.
                    Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
