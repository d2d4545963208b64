/*
 * Shows the user's circles in two tabs, joined and created, both filled by one request. getData
 * runs once during setup and again on each pull-to-refresh, storing both lists in fields. A tab
 * click only swaps the shared adapter onto the stored list and makes no request. selectTab records
 * the chosen tab so the next load displays that tab's list. Whenever the chosen list is empty, the
 * list view is hidden and the empty box shown in its place.
 */
package com.drarilia.shendai.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.PlazaCircleAdapter;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 圈子列表 */
public class CircleListActivity extends BaseActivity {
    ImageView backImg;
    TextView receiveText, buyText;
    PullToRefreshListView listView;
    private RelativeLayout emptyBox;
    private PlazaCircleAdapter adapter;
    /**
     * Circles from the response's "created" field, shown by the buy tab; each successful load
     * replaces the whole list.
     */
    private List<CircleModel> createdList = new ArrayList<>();
    /**
     * Circles from the response's "joined" field, shown by the receive tab and by loads before any
     * tab is tapped.
     */
    private List<CircleModel> joinList = new ArrayList<>();
    /** The tab last selected; null until a tab is tapped, which means the joined tab. */
    private TextView selectedTab;

    @Override
    protected void initData() {
        super.initData();
        adapter = new PlazaCircleAdapter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_circle_list);

        backImg = findViewById(R.id.back_img);
        receiveText = findViewById(R.id.receive_text);
        buyText = findViewById(R.id.buy_text);
        listView = findViewById(R.id.listview);
        emptyBox = findViewById(R.id.empty_box);

        // The adapter starts with no rows; it only gets a list once a load succeeds or a tab is
        // tapped.
        listView.setAdapter(adapter);

        // Widens the back button's touch area by 10 on each side, making the small icon easier to
        // hit.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleListActivity.this.finish();
            }
        });

        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list kept from the last successful load, so a tap before any data
                // arrives finds the initial empty list and shows the empty box.
                if (joinList.size() > 0) {
                    adapter.setList(joinList);
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyBox.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // Styling comes last and also sets selectedTab, which decides what later refreshes
                // display.
                selectTab(receiveText);
            }
        });

        buyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (createdList.size() > 0) {
                    adapter.setList(createdList);
                    adapter.notifyDataSetChanged();
                    emptyBox.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyBox.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                selectTab(buyText);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // First load; selectedTab is still null here, so its result goes to the joined tab.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resets both tabs to normal hint style first, so only the given tab ends up bold and black;
     * the next load shows that tab's list.
     */
    private void selectTab(TextView view) {
        receiveText.setTypeface(null, Typeface.NORMAL);
        buyText.setTypeface(null, Typeface.NORMAL);
        receiveText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        buyText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        view.setTextColor(getResources().getColorStateList(R.color.text_black));
        view.setTypeface(null, Typeface.BOLD);
        selectedTab = view;
    }


    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().req("api/circle/myCircle").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String response) {
                // Stops the refresh indicator before parsing, so it stops even when status is not
                // 1.
                listView.onRefreshComplete();
                // Only status 1 is treated as success; any other value leaves both lists and the
                // screen unchanged.
                int status = JSONUtil.parseObj(response).getInt("status");
                if (status == 1) {
                    // The "created" value is read from "result" as a JSON string and then turned
                    // into CircleModel objects by Gson; the whole response is parsed again for
                    // each field read.
                    createdList = new Gson().fromJson(JSONUtil.parseObj(response).getJSONObject("result").getStr("created"), new TypeToken<List<CircleModel>>() {}.getType());
                    joinList = new Gson().fromJson(JSONUtil.parseObj(response).getJSONObject("result").getStr("joined"), new TypeToken<List<CircleModel>>() {}.getType());
                    // After each load the selected tab's list is displayed.
                    List<CircleModel> shown = selectedTab == buyText ? createdList : joinList;
                    // Only the empty case changes visibility; the non-empty branch refreshes the
                    // adapter and leaves the views as they were.
                    if (shown.size() > 0) {
                        adapter.setList(shown);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String info) {
                super.onError(info);
                // After a failure the lists keep their previous contents; only the indicator is
                // reset.
                listView.onRefreshComplete();
            }

        });
    }
}
