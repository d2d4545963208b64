/*
 * Runs the home screen, which shows either a list of activities or a list of users in one
 * pull-to-refresh list. The list is narrowed by a top tag row ("全部" or "附近") and by drawer filters
 * built from server base info. Tag clicks, the two mode texts, the drawer's confirm text,
 * pull-to-refresh and incoming locations lead to getData or getUserData, chosen by isUser. Those
 * methods send the shared filter fields and coordinates, then swap the list's adapter or show the
 * empty box. Coordinates come from BaiduLocationManager's last location, EventBus
 * LocationUpdateEvents, resultLocation and a per-request listener. The nearby tag and the activity
 * detail page go through a permission dialog whose request codes 101, 102 and 103 are resolved in
 * onRequestPermissionsResult.
 */
package com.drarilia.shendai.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.discussionavatarview.DiscussionAvatarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HomeActivitiesAdapter;
import com.drarilia.shendai.adapter.HomeUserAdapter;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.dialog.PicPreviewDialog;
import com.drarilia.shendai.dialog.VersionUpdateDialog;
import com.drarilia.shendai.event.LocationUpdateEvent;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.model.VersionCheckResponse;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.CreatePartyActivity;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.drarilia.shendai.ui.RankingActivity;
import com.drarilia.shendai.ui.RankingRuleActivity;
import com.drarilia.shendai.ui.RegisterPersonalActivity;
import com.drarilia.shendai.ui.SearchActivity;
import com.drarilia.shendai.view.FlowLayout;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state lives in plain fields shared by every click listener, refresh listener and network
 * callback. Each of them reads isUser, selectTag, the filter fields and the coordinates when it
 * fires, not when it was registered, so changing a field changes what the next load sends.
 */
public class HomeFragment extends BaseFragment {

    RelativeLayout publishActivityBox, searchBox;
    ImageView right_img1, expertImg,  peopleImg, right_img2;
    RelativeLayout ddzBox;
    DiscussionAvatarView discussionAvatarView;
    TextView broadcast_text;
    FrameLayout bannerContainer;
    TextView activity_text, user_text;
    FlowLayout mFlowLayout;
    PullToRefreshListView listView;
    LinearLayout box;
    RelativeLayout emptyBox;
    private HomeActivitiesAdapter adapter;
    /**
     * Replaced as a whole by each successful getData response, and read there only to choose
     * between the empty box and the list.
     */
    private List<ActivityModel> activitysList;
    /**
     * Fixed avatar addresses handed once to discussionAvatarView in initView.
     */
    private ArrayList<String> avatarList;


    /**
     * Shares listView with adapter; whichever adapter the last successful load chose is the one
     * attached.
     */
    private HomeUserAdapter homeUserAdapter;

    private List<String> tabs = new ArrayList<>();
    /**
     * Labels of the top tag row, in order. Label i must stay at child index i of mFlowLayout,
     * because the click handler and resetTabSelection look the tag views up by that index.
     */
    private List<String> userTabs = new ArrayList<>();


    // 筛选布局xml控件
    RelativeLayout filterBox;
    DrawerLayout drawerLayout;
    TextView cancleText, subjectText, dateTitleText;


    /**
     * Drawer filter rows, filled in resultBaseInfoModel; selectTab hides dateFlow in user mode.
     */
    private FlowLayout sexFlow, educationFlow, industryFlow, incomeFlow, ageFlow, dateFlow;


    // 是否选择用户
    private boolean isUser = false;


    // 筛选

    private String selectTag = "";
    /**
     * Each filter holds the chosen label text, and getData and getUserData turn "全部" into 0 or an
     * empty string. The empty initial values of the education, industry and income limits
     * therefore send the same empty string as "全部".
     */
    private String gender_limit = "全部";
    private String education_limit = "";
    private String industry_limit = "";
    private String income_limit = "";
    /**
     * Stay 0 until an age label is clicked, and are then sent exactly as the label's range.
     */
    private int age_min;
    private int age_max;
    /**
     * Stay 0.0 until a location arrives from the last known location, onResume, onLocationUpdate,
     * resultLocation or the nearby listener. Both list requests send them even before any location
     * exists.
     */
    private double longitude;
    private double latitude;
    /**
     * -1 means no detail page is waiting. It is set only right before request 103 and reset to -1
     * once onRequestPermissionsResult opens the detail page.
     */
    private int pendingActivityId = -1; // 待处理的活动ID

    @Override
    protected int initLayout() {
        return R.layout.fragment_home;
    }

    /**
     * initView depends on this setup: userTabs must already hold its two labels before the tag row
     * is built, and both adapters must exist before initActions attaches listeners to them.
     */
    @Override
    protected void initData(Context context) {
        tabs.add("活动");
        tabs.add("用户");
        homeUserAdapter = new HomeUserAdapter(getActivity());

        adapter = new HomeActivitiesAdapter(getActivity());
        userTabs.add("全部");
        userTabs.add("附近");
    }

