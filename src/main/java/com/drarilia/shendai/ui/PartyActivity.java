/*
 * Loads the user's created and joined parties in one request and shows one of the two lists at a
 * time. The request runs on open and again on each pull-to-refresh. Each load replaces both lists,
 * then shows the list for the current tab, or the empty box when that list has no items. The two
 * tabs only switch which stored list the adapter shows and set isCreate; they never refetch.
 * Tapping a row opens ActivityDetailActivity with that party's id.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HomeActivitiesAdapter;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyActivity extends BaseActivity {

    ImageView backImg;
    PullToRefreshListView listView;
    TextView receiveText,buyText;
    private HomeActivitiesAdapter adapter;
    /**
     * Read from the "type" intent extra, default 0. Any non-zero value hides both tabs, so the
     * screen stays on the joined list, because isCreate starts false and no tab can then be
     * clicked.
     */
    private int type = 0;//非0时隐藏切换标签

    /**
     * Reassigned to a fresh list on each successful load, while joinList is cleared and refilled
     * in place. This works only because getData hands the current list to the adapter after every
     * load.
     */
    private List<ActivityModel> createdList = new ArrayList<>();
    private List<ActivityModel> joinList = new ArrayList<>();
    /**
     * False selects the joined tab and true the created tab. It starts false, so the first load
     * shows joined parties even though selectTab has not styled any tab yet.
     */
    private boolean isCreate = false;
    private RelativeLayout emptyBox;

    @Override
    protected void initData() {
        super.initData();
        type = getIntent().getIntExtra("type",0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_party);

        emptyBox = findViewById(R.id.empty_box);

        backImg = findViewById(R.id.back_img);
        listView = findViewById(R.id.listview);
        receiveText = findViewById(R.id.receive_text);
        buyText = findViewById(R.id.buy_text);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        // The adapter has to exist before getData runs, because the network callback writes
        // straight into it.
        adapter = new HomeActivitiesAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs uses the lists from the last load. A tab with no items shows the
                // empty box instead of the list view.
                isCreate = false;
                selectTab(receiveText);
                if (joinList.size() > 0){
                    adapter.setList(joinList);
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    emptyBox.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
        buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCreate = true;
                selectTab(buyText);
                if (createdList.size() > 0){
                    adapter.setList(createdList);
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    emptyBox.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });

        // Hiding happens after the listeners are attached, so the listeners stay set but cannot be
        // reached.
        if (type != 0){
            receiveText.setVisibility(View.GONE);
            buyText.setVisibility(View.GONE);
        }

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Initial load. Pull-to-refresh reuses the same getData path, so both end in the same
        // callback.
        getData();

        adapter.setOnActivityClickListener(new HomeActivitiesAdapter.OnActivityClickListener() {
            @Override
            public void onActivityClick(int id) {
                Intent intent = new Intent(getApplicationContext(),ActivityDetailActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData(){
        Map<String,Object> params = new HashMap<>();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req("api/party/myParty").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                // The refresh spinner is stopped before the status check, so it also stops when
                // status is not 1. In that case both lists and the views are left as they were.
                listView.onRefreshComplete();
                if (JSONUtil.parseObj(result).getInt("status")  == 1) {
                    // "created" is turned back into a JSON string and read by Gson as a list of
                    // ActivityModel. The response text is parsed again at each JSONUtil.parseObj
                    // call.
                    createdList = new Gson().fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("created"),new TypeToken<List<ActivityModel>>(){}.getType());

                    joinList.clear();
                    // Each "joined" entry wraps a "party" object and a "user" object. Only the
                    // party is added to joinList, so both tabs hold ActivityModel rows.
                    for (int i= 0;i<JSONUtil.parseObj(result).getJSONObject("result").getJSONArray("joined").size();i++){
                        JSONObject item = JSONUtil.parseObj(result).getJSONObject("result").getJSONArray("joined").getJSONObject(i);
                        ActivityModel activityModel = new Gson().fromJson(item.getStr("party"),ActivityModel.class);
                        UserModel userModel = new Gson().fromJson(item.getStr("user"),UserModel.class);
                        joinList.add(activityModel);
                    }

                    // Example: isCreate is false, joinList is empty and createdList has 3 items.
                    // The joined tab is showing, so the empty box appears and the list view is
                    // hidden.
                    if ((isCreate && createdList.size() > 0) ||( !isCreate && joinList.size() > 0)){
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }else{
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // The adapter always gets the list of the current tab, even when that list is
                    // empty and the list view is hidden.
                    adapter.setList(isCreate?createdList:joinList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String result) {
                super.onError(result);
                // On error only the spinner stops. Both lists keep the previous load's data.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Both tabs are first reset to normal weight and the hint colour, so only the tapped tab ends
     * up bold and black.
     */
    private void selectTab(TextView tabTextView) {
        receiveText.setTypeface(null, Typeface.NORMAL);
        buyText.setTypeface(null, Typeface.NORMAL);

        // 重置所有文字颜色
        receiveText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        buyText.setTextColor(getResources().getColorStateList(R.color.text_hint));

        // 设置选中的文字颜色和字重
        tabTextView.setTextColor(getResources().getColorStateList(R.color.text_black));
        tabTextView.setTypeface(null, Typeface.BOLD);
    }

}
