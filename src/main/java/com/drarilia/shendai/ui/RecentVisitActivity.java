/*
 * Lists visit records fetched from api/user/visitRecord, with pull-to-refresh and an empty
 * placeholder. The data reloads in onResume and on each pull. The callback stops the refresh
 * indicator and then either fills the adapter or swaps the list for the empty box.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.RecentVisitAdapter;
import com.drarilia.shendai.model.VisitRecord;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class RecentVisitActivity extends BaseActivity {
    ImageView backImg;
    PullToRefreshListView listView;
    private RecentVisitAdapter adapter;
    /**
     * Placeholder shown in place of the list when the server returns no records.
     */
    private RelativeLayout emptyBox;

    @Override
    protected void initData() {
        super.initData();
        adapter = new RecentVisitAdapter(getApplicationContext());
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_recent_visit);
        emptyBox = findViewById(R.id.empty_box);
        backImg = findViewById(R.id.back_img);
        listView = findViewById(R.id.listview);
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        listView.setAdapter(adapter);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A pull calls the same getData as onResume; the refresh indicator is stopped inside that
        // request's callback.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the records match the server each time it
        // becomes visible.
        getData();
    }

    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().req("api/user/visitRecord").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // Called before the status check so the refresh indicator ends whatever the
                // response holds. A status other than 1 leaves the list and the visibility
                // unchanged.
                listView.onRefreshComplete();
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    List<VisitRecord> list = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), new TypeToken<List<VisitRecord>>() {
                    }.getType());
                    // An empty result hides the list and shows the empty box instead. A non-empty
                    // result swaps the adapter data and shows the list again.
                    if (list.size() > 0) {
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String data) {
                super.onError(data);
                // Without this call the pull indicator would stay active after a failed request.
                listView.onRefreshComplete();
            }
        });
    }
}
