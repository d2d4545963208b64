/*
 * Shows one leaderboard, chosen by the type string passed in the starting intent. Every onResume
 * fetches api/info/getRanking, whose result holds all boards at once. getData picks the list for
 * type, sets the matching header image and caption, and hands the list to the single adapter
 * created in initData. The rule icon opens RankingRuleActivity with type 3, which that screen maps
 * to the ranking rules.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.RankingAdapter;
import com.drarilia.shendai.model.RankingModel;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class RankingActivity extends BaseActivity {

    ImageView backImg, rule_img, ranking_img;
    ListView listView;
    /**
     * Created once and reused; each fetch replaces the adapter's list instead of creating a new
     * adapter.
     */
    private RankingAdapter adapter;
    private TextView titleText;
    /**
     * Holds the board name from the intent extra "type". It must equal one of the case labels in
     * getData for any list to appear.
     */
    private String type;

    @Override
    protected void initData() {
        super.initData();
        adapter = new RankingAdapter(getApplicationContext());
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_ranking);
        backImg = findViewById(R.id.back_img);
        rule_img = findViewById(R.id.rule_img);
        ranking_img = findViewById(R.id.top_img);
        listView = findViewById(R.id.listview);
        titleText = findViewById(R.id.title_text);
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        expandViewTouchDelegate(rule_img, 10, 10, 10, 10);
        // Needs adapter to have been created already by initData. The ListView stays bound to that
        // same instance, and later fetches only change its list.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rule_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RankingActivity.this, RankingRuleActivity.class);
                // The int 3 selects the ranking_rules section in RankingRuleActivity; other
                // numbers there open other rule pages.
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, rather than once at setup, reloads the board each time the screen comes
        // back to the foreground, for example after returning from the rule page.
        getData();
    }

    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().reqGet("api/info/getRanking").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    // The response carries every board, so one request serves all seven cases
                    // below and only the chosen field is used.
                    RankingModel model = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), RankingModel.class);
                    // A type that matches no case leaves the image, caption and adapter list
                    // unchanged, and notifyDataSetChanged still runs.
                    switch (type) {
                        case "天籁榜":
                            ranking_img.setBackgroundResource(R.mipmap.rankimg_tlb);
                            adapter.setList(model.voice);
                            titleText.setText("被语音点赞总数");
                            break;
                        case "女神榜":
                            ranking_img.setBackgroundResource(R.mipmap.ranking_nsb);
                            adapter.setList(model.female_god);
                            titleText.setText("被关注、语音点赞总数");
                            break;
                        case "男神榜":
                            ranking_img.setBackgroundResource(R.mipmap.ranking_nsb1);
                            adapter.setList(model.male_god);
                            titleText.setText("被关注、语音点赞总数");
                            break;
                        case "社交榜":
                            ranking_img.setBackgroundResource(R.mipmap.ranking_sjdr);
                            titleText.setText("派对成功发布、参与总次数");
                            adapter.setList(model.social_master);
                            break;
                        case "富豪榜":
                            ranking_img.setBackgroundResource(R.mipmap.rankimg_mhb);
                            adapter.setList(model.wealthy);
                            titleText.setText("累计充值");
                            break;
                        case "魅力榜":
                            ranking_img.setBackgroundResource(R.mipmap.ranking_mlb);
                            adapter.setList(model.charm);
                            titleText.setText("被送礼物次数");
                            break;
                        case "东道主":
                            ranking_img.setBackgroundResource(R.mipmap.ranking_ddz);
                            titleText.setText("请客金额");
                            adapter.setList(model.host_star);
                            break;
                    }
                    // Runs after whichever branch was taken so the ListView redraws with the list
                    // just set.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String data) {
                super.onError(data);
            }
        });
    }
}
