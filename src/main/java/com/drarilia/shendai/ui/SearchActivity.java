/*
 * Runs a keyword search screen: the text field's content is sent to two requests, one for
 * activities and one for users, and the results are shown one at a time in a single
 * pull-to-refresh list switched by two tabs. Recent keywords are kept in shared preferences as one
 * comma-terminated string, loaded into a tag layout at start and prepended on each save; tapping a
 * tag reruns the search. The isShowingActivities flag is the shared state deciding which list,
 * adapter and empty check apply, so only the reply for the visible tab touches the views.
 * initViews relies on initData having already read the keyword and created both adapters.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HomeActivitiesAdapter;
import com.drarilia.shendai.adapter.HomeUserAdapter;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both result lists are kept across tab switches, so changing tabs only swaps adapters and never
 * sends a new request.
 */
public class SearchActivity extends BaseSelectPicActivity {
    TextView backText,searchText;
    ImageView deleteImg;
    EditText editText;
    FlowLayout mFlowLayout,hotFlowLayout;
    /**
     * Holds the text at the moment the search button was tapped and is only used for the blank
     * check.
     */
    private String typedKeyword;
    /**
     * Starts as the intent extra and is overwritten by history tag taps; searchData and the
     * requests read the text field, not this field.
     */
    private String keyword;
    RelativeLayout historyBox,searchBox,empty_box;
    private List<String> hotList = new ArrayList<>();
    /**
     * In-memory copy of the stored history, newest first; its size decides whether save stores a
     * new keyword.
     */
    private List<String> mHistoryKeywords = new ArrayList<>();
    PullToRefreshListView listView;
    private HomeActivitiesAdapter activitiesAdapter;
    private HomeUserAdapter userAdapter;
    private List<ActivityModel> activityList = new ArrayList<>();
    private List<UserModel> userList = new ArrayList<>();
    /**
     * Starts true to match initViews attaching activitiesAdapter first.
     */
    private boolean isShowingActivities = true;
    private TextView activityTab, userTab;
    private LinearLayout contentBox;

