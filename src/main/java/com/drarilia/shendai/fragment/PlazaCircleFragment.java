/*
 * Shows one page of circle listings inside the plaza pager, and the integer "position" argument
 * read in initData decides how the page behaves. Page 2 loads the user's own circles from
 * api/circle/myCircle and uses two flow tabs to switch between the joined and created lists. Every
 * other page queries api/info/circleList with flags derived from position, the current tag and the
 * last known coordinates. Coordinates arrive through resultLocation, the LocationUpdateEvent
 * subscription and onResume, so latitude and longitude are shared state read by each request. Both
 * loaders end the pull-to-refresh and decide whether the list or the empty box is visible.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.PlazaCircleAdapter;
import com.drarilia.shendai.event.LocationUpdateEvent;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.drarilia.shendai.view.HorizontalListView;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlazaCircleFragment extends BaseFragment {
    private PlazaCircleAdapter adapter;
    PullToRefreshListView listView;
    FlowLayout mFlowLayout;
    private RelativeLayout emptyBox;
    private List<String> tabs = new ArrayList<>();
    private List<CircleModel> list = new ArrayList<>();
    private List<CircleModel> createdList = new ArrayList<>();
    private List<CircleModel> joinList = new ArrayList<>();
    /**
     * Page index: 0 sends type "official", 1 sends is_recommend and shows the tag strip, 2 lists
     * the user's own circles, and 3 sends nearest_distance.
     */
    private int position;
    private HorizontalListView horizontalListView;
    /**
     * Tag filter sent by getData. It starts empty, meaning no filter, and is changed only by tag
     * clicks.
     */
    private String tag = "";
    /**
     * Which own-circle list page 2 shows: false for joined (first tab), true for created.
     * getMyCircle reads it after every reload to pick what to display.
     */
    private boolean isCreate = false;

    @Override
    protected void initData(Context context) {
        adapter = new PlazaCircleAdapter(getActivity());
        // SubPageFragmentAdapter stores the pager index under this key. If the key is missing,
        // Bundle.getInt yields 0, which is the official page.
        position = getArguments().getInt("position");
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_plaza_circle;
    }

    /**
     * Both stay 0.0 until a location arrives, and getData sends them unchanged.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void initView(View view) {
        // Unregistered in onDestroy, which first checks isRegistered.
        EventBus.getDefault().register(this);
        listView = view.findViewById(R.id.listview);
        mFlowLayout = view.findViewById(R.id.tabbar);
        emptyBox = view.findViewById(R.id.empty_box);
        horizontalListView = view.findViewById(R.id.horizontal_listview);
        listView.setAdapter(adapter);
        getBaseInfo();
        if (position == 1) {
            horizontalListView.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            mFlowLayout.setVisibility(View.VISIBLE);
            tabs.add("我加入的");
            tabs.add("我创建的");
            // Must run after the tabs are added, since addFlow inflates one view per entry in
            // tabs.
            addFlow();
        }
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (position == 2) {
                    getMyCircle();
                } else {
                    getData();
                }
            }
        });
        // The adapter is switched to page-2 mode before the first own-circle load fills it.
        if (position == 2) {
            adapter.setPosition(2);
            adapter.notifyDataSetChanged();
            getMyCircle();
        } else {
            getData();
        }
    }

    @Override
    protected void resultLocation(BDLocation location) {
        super.resultLocation(location);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (position == 2) {
            getMyCircle();
        } else {
            getData();
        }
    }

    /**
     * Builds one TextView per tab and highlights the first. A click resets every child to gray and
     * highlights the clicked one. On page 2 the click only swaps the adapter between already
     * loaded lists, with no request. On other pages it sets tag and reloads. For example, tapping
     * the second tab on page 2 sets isCreate to true, and if createdList is empty the empty box
     * replaces the list.
     */
    private void addFlow() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tab_tv,
                    mFlowLayout, false);
            tv.setText(tabs.get(i));
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.btn_blue);
                tv.setTextColor(getResources().getColor(R.color.white));
            }
            // The anonymous listener needs an effectively final copy of the loop index.
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 2 || position == 1) {
                        for (int i1 = 0; i1 < tabs.size(); i1++) {
                            // Child index i1 matches tab i1 because the views were added in tabs
                            // order.
                            TextView childAt = (TextView) mFlowLayout.getChildAt(i1);
                            childAt.setBackgroundResource(R.drawable.bg_gray);
                            childAt.setTextColor(getResources().getColor(R.color.text_hint));
                        }
                        tv.setBackgroundResource(R.drawable.btn_blue);
                        tv.setTextColor(getResources().getColor(R.color.white));
                    }
                    if (position == 2) {
                        if (finalI == 0) {
                            isCreate = false;
                            if (joinList.size() == 0) {
                                emptyBox.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            isCreate = true;
                            if (createdList.size() == 0) {
                                emptyBox.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyBox.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter.setList(finalI == 0 ? joinList : createdList);
                        adapter.notifyDataSetChanged();
                    } else {
                        tag = tabs.get(finalI);
                        getData();
                    }
                }
            });
            mFlowLayout.addView(tv);
        }
    }

    /**
     * Only page 1 builds the tag strip. A synthetic tag is inserted at index 0 with select true,
     * so the strip opens with it highlighted. This changes the model's own circle_tags list.
     */
    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        if (position == 1) {
            BaseInfoModel.InfoModel infoModel = new BaseInfoModel.InfoModel();
            infoModel.name = "全部";
            infoModel.select = true;
            baseInfoModel.circle_tags.add(0, infoModel);
            horizontalListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return baseInfoModel.circle_tags.size();
                }

                @Override
                public Object getItem(int i) {
                    return baseInfoModel.circle_tags.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // A new view is inflated on each call and convertView is ignored. The selected
                    // state comes from the model's select flag, so it survives rebuilds.
                    final TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tab_tv,
                            null);
                    tv.setText(baseInfoModel.circle_tags.get(i).name);
                    tv.setBackgroundResource(R.drawable.tab_selector);
                    tv.setTextColor(getResources().getColorStateList(R.color.tab_text_selector));
                    tv.setSelected(baseInfoModel.circle_tags.get(i).select);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the flag on every model and on each visible child, then marks
                            // the clicked one, so only one tag stays selected.
                            for (int i1 = 0; i1 < baseInfoModel.circle_tags.size(); i1++) {
                                baseInfoModel.circle_tags.get(i1).select = false;
                                View childAt = horizontalListView.getChildAt(i1);
                                if (childAt != null) {
                                    childAt.setSelected(false);
                                }
                            }
                            baseInfoModel.circle_tags.get(i).select = true;
                            tv.setSelected(true);
                            // Picking the synthetic first tag stores its name, which getData turns
                            // into an empty tag.
                            tag = baseInfoModel.circle_tags.get(i).name;
                            getData();
                        }
                    });
                    return tv;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the cached fix if BaiduLocationManager has one. Only page 2 reloads on every
        // resume.
        if (BaiduLocationManager.getLastLocation() != null) {
            longitude = BaiduLocationManager.getLastLocation().getLongitude();
            latitude = BaiduLocationManager.getLastLocation().getLatitude();
        }
        if (position == 2) {
            getMyCircle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent event) {
        // Failed events and events with a null location are ignored.
        if (event.isSuccess() && event.getLocation() != null) {
            BDLocation location = event.getLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (position == 2) {
                getMyCircle();
            } else {
                getData();
            }
        }
    }

    /**
     * Sends an empty parameter map. When status is 1, both lists are replaced from result.created
     * and result.joined. Any other status leaves the lists and views as they were.
     * onRefreshComplete runs first on both success and error, so the pull indicator always stops.
     */
    private void getMyCircle() {
        HashMap<String, Object> map = new HashMap();
        new HttpUtil().req("api/circle/myCircle").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                listView.onRefreshComplete();
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    createdList =
                            new Gson().fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("created"),
                                    new TypeToken<List<CircleModel>>() {
                                    }.getType());
                    joinList =
                            new Gson().fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("joined"),
                                    new TypeToken<List<CircleModel>>() {
                                    }.getType());
                    // Example: with 3 joined, 0 created and isCreate true, neither of the first
                    // two branches matches, so the empty box is shown.
                    if (joinList.size() > 0 && !isCreate) {
                        adapter.setList(joinList);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else if (createdList.size() > 0 && isCreate) {
                        adapter.setList(createdList);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String data) {
                super.onError(data);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Example: position 3 yields type "user", is_recommend "0", nearest_distance "1" plus the
     * current coordinates; position 0 yields "official", "0", "0".
     */
    private void getData() {
        HashMap<String, Object> map = new HashMap();
        map.put("type", position == 0 ? "official" : "user");
        map.put("is_recommend", position == 1 ? "1" : "0");
        map.put("nearest_distance", position == 3 ? "1" : "0");
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // The synthetic first tag name is sent as an empty string, the same as no filter.
        map.put("tag", tag.equals("全部") ? "" : tag);
        new HttpUtil().reqGet("api/info/circleList").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                listView.onRefreshComplete();
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    // The list is replaced on each success. An empty result hides the list and
                    // shows the empty box.
                    list =
                            new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), new TypeToken<List<CircleModel>>() {
                            }.getType());
                    if (list.size() > 0) {
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String data) {
                super.onError(data);
                listView.onRefreshComplete();
            }
        });
    }
}