    /**
     * Registers this fragment with EventBus first, so onLocationUpdate can receive events from
     * here on; onDestroy removes the registration. The method then binds views, builds the tag
     * row, seeds coordinates, wires actions and triggers the first load.
     */
    @Override
    protected void initView(View view) {
        // 注册EventBus
        EventBus.getDefault().register(this);
        
        mFlowLayout = view.findViewById(R.id.flow);
        bannerContainer = view.findViewById(R.id.banner_container);
        discussionAvatarView = view.findViewById(R.id.daview);
        box = view.findViewById(R.id.box);
        emptyBox = view.findViewById(R.id.empty_box);
        broadcast_text = view.findViewById(R.id.broadcast_text);
        ddzBox = view.findViewById(R.id.ddz_box);

        filterBox = view.findViewById(R.id.filter_box);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        user_text = view.findViewById(R.id.user_text);
        activity_text = view.findViewById(R.id.activity_text);
        listView = view.findViewById(R.id.listview);
        searchBox = view.findViewById(R.id.search_box);
        right_img1 = view.findViewById(R.id.right_img1);
        right_img2 = view.findViewById(R.id.right_img2);
        expertImg = view.findViewById(R.id.expert_img);
        peopleImg = view.findViewById(R.id.people_img);

        sexFlow = view.findViewById(R.id.sex_flow);
        educationFlow = view.findViewById(R.id.education_flow);
        industryFlow = view.findViewById(R.id.industry_flow);
        incomeFlow = view.findViewById(R.id.income_flow);
        ageFlow = view.findViewById(R.id.age_flow);
        dateFlow = view.findViewById(R.id.date_flow);
        subjectText = view.findViewById(R.id.subject_text);
        cancleText = view.findViewById(R.id.cancle_text);

        dateTitleText = view.findViewById(R.id.date_title_text);

        publishActivityBox = view.findViewById(R.id.create_activity_box);




        // Avatar list for the discussion avatar strip; initDatas receives it once and it is not
        // changed later.
        avatarList = new ArrayList<>();
        avatarList.add("https://b-ssl.duitang.com/uploads/item/201811/04/20181104223950_vygmz.thumb.700_0.jpeg");
        avatarList.add("https://b-ssl.duitang.com/uploads/item/201807/11/20180711091152_FakCJ.thumb.700_0.jpeg");
        avatarList.add("https://b-ssl.duitang.com/uploads/item/201811/04/20181104223952_zfhli.thumb.700_0.jpeg");
        avatarList.add("https://b-ssl.duitang.com/uploads/item/201810/30/20181030153225_mixve.thumb.700_0.jpg");
        discussionAvatarView.initDatas(avatarList);


        // setColor colours the first occurrence of "【示例用户】". The text before it is 5 characters
        // long and the marker is 6, so the pink span covers indexes 5 to 11.
        broadcast_text.setText(setColor(getActivity(), "明星东道主【示例用户】上线，大家快来围观！"
                , "【示例用户】"));


        // Matches the first tag, which is drawn as selected after the loop.
        selectTag = "全部";

        // 动态生成标签
        for (int i = 0; i < userTabs.size(); i++) {
            // Inflated with attachToRoot false so the listener can be set before addView appends
            // it. Appending in loop order is what keeps child i aligned with userTabs index i.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tab_tv, mFlowLayout, false);
            tv.setText(userTabs.get(i)); // 设置标签文字
            final int position = i; // 记录标签位置
            tv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                   // 重置所有标签的背景颜色和文字颜色
                    for (int i = 0; i < userTabs.size(); i++) {
                        // Every tag is reset to the grey look first; selectTag and the blue look
                        // of the clicked tag are applied only after the reset.
                        TextView tv = (TextView) mFlowLayout.getChildAt(i);
                        tv.setBackgroundResource(R.drawable.btn_gray); // 设置为未选中状态
                        tv.setTextColor(getResources().getColor(R.color.text_hint));
                    }
                    selectTag = userTabs.get(position);

                    // 设置当前标签的背景颜色和文字颜色
                    tv.setBackgroundResource(R.drawable.btn_blue); // 设置为选中状态
                    tv.setTextColor(getResources().getColor(R.color.white));
                    // The nearby tag does not load at once. The permission check and then the
                    // listener in startLocationForNearby reload the list only after fresh
                    // coordinates arrive. If the dialog is declined, nothing reloads, although the
                    // tag already looks selected.
                    if(selectTag.equals("附近")){
                        checkLocationPermissionForNearby(false);
                        return;
                    }
                    // Every other tag reloads the current mode straight away with the new
                    // selectTag.
                    if (isUser) {
                        getUserData();
                    } else {
                        getData();
                    }
                }
            });
            mFlowLayout.addView(tv);
        }

        // 默认选中第一个标签
        TextView firstTab = (TextView) mFlowLayout.getChildAt(0);
        // The first tag's look must match the initial selectTag of "全部".
        firstTab.setBackgroundResource(R.drawable.btn_blue); // 设置为选中状态
        firstTab.setTextColor(getResources().getColor(R.color.white));
        // selectTab reads isUser, which is still false here, so the date filters stay visible and
        // the activity mode is styled as selected.
        selectTab(activity_text);
        // Seeds the coordinates from the last known location, so the first getData in initActions
        // can already send them. With no location they stay 0.0.
        if(BaiduLocationManager.getLastLocation()!= null){
            longitude = BaiduLocationManager.getLastLocation().getLongitude();
            latitude = BaiduLocationManager.getLastLocation().getLatitude();
        }

        // initActions finishes with the first list load and the version check, so it must run
        // after every view and adapter above is ready.
        initActions();
        getBaseInfo();
        // Pull-to-refresh reloads whichever mode is active at the moment of the pull. Both load
        // methods call onRefreshComplete on success and on error, which ends the refresh state.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isUser) {
                    getUserData();
                } else {
                    getData();
                }
            }
        });

        right_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RankingRuleActivity.class);
                // The ranking rule page gets "type" as the int 1, while startRanking passes "type"
                // as a String.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        
        // 检查广告权限并加载Banner广告
        if (sharedPreferencesDB.getAdPower() == 1) {
            // The banner is loaded only when the stored ad power is exactly 1.
            loadBannerAd(bannerContainer);
        }
    }


    /**
     * Only styles the two mode texts and shows or hides the date filter row. It reads isUser, so
     * callers must set isUser before calling it, as both mode click handlers do.
     */
    private void selectTab(TextView selectedTab) {
        dateFlow.setVisibility(isUser ? View.GONE : View.VISIBLE);
        dateTitleText.setVisibility(isUser ? View.GONE : View.VISIBLE);

        // 重置 activity_text 的样式
        activity_text.setAlpha(0.5f);
        activity_text.setTextSize(16);
        activity_text.setTypeface(null, Typeface.NORMAL); // 重置为正常样式
        activity_text.setTextColor(getResources().getColorStateList(R.color.text_hint)); // 重置为默认颜色
        // 重置 user_text 的样式
        user_text.setAlpha(0.5f);
        user_text.setTextSize(16);
        user_text.setTypeface(null, Typeface.NORMAL); // 重置为正常样式
        user_text.setTextColor(getResources().getColorStateList(R.color.text_hint)); // 重置为默认颜色
        // 设置选中 TextView 的样式
        selectedTab.setAlpha(1.0f);
        selectedTab.setTextSize(16);
        selectedTab.setTypeface(null, Typeface.BOLD); // 设置为加粗
        selectedTab.setTextColor(getResources().getColorStateList(R.color.text_black)); // 设置为黑色
    }
    
    /**
     * 重置标签选择状态
     */
    private void resetTabSelection() {
        // 重置所有标签的状态
        for (int i = 0; i < userTabs.size(); i++) {
            // Visual reset only. It assumes mFlowLayout holds exactly the userTabs views at
            // indexes 0 to size-1, and callers set selectTag to "全部" themselves.
            TextView tv = (TextView) mFlowLayout.getChildAt(i);
            tv.setBackgroundResource(R.drawable.btn_gray); // 设置为未选中状态
            tv.setTextColor(getResources().getColor(R.color.text_hint));
        }
        // 默认选中第一个标签（全部）
        TextView firstTab = (TextView) mFlowLayout.getChildAt(0);
        firstTab.setBackgroundResource(R.drawable.btn_blue); // 设置为选中状态
        firstTab.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The ranking name goes in as a String extra "type"; the three callers pass "东道主", "社交榜" and
     * "魅力榜".
     */
    private void startRanking(String type){
        Intent intent = new Intent(getActivity(), RankingActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Builds the drawer filters from the server's base info. Each requirement list passed to
     * initRequirementFlow is the model's own list and gains a "全部" entry at index 0, so the
     * model's lists are changed in place. The type string decides which field a click on that row
     * sets.
     */
    @Override
    protected void resultBaseInfoModel(BaseInfoModel model) {
        super.resultBaseInfoModel(model);
        initRequirementFlow(model.requirements.sex, sexFlow, "gender_limit");
        initRequirementFlow(model.requirements.age, ageFlow, "age");
        initRequirementFlow(model.requirements.education, educationFlow, "education");
        initRequirementFlow(model.requirements.income, incomeFlow, "income");
        initRequirementFlow(model.requirements.industry, industryFlow, "industry");

        // The date row has two fixed labels. Because its type is "date", it gets no "全部" entry.
        List<BaseInfoModel.InfoModel> dateList = new ArrayList<>();

        BaseInfoModel.InfoModel model1 = new BaseInfoModel.InfoModel();
        model1.name = "派对发布时间";
        dateList.add(model1);

        BaseInfoModel.InfoModel model2 = new BaseInfoModel.InfoModel();
        model2.name = "派队开始时间";
        dateList.add(model2);

        initRequirementFlow(dateList, dateFlow, "date");



        // The pop-up image is shown only when the switch is 1 and the image string is non-empty.
        if(model.platform.home_pop_up_switch == 1 && !model.platform.home_pop_up_image.isEmpty()){
            PicPreviewDialog dialog = new PicPreviewDialog(getActivity(), model.platform.home_pop_up_image);
            dialog.show();
        }
    }


    /**
     * Fills one FlowLayout with a label per list entry. A click on label i stores list entry i
     * into the field named by type. For rows other than "date", the "全部" entry inserted at index 0
     * keeps label indexes equal to list indexes, so position 0 picks "全部".
     */
    private void initRequirementFlow(List<BaseInfoModel.InfoModel> list, FlowLayout flow, String type) {


        // Inserted into the caller's list itself, not into a copy.
        if(!type.equals("date")){
            BaseInfoModel.InfoModel m = new BaseInfoModel.InfoModel();
            m.name = "全部";
            list.add(0, m);
        }

        // 创建标签
        for (int i = 0; i < list.size(); i++) {
            // Inflated with attachToRoot false and appended by addView below, so child i of flow
            // matches list entry i.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_label_tv, flow, false);
            tv.setText(list.get(i).name);
            final int position = i; // 捕获当前位置
            tv.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                    // 设置当前标签的背景颜色和文字颜色
                    tv.setBackgroundResource(R.drawable.btn_blue); // 设置为选中状态
                    tv.setTextColor(getResources().getColorStateList(R.color.text_gray));
                    // 重置所有标签的背景颜色和文字颜色
                    for (int i = 0; i < list.size(); i++) {
                        // The reset covers every label in the row, including the clicked one. The
                        // clicked label is reselected only after the loop; reversing the order
                        // would leave the row with nothing highlighted.
                        TextView tv = (TextView) flow.getChildAt(i);
                        tv.setBackgroundResource(R.drawable.bg_gray); // 设置为未选中状态
                        tv.setTextColor(getResources().getColorStateList(R.color.text_gray));
                    }

                    tv.setBackgroundResource(R.drawable.btn_blue); // 设置为选中状态
                    tv.setTextColor(getResources().getColor(R.color.white));

                    // 根据 type 更新限制选项
                    switch (type) {
                        // A row has no deselect. A value stays set until another label in the same
                        // row, such as "全部", is clicked. Closing the drawer does not undo it.
                        case "gender_limit":
                            gender_limit = list.get(position).name; // 使用捕获的位置
                            break;
                        case "education":
                            education_limit = list.get(position).name; // 使用捕获的位置
                            break;
                        case "industry":
                            industry_limit = list.get(position).name; // 使用捕获的位置
                            break;
                        case "income":
                            income_limit = list.get(position).name; // 使用捕获的位置
                            break;
                        // Age labels supply a min_age and max_age range instead of their name.
                        case "age":
                            age_min = list.get(position).min_age; // 使用捕获的位置
                            age_max = list.get(position).max_age; // 使用捕获的位置
                            break;

                    }
                }
            });
            flow.addView(tv);
        }
    }

    /**
     * Wires every click handler and the two adapter callbacks, then starts the first load and the
     * version check. An empty stored token is treated as logged out: creating a party, following,
     * opening an activity or user and searching all show the login tip instead.
     */
    @SuppressLint("ResourceAsColor")
    private void initActions() {

        publishActivityBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!sharedPreferencesDB.getToken().isEmpty()){
                    startActivity(new Intent(getActivity(), CreatePartyActivity.class));
                }else {
                    showLoginTipDialog();
                }

            }
        });


        // Cancel only closes the drawer. Filter values already clicked stay in their fields and
        // apply at the next load.
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        // Confirm closes the drawer and reloads the current mode with the filter values as they
        // stand.
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.END);
                if (isUser) {
                    getUserData();
                } else {
                    getData();
                }
            }
        });

        // Follow requests from the user list run only when logged in; follow then reloads the user
        // list on success.
        homeUserAdapter.setOnFollowListener(new HomeUserAdapter.onFollowListener() {
            @Override
            public void onFollow(int id) {
                if(sharedPreferencesDB.getToken().isEmpty()){
                    showLoginTipDialog();
                }else {
                    follow(id);
                }
            }
        });

        // A logged-in tap on an activity goes through the location permission check, and the
        // detail page opens whether or not permission is granted.
        adapter.setOnActivityClickListener(new HomeActivitiesAdapter.OnActivityClickListener() {
            @Override
            public void onActivityClick(int activityId) {
                // 检查用户是否登录
                if(sharedPreferencesDB.getToken().isEmpty()){
                    showLoginTipDialog();
                }else {
                    // 检查位置权限
                    checkLocationPermissionForActivityDetail(activityId);
                }
            }
        });

        // Opens another user's page, but only when logged in.
        homeUserAdapter.setOnUserClickListener(new HomeUserAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(int userId) {
                // 检查用户是否登录
                if(sharedPreferencesDB.getToken().isEmpty()){
                    showLoginTipDialog();
                }else {
                    Intent intent = new Intent(getActivity(), OtherPersonalActivity.class);
                    // The user id goes in as a String extra, while activity ids go in as ints.
                    intent.putExtra("userId", "" + userId);
                    startActivity(intent);
                }
            }
        });

        // The filter box opens the drawer from the end side, the same side cancel and confirm
        // close.
        filterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // Switching mode resets the top tag to "全部" in both state and look, but keeps the drawer
        // filters. isUser changes before selectTab so the date row is shown or hidden for the new
        // mode.
        activity_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag = "全部";
                isUser = false;
                selectTab(activity_text);
                resetTabSelection();
                getData();
            }
        });

        // Same switch for the user mode; the date filter row is hidden because isUser is true by
        // the time selectTab runs.
        user_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag = "全部";
                isUser = true;
                selectTab(user_text);
                resetTabSelection();
                getUserData();
            }
        });

        // The register page opens without a login check, unlike the search and create entries.
        right_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterPersonalActivity.class);
                startActivity(intent);
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查用户是否登录
                if(sharedPreferencesDB.getToken().isEmpty()){
                    showLoginTipDialog();
                }else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The three ranking entries differ only in the ranking name they pass.
        ddzBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRanking("东道主");
            }
        });

        expertImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRanking( "社交榜");
            }
        });

        peopleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRanking("魅力榜");
            }
        });

        // Loads the current mode; on a freshly created fragment isUser is false, so this is the
        // activity list.
        if (isUser) {
            getUserData();
        } else {
            getData();
        }
        // The version check runs each time initActions runs, independent of the list load.
        checkVersion();
    }

    /**
     * Colours the first match of stringToColor in text pink. split treats stringToColor as a
     * regular expression, and the span starts at the length of the part before the first match.
     * stringToColor must appear in text; otherwise the start equals the text's length, the end
     * runs past it and setSpan throws.
     */
    public static CharSequence setColor(Context context, String text, String stringToColor) {
        Spannable spannable = new SpannableStringBuilder(text);

        int colorToUse = context.getResources().getColor(R.color.pink);
        // The span's end is its start plus stringToColor's length, so the coloured range is
        // exactly one occurrence.
        spannable.setSpan(
                new ForegroundColorSpan(colorToUse),
                text.split(stringToColor)[0].length(),
                text.split(stringToColor)[0].length() + stringToColor.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * Refreshes the coordinates from the last known location without reloading; the next load
     * sends the new values.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (BaiduLocationManager.getLastLocation() != null) {
            longitude = BaiduLocationManager.getLastLocation().getLongitude();
            latitude = BaiduLocationManager.getLastLocation().getLatitude();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * The isRegistered check keeps unregister from running for an instance that never registered
     * in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 处理位置更新事件
     * @param event 位置更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent event) {
        // A failed or empty event leaves the previous coordinates. No reload happens here, unlike
        // in resultLocation.
        if (event.isSuccess() && event.getLocation() != null) {
            BDLocation location = event.getLocation();
            // 更新经纬度
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /**
     * 检查位置权限（用于附近功能）
     */
    private void checkLocationPermissionForNearby(boolean isCreatePage) {
        // getActivity is null once the fragment is detached; the permission check and the dialog
        // both need it.
        if (getActivity() == null) return;
        
        // From Android 14 the dialog appears whenever fine location is missing, so a user holding
        // only approximate location is asked again. Below Android 14 it appears only when neither
        // permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 只需要 ACCESS_FINE_LOCATION
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                // The message text depends on isCreatePage; both branches then request the same
                // two permissions.
                String message = isCreatePage ? "发布活动需要获取您的地理位置信息？" : "查看附近活动及用户需要获取您的地理位置信息？";
                HintDialog dialog = new HintDialog(getActivity(), R.style.dialog, "定位权限", message);
                dialog.setTitle("");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void negative() {
                        // 用户选择拒绝，不执行任何操作
                    }

                    @Override
                    public void positive() {
                        Log.d("HomeFragment", "Requesting FINE_LOCATION and COARSE_LOCATION permissions");
                        // 101 marks the nearby list and 102 the create page.
                        // onRequestPermissionsResult turns 102 back into isCreatePage = true.
                        // Android 12 and up ignore a request for fine location alone.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                isCreatePage ? 102 : 101);
                    }
                });
                // Declining does nothing, so the list keeps its previous rows.
                dialog.show();
            } else {
                // 有权限，直接开始位置服务
                startLocationForNearby(isCreatePage);
            }
        } else {
            // Android 14以下需要两个权限
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED && 
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                // Reached only when neither permission is held; holding either one goes straight
                // to startLocationForNearby.
                String message = isCreatePage ? "发布活动时是否允许获取您的地理位置信息？" : "查看附近活动及用户需要获取您的地理位置信息？";
                HintDialog dialog = new HintDialog(getActivity(), R.style.dialog, "定位权限", message);
                dialog.setTitle("");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void negative() {
                        // 用户选择拒绝，不执行任何操作
                    }

                    @Override
                    public void positive() {
                        Log.d("HomeFragment", "Requesting FINE_LOCATION and COARSE_LOCATION permissions");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                isCreatePage ? 102 : 101);
                    }
                });
                dialog.show();
            } else {
                // 有权限，直接开始位置服务
                startLocationForNearby(isCreatePage);
            }
        }
    }

    /**
     * 检查位置权限（用于活动详情页面）
     */
    private void checkLocationPermissionForActivityDetail(int activityId) {
        // Every path here ends on the detail page. Declining opens it at once, holding permission
        // opens it at once, and accepting defers it to request 103 through pendingActivityId.
        if (getActivity() == null) return;
        
        // The same Android 14 split as the nearby check: fine location alone decides on 14 and up,
        // and either permission is enough below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 只需要 ACCESS_FINE_LOCATION
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                HintDialog dialog = new HintDialog(getActivity(), R.style.dialog, "定位权限", "查看活动详情及申请派对，参与派对需要定位权限");
                dialog.setTitle("");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void negative() {
                        // 用户选择拒绝，直接跳转到详情页面
                        Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                        intent.putExtra("id", activityId);
                        startActivity(intent);
                    }

                    @Override
                    public void positive() {
                        Log.d("HomeFragment", "Requesting FINE_LOCATION permission for activity detail");
                        // 保存activityId到临时变量，待权限授予后使用
                        pendingActivityId = activityId;
                        // pendingActivityId must be set before this call, because the result
                        // arrives later in onRequestPermissionsResult, which reads it.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                103); // 使用请求码103区分活动详情页面的权限请求
                    }
                });
                dialog.show();
            } else {
                // 有权限，直接跳转到详情页面
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("id", activityId);
                startActivity(intent);
            }
        } else {
            // Android 14以下需要两个权限
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED && 
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) 
                    != PackageManager.PERMISSION_GRANTED) {
                HintDialog dialog = new HintDialog(getActivity(), R.style.dialog, "定位权限", "查看活动详情及申请派对，参与派对需要定位权限");
                dialog.setTitle("");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void negative() {
                        // 用户选择拒绝，直接跳转到详情页面
                        Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                        intent.putExtra("id", activityId);
                        startActivity(intent);
                    }

                    @Override
                    public void positive() {
                        Log.d("HomeFragment", "Requesting FINE_LOCATION and COARSE_LOCATION permissions for activity detail");
                        // 保存activityId到临时变量，待权限授予后使用
                        pendingActivityId = activityId;
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                103); // 使用请求码103区分活动详情页面的权限请求
                    }
                });
                dialog.show();
            } else {
                // 有权限，直接跳转到详情页面
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("id", activityId);
                startActivity(intent);
            }
        }
    }

    /**
     * 开始获取位置（用于附近功能）
     */
    private void startLocationForNearby(boolean isCreatePage) {
        // Starts location updates and leaves the follow-up to the listener, which stores the new
        // coordinates and then opens the create page or reloads the list.
        if (getActivity() == null) return;
        
        // The listener is set on the shared manager instance after startLocation is called on the
        // class. The listener reads isUser when it fires, so it reloads whichever mode is active
        // then.
        BaiduLocationManager mLocationManager = BaiduLocationManager.getInstance(getActivity());
        // 触发实时定位获取位置信息
        BaiduLocationManager.startLocation();
        
        // 设置位置更新监听器
        mLocationManager.setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                // A null location does nothing, so neither the page nor the list changes.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    
                    // isCreatePage is captured from the call; it is true only for request code
                    // 102.
                    if (isCreatePage) {
                        // 发布页面权限请求，跳转到发布活动页面
                        startActivity(new Intent(getActivity(), CreatePartyActivity.class));
                    } else {
                        // 附近功能权限请求，获取数据
                        if (isUser) {
                            getUserData();
                        } else {
                            getData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the results of the requestPermissions calls this fragment makes. The request code
     * tells which flow asked: 101 for the nearby list, 102 for the create page and 103 for the
     * activity detail page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("HomeFragment", "onRequestPermissionsResult called with requestCode: " + requestCode);
        
        // 处理附近功能的权限请求（101和102）
        if (requestCode == 101 || requestCode == 102) {
            Log.d("HomeFragment", "Processing requestCode 101/102");
            // isGranted starts true and is cleared by the first entry that is not granted, so both
            // fine and coarse location must be granted. Granting only approximate location lands
            // in the denied branch.
            boolean isGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            
            // On denial no reload happens, and only the toast text differs by Android version.
            if (isGranted) {
                Log.d("HomeFragment", "All permissions granted, starting location");
                // 102 becomes isCreatePage true; 101 becomes false.
                startLocationForNearby(requestCode == 102);
            } else {
                Log.d("HomeFragment", "Permissions denied");
                // 检查是否为Android 14+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(getActivity(), "请授予精确位置权限以获取附近信息", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "请授予位置权限以获取附近信息", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // 处理活动详情页面的权限请求（103）
        else if (requestCode == 103) {
            Log.d("HomeFragment", "Processing requestCode 103 for activity detail");
            boolean isGranted = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            
            // Granted or not, the pending detail page opens when an id is waiting; the grant only
            // decides whether the limited-features toast appears. pendingActivityId goes back to
            // -1 in both branches, so a later result cannot open the page twice.
            if (isGranted && pendingActivityId != -1) {
                Log.d("HomeFragment", "All permissions granted, navigating to activity detail");
                // 权限已授予，使用待处理的activityId跳转到详情页面
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("id", pendingActivityId);
                startActivity(intent);
                // 清空临时变量
                pendingActivityId = -1;
            } else {
                Log.d("HomeFragment", "Permissions denied for activity detail");
                // 权限被拒绝，但仍需跳转到详情页面（查看模式）
                if (pendingActivityId != -1) {
                    // Denial still opens the detail page, for viewing only.
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    intent.putExtra("id", pendingActivityId);
                    startActivity(intent);
                    // 清空临时变量
                    pendingActivityId = -1;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(getActivity(), "未授予定位权限，部分功能可能受限", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "未授予定位权限，部分功能可能受限", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // 处理其他请求码（如果有的话）
        else {
            Log.d("HomeFragment", "RequestCode " + requestCode + " not handled in HomeFragment");
        }
    }

    /**
     * Loads the activity list from the current state. For example, tag "附近" with gender "女" and
     * education "全部" sends is_recommend 0, nearest_distance 10, gender_limit 2 and education_limit
     * "".
     */
    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        // "全部" sets is_recommend 1; "附近" sets is_recommend 0 and nearest_distance 10. Every other
        // tag sends 0 for both.
        map.put("is_recommend", selectTag.equals("全部") ? 1 : 0);
        map.put("nearest_distance", selectTag.equals("附近") ? 10 : 0);
        map.put("keyword", "");
        // "全部" maps to 0, "男" to 1, and any other label to 2.
        map.put("gender_limit", gender_limit.equals("全部") ? 0 : gender_limit.equals("男") ? 1 : 2);
        map.put("age_min", age_min);
        map.put("age_max", age_max);
        map.put("education_limit", education_limit.equals("全部") ? "" : education_limit);
        map.put("industry_limit", industry_limit.equals("全部") ? "" : industry_limit);
        map.put("income_limit", income_limit.equals("全部") ? "" : income_limit);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        // Uses HttpUtil's reqGet/resGet pair, while getUserData, follow and checkVersion use
        // req/res.
        new HttpUtil().reqGet("api/info/partList").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String res) {
                // The refresh indicator stops before parsing, so it also stops when the status is
                // not 1.
                listView.onRefreshComplete();

                JSONObject jsonObject = JSONUtil.parseObj(res);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    Gson gson = new Gson();
                    activitysList = gson.fromJson(JSONUtil.parseObj(res).getStr("result"), new TypeToken<List<ActivityModel>>() {
                    }.getType());

                    // An empty result hides the list entirely, so rows from an earlier load are
                    // not left on screen.
                    if (activitysList.size() == 0) {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter is set again on every non-empty load because listView
                        // switches between the activity and user adapters.
                        listView.setAdapter(adapter);
                        adapter.setList(activitysList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Same query as getData but without keyword, sent to the user list endpoint. The result
     * replaces homeUserAdapter's list, and status other than 1 shows the server message.
     */
    protected void getUserData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("is_recommend", selectTag.equals("全部") ? 1 : 0);
        map.put("nearest_distance", selectTag.equals("附近") ? 10 : 0);
        map.put("gender_limit", gender_limit.equals("全部") ? 0 : gender_limit.equals("男") ? 1 : 2);
        map.put("age_min", age_min);
        map.put("age_max", age_max);
        map.put("education_limit", education_limit.equals("全部") ? "" : education_limit);
        map.put("industry_limit", industry_limit.equals("全部") ? "" : industry_limit);
        map.put("income_limit", income_limit.equals("全部") ? "" : income_limit);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        // Sent through the req/res pair with the same map layout as getData, so filter changes
        // apply to both modes.
        new HttpUtil().req("api/info/getAllUser").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String res) {
                listView.onRefreshComplete();
                JSONObject jsonObject = JSONUtil.parseObj(res);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    Gson gson = new Gson();
                    List<UserModel> list = gson.fromJson(JSONUtil.parseObj(res).getStr("result"),
                            new TypeToken<List<UserModel>>() {
                            }.getType());

                    // A non-empty result attaches homeUserAdapter to listView, replacing the
                    // activity adapter if that was showing.
                    if (list.size() > 0) {
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Setting the adapter here is what switches the shared list into user
                        // mode.
                        listView.setAdapter(homeUserAdapter);
                        homeUserAdapter.setList(list);
                        homeUserAdapter.notifyDataSetChanged();
                    } else {
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Unlike onLocationUpdate, a location delivered here reloads the current mode. location is
     * used without a null check.
     */
    @Override
    protected void resultLocation(BDLocation location) {
        super.resultLocation(location);
        // The coordinates are stored before the reload so the request sends them.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (isUser) {
            getUserData();
        } else {
            getData();
        }

    }


    /**
     * Sends a follow request for one user. On status 1 it reloads the user list, so the shown
     * follow state comes from the server, and the server message is shown as a toast for either
     * status.
     */
    private void follow(int user_id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", user_id);

        // Uses the req/res pair with only user_id in the map.
        new HttpUtil().req("api/user/follow").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String res) {
                JSONObject jsonObject = JSONUtil.parseObj(res);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    getUserData();
                }
                // Shown after any response that arrives, success or not.
                Toast.makeText(getActivity(), JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
            }
        });
    }

    /**
     * 检查应用版本
     */
    private void checkVersion() {
        // os=android is part of the path string, and null is passed instead of a parameter map.
        // Status 1 leads to a version comparison; other statuses and network errors show a toast.
        new HttpUtil().req("api/version/check?os=android").res(null, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String res) {
                JSONObject jsonObject = JSONUtil.parseObj(res);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getStr("message");

                if (status == 1) {
                    // 解析版本信息
                    Gson gson = new Gson();
                    VersionCheckResponse versionResponse = gson.fromJson(
                        jsonObject.getJSONObject("result").toString(), 
                        VersionCheckResponse.class
                    );

                    // 获取当前版本号
                    String currentVersion = getCurrentVersion();
                    // A null current version, from a detached fragment or an unknown package,
                    // skips the comparison and the dialog.
                    if (currentVersion != null) {
                        // 比较版本号是否需要更新
                        if (isVersionNeedUpdate(currentVersion, versionResponse.newversion)) {
                            // 显示版本更新弹窗
                            VersionUpdateDialog dialog = new VersionUpdateDialog(getActivity(), versionResponse);
                            dialog.show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取当前应用版本号
     */
    private String getCurrentVersion() {
        // Returns versionName of this app's own package, or null when the fragment has no activity
        // or the package lookup fails.
        try {
            // Without an activity there is no PackageManager to ask, so the method falls through
            // to null.
            if (getActivity() != null) {
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 比较版本号是否需要更新
     * @param currentVersion 当前版本号
     * @param newVersion 新版本号
     * @return true表示需要更新，false表示不需要更新
     */
    private boolean isVersionNeedUpdate(String currentVersion, String newVersion) {
        // A missing version on either side means no update prompt.
        if (currentVersion == null || newVersion == null) {
            return false;
        }

        try {
            // 按点分割版本号
            String[] currentParts = currentVersion.split("\\.");
            // Both strings are split on literal dots, since the pattern escapes the dot.
            String[] newParts = newVersion.split("\\.");

            // 比较版本号的各个部分
            int maxLength = Math.max(currentParts.length, newParts.length);
            // The shorter version is padded with zeros: "1.2" against "1.2.0" compares 1 with 1, 2
            // with 2 and 0 with 0, then returns false.
            for (int i = 0; i < maxLength; i++) {
                // Integer.parseInt throws on a part that is not a number, such as "2-beta", and
                // the catch below then returns false, so no dialog appears.
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;

                // Parts compare as numbers: "1.9" against "1.10" gives 9 < 10 and returns true,
                // while comparing the strings would rank "1.9" higher.
                if (currentPart < newPart) {
                    return true; // 当前版本较低，需要更新
                } else if (currentPart > newPart) {
                    return false; // 当前版本较高，不需要更新
                }
                // 如果相等，继续比较下一部分
            }

            // Every part is equal, so the versions match and no prompt is shown.
            return false; // 版本完全相同，不需要更新
        } catch (NumberFormatException e) {
            // 版本号格式不正确时不提示更新
            e.printStackTrace();
            return false;
        }
    }

}