    @Override
    protected void initData() {
        super.initData();
        // Null when the screen is opened without the extra; initViews checks for that before using
        // it.
        keyword=getIntent().getStringExtra("keyword");
        activitiesAdapter = new HomeActivitiesAdapter(getApplicationContext());
        userAdapter = new HomeUserAdapter(getApplicationContext());
        // A follow tap goes to followUser, which reloads the user list when the server reports
        // success.
        userAdapter.setOnFollowListener(new HomeUserAdapter.onFollowListener() {
            @Override
            public void onFollow(int userId) {
                followUser(userId);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call below, or they would all return
        // null.
        setContentView(R.layout.activity_search);
        contentBox = findViewById(R.id.content_box);
        backText = findViewById(R.id.back_text);
        searchText = findViewById(R.id.search_text);
        deleteImg = findViewById(R.id.delete_img);
        editText = findViewById(R.id.search_edit);
        mFlowLayout = findViewById(R.id.flow_layout);
        hotFlowLayout = findViewById(R.id.hot_flow_layout);
        historyBox = findViewById(R.id.history_box);
        listView = findViewById(R.id.listview);
        searchBox = findViewById(R.id.search_box);
        empty_box = findViewById(R.id.empty_box);
        activityTab = findViewById(R.id.activity_tab);
        userTab = findViewById(R.id.user_tab);
        // A keyword passed in the intent is filled in and saved to history, but no search is
        // started here, so the list stays empty until the user searches.
        if (keyword!=null){
            editText.setText(keyword);
            save();
        }
        listView.setAdapter(activitiesAdapter);
        setupTabClickListeners();
        // Pull-to-refresh reruns the whole search for the current text. If the text is blank,
        // searchData only ends the refresh.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchData();
            }
        });
        // 设置适配器点击事件
        activitiesAdapter.setOnActivityClickListener(new HomeActivitiesAdapter.OnActivityClickListener() {
            @Override
            public void onActivityClick(int activityId) {
                Intent intent=new Intent(getApplicationContext(),ActivityDetailActivity.class);
                intent.putExtra("id",activityId);
                startActivity(intent);
            }
        });

        userAdapter.setOnUserClickListener(new HomeUserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(int userId) {
                Intent intent=new Intent(getApplicationContext(),OtherPersonalActivity.class);
                // The user id goes as a String extra built by concatenation, while the activity
                // detail screen gets an int extra "id".
                intent.putExtra("userId",""+userId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initActions() {
        super.initActions();
        expandViewTouchDelegate(backText, 15, 15, 20, 20);
        expandViewTouchDelegate(deleteImg, 10, 10, 10, 10);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanHistory();
            }
        });
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved untrimmed; searchData only trims it for its blank check, and
                // the requests send it as typed.
                typedKeyword = editText.getText().toString();
                if(!typedKeyword.trim().isEmpty()){
                    save();
                    searchData();
                }
            }
        });
        // Loads history after initViews, so a keyword saved from the intent is already in
        // preferences and shows up as a tag.
        initSearchHistory();

        // 设置列表项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row taps do nothing here; opening details is handled by the adapters' own click
            // listeners.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化历史搜索记录
     */
    public void initSearchHistory() {
        String history = sharedPreferencesDB.getHistorySearch();
        if (!TextUtils.isEmpty(history)) {
            List<String> list = new ArrayList<>();
            // Each stored entry ends with a comma; for "tea,coffee," split gives ["tea", "coffee"]
            // because Java drops trailing empty strings.
            String[] split = history.split(",");
            for (String s : split) {
                list.add(s);
            }
            mHistoryKeywords = list;
            initHistoryData();
        } else {
            // Nothing is stored, so the history box is hidden rather than shown empty.
            historyBox.setVisibility(View.GONE);
        }
    }

    /**
     * 保存搜了什么
     */
    public void save() {
        // Reads the text field directly, so callers must put the keyword there first.
        String keyword = editText.getText().toString();
        String history = sharedPreferencesDB.getHistorySearch();
        if (!TextUtils.isEmpty(keyword)) {
            // Every stored entry ends with a comma, so a keyword is already saved only when it is a
            // whole entry. With "coffee," stored, "fee" is still saved.
            if (("," + history).contains("," + keyword + ",")) {
            } else {
                // Skips storing once six keywords are held: a list of five accepts one more and
                // reaches six, after which further keywords are not recorded.
                if (mHistoryKeywords.size() > 5) {
                } else {
                    // Prepends so the stored string stays newest first with a trailing comma:
                    // "tea" added to "coffee," gives "tea,coffee,".
                    sharedPreferencesDB.setHistorySearch(keyword + "," + history);
                    // Only the in-memory list changes; the tag layout is not rebuilt here, so the
                    // new tag appears the next time history is loaded.
                    mHistoryKeywords.add(0, keyword);
                }
            }
        }
    }

    /**
     * 清空历史记录
     */
    public void cleanHistory() {
        // Storing an empty string makes initSearchHistory take its hidden branch on the next
        // start.
        sharedPreferencesDB.setHistorySearch("");
        mHistoryKeywords.clear();
        mFlowLayout.removeAllViews();
        historyBox.setVisibility(View.GONE);

    }

    /**
     * 设置热门搜索
     */
    private void initHotData() {
        for (int i = 0; i < hotList.size(); i++) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_label_tv, hotFlowLayout,
                    false);
            tv.setText(hotList.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            hotFlowLayout.addView(tv); //添加到父View
        }
    }

    /**
     * 设置历史记录
     */
    private void initHistoryData() {
        for (int i = 0; i < mHistoryKeywords.size(); i++) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            // attachToRoot is false so the flow layout's layout params apply while addView below
            // does the adding; true would return the parent and break the TextView cast.
            TextView tv = (TextView) mInflater.inflate(R.layout.flow_label_tv, mFlowLayout,
                    false);
            tv.setText(mHistoryKeywords.get(i));
            // A final copy per tag lets each listener search its own text rather than the last one
            // in the loop.
            final String tagKeyword = tv.getText().toString();
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text field is set first because searchData and both requests read the
                    // keyword from it; the keyword is not saved again since it is already in
                    // history.
                    keyword = tagKeyword;
                    editText.setText(keyword);
                    searchData();
                }
            });
            mFlowLayout.addView(tv); //添加到父View
        }
    }

    private void setupTabClickListeners() {
        activityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToActivities();
            }
        });

        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToUsers();
            }
        });
    }

    private void switchToActivities() {
        // Tapping the tab already shown does nothing, so the adapter and scroll position are not
        // reset.
        if (!isShowingActivities) {
            isShowingActivities = true;
            updateTabColors();
            // 显示活动列表
            listView.setAdapter(activitiesAdapter);
            activitiesAdapter.notifyDataSetChanged();
            // 检查并显示活动空数据布局
            checkAndShowEmptyView();
        }
    }

    private void switchToUsers() {
        if (isShowingActivities) {
            isShowingActivities = false;
            updateTabColors();
            // 显示用户列表
            listView.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
            // 检查并显示用户空数据布局
            checkAndShowEmptyView();
        }
    }

    private void searchData() {
        String keyword = editText.getText().toString().trim();
        if (keyword.isEmpty()) {
            // Ending the refresh here keeps the pull spinner from staying on when a blank search
            // is pulled.
            listView.onRefreshComplete();
            return; // 如果关键字为空，直接返回
        }
        // 隐藏空数据布局
        empty_box.setVisibility(View.GONE);
        // 搜索关键字不为空，隐藏搜索历史框，显示内容框
        searchBox.setVisibility(View.GONE);
        contentBox.setVisibility(View.VISIBLE);
        // 获取活动数据
        getActivityData();
        // 获取用户数据
        getUserData();
    }


    private void updateTabColors() {
        if (isShowingActivities) {
            // The selected tab is drawn in the main text color and the other in the hint color.
            activityTab.setTextColor(getResources().getColor(R.color.text_black));
            userTab.setTextColor(getResources().getColor(R.color.text_hint));
        } else {
            userTab.setTextColor(getResources().getColor(R.color.text_black));
            activityTab.setTextColor(getResources().getColor(R.color.text_hint));
        }
    }

    private void getActivityData() {
        HashMap<String, Object> map = new HashMap<>();
        // Sends the raw field text together with the current coordinates from the location
        // manager.
        map.put("keyword",editText.getText().toString());
        map.put("longitude", BaiduLocationManager.getLongitude());
        map.put("latitude", BaiduLocationManager.getLatitude());
        new HttpUtil().reqGet("api/info/partList")
                .resGet(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String data) {
                        // Only this request ends the refresh, so the spinner stops when the
                        // activity reply arrives even if the user reply is still pending.
                        listView.onRefreshComplete();
                        // Status 1 means success; any other status shows the server message and
                        // leaves the previous activity results in place for the empty check.
                        if (JSONUtil.parseObj(data).getInt("status") == 1) {
                            List<ActivityModel> list = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), new TypeToken<List<ActivityModel>>() {
                            }.getType());
                            // Clearing and refilling keeps the same list the adapter holds; a null
                            // result leaves it empty so the empty box shows.
                            activityList.clear();
                            if (list != null) {
                                activityList.addAll(list);
                            }
                            activitiesAdapter.setList(activityList);
                            // While the user tab is shown the adapter gets the data without a
                            // notify; switchToActivities notifies when the tab is opened.
                            if (isShowingActivities) {
                                activitiesAdapter.notifyDataSetChanged();
                                checkAndShowEmptyView();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                            if (isShowingActivities) {
                                checkAndShowEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        listView.onRefreshComplete();
                        if (isShowingActivities) {
                            checkAndShowEmptyView();
                        }
                    }
                });
    }
    private void getUserData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("keyword", editText.getText().toString());
        // Unlike the activity request this one does not end the refresh; that is left to
        // getActivityData.
        new HttpUtil().req("api/info/getAllUser")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String data) {
                        if (JSONUtil.parseObj(data).getInt("status") == 1) {
                            List<UserModel> list = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), new TypeToken<List<UserModel>>() {
                            }.getType());
                            userList.clear();
                            if (list != null) {
                                userList.addAll(list);
                            }
                            userAdapter.setList(userList);
                            // Views are updated only when the user tab is visible; otherwise
                            // switchToUsers notifies later.
                            if (!isShowingActivities) {
                                userAdapter.notifyDataSetChanged();
                                checkAndShowEmptyView();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                            if (!isShowingActivities) {
                                checkAndShowEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // A failed user request keeps the previous user results and only redoes
                        // the empty check if users are on screen.
                        if (!isShowingActivities) {
                            checkAndShowEmptyView();
                        }
                    }
                });
    }

    private void followUser(int userId) {
        HashMap<String, Object> map = new HashMap<>();
        // The adapter supplies the id of the user whose follow control was tapped.
        map.put("user_id", userId);
        new HttpUtil().reqGet("api/info/follow").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    // Reloads users with whatever is in the text field now, so the follow state
                    // shown comes from the server.
                    getUserData();
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                // Shown on top of whatever the base error handler does.
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检查并显示/隐藏空数据布局
     */
    private void checkAndShowEmptyView() {
        // Keeps the empty box and the content box mutually exclusive: one is always visible and
        // the other gone, decided by the list of the visible tab.
        if (isShowingActivities) {
            boolean hasData = activityList != null && !activityList.isEmpty();
            if (hasData) {
                empty_box.setVisibility(View.GONE);
                contentBox.setVisibility(View.VISIBLE);
            } else {
                empty_box.setVisibility(View.VISIBLE);
                contentBox.setVisibility(View.GONE);
            }
        } else {
            boolean hasData = userList != null && !userList.isEmpty();
            if (hasData) {
                empty_box.setVisibility(View.GONE);
                contentBox.setVisibility(View.VISIBLE);
            } else {
                empty_box.setVisibility(View.VISIBLE);
                contentBox.setVisibility(View.GONE);
            }
        }
    }
}
