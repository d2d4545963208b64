/*
 * Lists a circle's last messages, taken from the same api/circle/detail response that the detail
 * screen uses. The circle id comes from the "id" intent extra. onResume refetches, so the list is
 * refreshed whenever the screen returns to the front. The more button opens CircleDetailActivity
 * for the same id.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.CircleJoinListAdapter;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class CircleJoinListActivity extends BaseActivity {


    ImageView backImg;
    TextView moreText;
    ListView listView;

    private int circleId;
    //圈主
    private boolean isGroupOwner = true;
    private CircleJoinListAdapter adapter;
    private List<CircleModel.ChatModel> list;

    @Override
    protected void initData() {
        super.initData();
        circleId = getIntent().getIntExtra("id", 0);
        // The adapter is created empty here, attached to the list in initViews, and filled only
        // once a detail response with status 1 arrives.
        adapter = new CircleJoinListAdapter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_circle_join_list);
        backImg = findViewById(R.id.back_img);
        moreText = findViewById(R.id.more_img);
        listView = findViewById(R.id.listview);

        if (!isGroupOwner) {
            moreText.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CircleDetailActivity.class);
                intent.putExtra("id", circleId);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        circleDetail();
    }

    private void circleDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("circle_id", circleId);
        new HttpUtil().req("api/circle/detail").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    CircleModel model = new Gson().fromJson(JSONUtil.parseObj(json).getStr("result"), CircleModel.class);
                    // Only the last_message part of the parsed result is used; the rest of the
                    // circle model is discarded. The list is handed to the adapter as is, even
                    // when it is null.
                    list = model.last_message;
                    adapter.setList(list);
                    // Needed so the ListView redraws with the new list, because setList alone does
                    // not trigger a redraw.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }
}
