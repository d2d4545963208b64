/*
 * Lists help and feedback entries in a vertical list and offers a button that opens the feedback
 * form. initViews builds the views and the adapter, then calls loadHelpFeedList, which fetches the
 * entries with a GET request and hands them to the adapter. A reply whose status is not 1 shows
 * the server's message instead.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HelpFeedAdapter;
import com.drarilia.shendai.bean.HelpFeedBean;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpFeedActivity extends BaseActivity {

    ImageView backImg;
    TextView rightText;
    RecyclerView recyclerView;
    HelpFeedAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_help_feed);
        backImg = findViewById(R.id.back_img);
        rightText = findViewById(R.id.right_text);
        recyclerView = findViewById(R.id.recycler_view);
        backImg.setOnClickListener(v -> {
            finish();
        });
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        // The right-hand text opens the feedback form in FeedActivity.
        rightText.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
            startActivity(intent);
        });
        // The adapter must exist before loadHelpFeedList runs, because the success callback writes
        // its entries into it.
        adapter = new HelpFeedAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadHelpFeedList();
    }

    private void loadHelpFeedList() {
        Map<String, Object> params = new HashMap<>();
        new HttpUtil().reqGet("api/info/helpFeedbackList").resGet(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    Gson gson = new Gson();
                    // Unlike the list screens that read "result.list", here "result" itself is
                    // parsed as the array of HelpFeedBean entries.
                    List<HelpFeedBean> helpFeeds = gson.fromJson(JSONUtil.parseObj(result).getStr("result"),
                            new TypeToken<List<HelpFeedBean>>() {
                            }.getType());
                    // Replaces the adapter's data with the parsed entries, then redraws the list.
                    adapter.setData(helpFeeds);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            // Adds nothing to the base callback's error handling, so a failed request leaves the
            // list as it was.
            @Override
            public void onError(String result) {
                super.onError(result);
            }
        });
    }
}
