/*
 * Shows the user's task center: the balance, a strip of sign-in days and task rows, all rebuilt
 * from the api/task/center response each time the screen resumes. loadTaskCenterData parses that
 * response into taskCenterModel, and updateUI clears both FlowLayouts and inflates fresh cells
 * from the model. Taps on day cells and task rows post to api/task/completeTask or
 * api/task/claimRewards, or start a rewarded ad. Each successful post triggers another full
 * reload. The ad path reports its task as completed only from the SDK's reward callback.
 */
package com.drarilia.shendai.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.TaskCenterModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Task center screen: it shows the balance, a strip of sign-in days and the task list. Each
 * sign-in, claim or ad reward reloads the whole center from the server.
 */
public class TaskCenterActivity extends BaseActivity {

    /**
     * Holds one inflated cell per sign-in reward entry; updateUI empties it before each rebuild.
     */
    FlowLayout flowLayout;
    /**
     * Holds one row per task from task_list, and is also emptied on every rebuild.
     */
    FlowLayout taskFlow;
    /**
     * Although named for a name, updateUI fills it with the sign-in streak text, 连续签到N天.
     */
    TextView nameText;
    /**
     * Set once from the money extra in initViews; the reload in updateUI does not change it.
     */
    TextView moneyText;
    ImageView avatarImage;
    ImageView backImg;
    TextView accumulateMoneyText;
    TextView todayMoneyText;
    TextView tomorrowSignText;

    /**
     * Raw intent extras read in initData. money must parse as a double and head must be non-null,
     * or initViews throws.
     */
    private String money;
    private String head;

    /**
     * Latest parsed server result, null until the first successful load. The row listeners read it
     * again at tap time, so a tap after a reload uses the newer model.
     */
    private TaskCenterModel taskCenterModel;
    /**
     * Static, so one dialog slot is shared across instances; each loadAd replaces it, and the ad
     * callbacks dismiss whatever it holds at that moment.
     */
    private static ProgressDialog adLoadingDialog;

    @Override
    protected void initData() {
        money = getIntent().getStringExtra("money");
        head = getIntent().getStringExtra("head");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_task_center);

        backImg = findViewById(R.id.back_img);
        flowLayout = findViewById(R.id.flow);
        taskFlow = findViewById(R.id.task_flow);
        nameText = findViewById(R.id.name_text);
        moneyText = findViewById(R.id.money_text);
        avatarImage = findViewById(R.id.avatarImage);
        accumulateMoneyText = findViewById(R.id.accumulate_money_text);
        todayMoneyText = findViewById(R.id.today_money_text);
        tomorrowSignText = findViewById(R.id.tomorrow_sign_text);

        // A null or non-numeric money extra makes Double.parseDouble throw; an empty head skips
        // Picasso and keeps the layout's own image.
        moneyText.setText(formatMoney(Double.parseDouble(money)));
        if (!head.isEmpty()) Picasso.get().load(head).into(avatarImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not once at creation, refreshes the center after returning
        // from InviteFriendActivity or from a rewarded ad.
        loadTaskCenterData();
    }

    /**
     * Uses two decimals in the default locale and a k suffix from 1000 up: 1234.5 becomes 1.23k,
     * while 999.999 stays below the threshold and prints as 1000.00.
     */
    private String formatMoney(double money) {
        if (money >= 1000) return String.format("%.2fk", money / 1000);
        return String.format("%.2f", money);
    }

    @Override
    protected void initActions() {
        super.initActions();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends no parameters. Only status 1 replaces taskCenterModel and redraws; any other status
     * leaves the current screen as it is.
     */
    private void loadTaskCenterData() {
        new HttpUtil().req("api/task/center").res(null ,new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String suc) {
                if (JSONUtil.parseObj(suc).getInt("status") == 1) {
                    taskCenterModel = new Gson().fromJson(JSONUtil.parseObj(suc).getStr("result"), TaskCenterModel.class);
                    updateUI();
                }
            }
        });
    }

    private void updateUI() {
        // Before any model has loaded, nothing is cleared, so the layout's initial views stay.
        if (taskCenterModel == null) return;
        // Old cells are removed first so that repeated reloads don't stack duplicate cells.
        flowLayout.removeAllViews();
        taskFlow.removeAllViews();

        if(accumulateMoneyText != null) accumulateMoneyText.setText(formatMoney(taskCenterModel.accumulate_money));
        if(todayMoneyText != null) todayMoneyText.setText(formatMoney(taskCenterModel.today_money));
        if(nameText != null && taskCenterModel.last_sign_record != null) nameText.setText("连续签到" + taskCenterModel.last_sign_record.times_completed + "天");
        if(tomorrowSignText != null && taskCenterModel.sign_task != null && taskCenterModel.sign_task.reward_value_json != null) {
            // Tomorrow's reward is the entry whose times equals the streak plus one; a streak of 3
            // looks for times == 4, and a user with no sign record yet looks for times == 1. If no
            // entry matches, or its reward is 0, the text is shown without an amount.
            int tomorrowDay = (taskCenterModel.last_sign_record == null ? 0 : taskCenterModel.last_sign_record.times_completed) + 1;
            int tomorrowMoney = 0;
            for (int i = 0; i < taskCenterModel.sign_task.reward_value_json.size(); i++) {
                if (taskCenterModel.sign_task.reward_value_json.get(i).times == tomorrowDay) {
                    tomorrowMoney = taskCenterModel.sign_task.reward_value_json.get(i).reward_value;
                    break;
                }
            }
            if (tomorrowMoney > 0) tomorrowSignText.setText("明日签到可得" + tomorrowMoney + "神币");
            else tomorrowSignText.setText("明日签到可得神币");
        }

        // sign_task must be non-null here, because Objects.requireNonNull throws
        // NullPointerException otherwise.
        for(int i = 0; i < Objects.requireNonNull(taskCenterModel.sign_task).reward_value_json.size(); i++){
            View flowIndexView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_sign_label, flowLayout, false);
            TextView dayText = flowIndexView.findViewById(R.id.tv_day);
            TextView goldText = flowIndexView.findViewById(R.id.tv_gold);

            // day is the day number taken from the entry, not the loop position. The signed
            // style compares it with cycle_times, while the header shows times_completed.
            int day = Objects.requireNonNull(taskCenterModel.sign_task).reward_value_json.get(i).times;
            dayText.setText("第"+day+"天");
            goldText.setText(Objects.requireNonNull(taskCenterModel.sign_task).reward_value_json.get(i).reward_value+"金币");

            if (taskCenterModel.last_sign_record == null || taskCenterModel.last_sign_record.success_time <= 0) {
            } else {
                long nowDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                long lastDaySign = taskCenterModel.last_sign_record.success_time * 1000 / (1000 * 60 * 60 * 24);

            }
            // 已签到的天数使用已签到样式
            if (taskCenterModel.last_sign_record != null && taskCenterModel.last_sign_record.cycle_times >= day) {
                // With cycle_times 3, the entries whose times are 1 to 3 get the signed background
                // and white text, and times 4 and up keep the plain style.
                flowIndexView.setBackgroundResource(R.drawable.sign_item_signed);
                dayText.setTextColor(getResources().getColor(android.R.color.white));
                goldText.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                flowIndexView.setBackgroundResource(R.drawable.sign_item);
                dayText.setTextColor(getResources().getColor(R.color.text_black));
                goldText.setTextColor(getResources().getColor(R.color.text_hint));
            }

            flowIndexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every day cell posts the same sign_task id whichever day is tapped; the
                    // tapped day itself is not sent, and a success reloads the strip.
                    performSignIn(taskCenterModel.sign_task.id);
                }
            });
            //绑定在最原始的视图中
            flowLayout.addView(flowIndexView);
        }

        // task_list must be non-null, and rows appear in list order. The return ends updateUI at
        // the first task_type 3 task when getAdPower() is 0, so that task and every task after it
        // are left out.
        for (int i = 0; i < taskCenterModel.task_list.size(); i++) {
            //广告任务且没有广告观看权限时，不再添加后续任务
            if(taskCenterModel.task_list.get(i).task_type == 3 && sharedPreferencesDB.getAdPower() == 0) return;
            View flowIndexView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_task_label, taskFlow,false);
            TextView titleText = flowIndexView.findViewById(R.id.title_text);
            TextView subText = flowIndexView.findViewById(R.id.sub_text);
            View taskButton = flowIndexView.findViewById(R.id.task_button);
            TextView taskButtonText = flowIndexView.findViewById(R.id.task_button_text);
            TextView progressText = flowIndexView.findViewById(R.id.task_progress_text);

            titleText.setText(taskCenterModel.task_list.get(i).name);
            subText.setText(taskCenterModel.task_list.get(i).description);

            // A day_max_times of 0 means no daily count: the progress text is hidden and the row
            // can never reach the completed state below.
            if(taskCenterModel.task_list.get(i).day_max_times != 0) {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(taskCenterModel.task_list.get(i).today_complete_times + "/" + taskCenterModel.task_list.get(i).day_max_times);
            } else {
                progressText.setVisibility(View.GONE);
            }

            // The completed check comes first, so a task at 3/3 shows 已完成 even with unclaimed
            // rewards. At 2/3 with unclaimed 5, the row shows 领5神币 and a tap claims.
            if(taskCenterModel.task_list.get(i).day_max_times != 0 && taskCenterModel.task_list.get(i).today_complete_times >= taskCenterModel.task_list.get(i).day_max_times) {
                taskButton.setBackgroundResource(R.drawable.bg_f1_2);
                taskButtonText.setTextColor(getResources().getColor(android.R.color.black));
                taskButtonText.setText("已完成");
                taskButton.setEnabled(false);
                // Taps are handled on the whole row view, so clearing its listener is what leaves
                // a completed row with no action.
                flowIndexView.setOnClickListener(null);
            } else if (taskCenterModel.task_list.get(i).unclaimed > 0) {
                taskButton.setBackgroundResource(R.drawable.bg_blue_solid);
                taskButtonText.setTextColor(getResources().getColor(android.R.color.white));
                taskButtonText.setText("领" + taskCenterModel.task_list.get(i).unclaimed + "神币");
                taskButton.setEnabled(true);
                // Copied into an effectively final local so the anonymous listener can capture
                // this row's position.
                int index = i;
                flowIndexView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        claimRewards(taskCenterModel.task_list.get(index).id);
                    }
                });
            } else {
                taskButton.setBackgroundResource(R.drawable.bg_blue);
                taskButtonText.setTextColor(getResources().getColor(R.color.blue));
                taskButtonText.setText("做任务");
                taskButton.setEnabled(true);
                int index = i;
                // 允许点击
                flowIndexView.setOnClickListener(new View.OnClickListener() {
                    // Each row has its own listener, so each row is debounced on its own. A tap at
                    // 0 ms runs, one at 600 ms is dropped and one at 1200 ms runs, because only
                    // accepted taps move lastClickTime.
                    private long lastClickTime = 0;
                    @Override
                    public void onClick(View view) {
                        long now = System.currentTimeMillis();
                        if(now - lastClickTime < 1000) return;
                        lastClickTime = now;
                        // Task types other than 2 and 3 match neither check, so the tap does
                        // nothing.
                        if (taskCenterModel.task_list.get(index).task_type == 2) { // 邀请好友
                            startActivity(new Intent(getApplicationContext(), InviteFriendActivity.class));
                        } else if (taskCenterModel.task_list.get(index).task_type == 3) { // 激励弹窗
                            loadAd(taskCenterModel.task_list.get(index).id);
                        }
                    }
                });
            }

            taskFlow.addView(flowIndexView);
        }
    }


    /**
     * 签到
     */
    public void performSignIn(int taskId){
        // Reports task_id as completed. Status 1 reloads the center; other statuses toast the
        // server message; a parse error is only logged. The ad flow also calls this when the ad
        // reports its reward.
        HashMap<String, Object> map = new HashMap<>();
        map.put("task_id",taskId);
        new HttpUtil().req("api/task/completeTask").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String suc) {
                try {
                    if (JSONUtil.parseObj(suc).getInt("status") == 1) {
                        loadTaskCenterData();
                    } else {
                        Toast.makeText(getApplicationContext(), JSONUtil.parseObj(suc).getStr("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts task_id to claimRewards. Status 1 toasts success and reloads; any other status shows
     * the server message; a parse failure logs and shows a failure toast.
     */
    public void claimRewards(int taskId){
        HashMap<String, Object> map = new HashMap<>();
        map.put("task_id",taskId);
        new HttpUtil().req("api/task/claimRewards").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String suc) {
                try {
                    if (JSONUtil.parseObj(suc).getInt("status") == 1) {
                        Toast.makeText(getApplicationContext(), "领取成功", Toast.LENGTH_SHORT).show();
                        loadTaskCenterData();
                    } else {
                        Toast.makeText(getApplicationContext(), JSONUtil.parseObj(suc).getStr("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "领取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadAd(int taskId) {
        // The dialog stays up until a load success, load error or play error callback dismisses
        // it.
        adLoadingDialog = ProgressDialog.show(this, "", "正在获取，请稍等...", true);
        Map<String, Object> options = new HashMap<>();
        options.put("user_id", String.valueOf(sharedPreferencesDB.getUserId()));
        // Each call builds a new WMRewardAd that replaces the field. The request carries
        // getJiLiCode(), the user id, and user_id again as a string in options.
        windRewardedVideoAd = new WMRewardAd(this, new WMRewardAdRequest(sharedPreferencesDB.getJiLiCode(), sharedPreferencesDB.getUserId(), options));
        //监听广告回调
        windRewardedVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String s) { //广告加载成功 - 可以播放
                Log.d("task_ad", "------onVideoAdLoadSuccess------" + s);
                // The ad is shown only when the SDK reports it ready; otherwise the callback just
                // logs. The dialog is dismissed in either case.
                if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                    windRewardedVideoAd.show(TaskCenterActivity.this, new HashMap<String, String>());
                } else {
                    Log.d("task_ad", "------Ad is not Ready------");
                }
                adLoadingDialog.dismiss();
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) { //视频播放开始
                Log.d("task_ad", "------onVideoAdPlayStart------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) { //视频播放结束
                Log.d("task_ad", "------onVideoAdPlayEnd------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String s) { //广告加载失败 - 无广告填充 等
                Log.d("task_ad", "------onVideoAdLoadError------" + windMillError.toString() + ":" + s);
                adLoadingDialog.dismiss();
            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String s) { //广告播放失败 - 播放过程中出错 等
                Log.d("task_ad", "------onVideoAdPlayError------" + windMillError.toString() + ":" + s);
                adLoadingDialog.dismiss();
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) { //视频被点击
                Log.d("task_ad", "------onVideoAdClicked------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) { //视频播放关闭
                Log.d("task_ad", "------onVideoAdClosed------" + adInfo.getPlacementId());
                // Closing only logs: an ad closed before its reward completes nothing.
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) { //激励回调
                Log.d("task_ad", "------onVideoRewarded------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());
                // Completion is reported once the SDK grants the reward for a watched video.
                performSignIn(taskId);
            }
        });
        //根据广告位请求广告
        windRewardedVideoAd.loadAd();
    }

    /**
     * Latest ad created by loadAd, read by the load callback to check readiness and to show it.
     */
    private WMRewardAd windRewardedVideoAd;

}
