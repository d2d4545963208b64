/*
 * Displays one rules page as HTML in a WebView, chosen by an int type from the starting intent.
 * initViews sets up the WebView and calls getData, which fetches api/info/getRules; its result
 * holds every rules section. The section matching type supplies the title and a list of content
 * strings, which are joined and loaded into the WebView.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.RuleBean;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class RankingRuleActivity extends BaseActivity {

    private TextView titleText;
    private WebView webView;
    private ImageView backImg;
    /**
     * Selects the section, read from the int extra "type". It is 0 when the extra is absent, and 0
     * falls into the default branch.
     */
    private int type;

    @Override
    protected void initData() {
        super.initData();
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_ranking_rule);
        webView = findViewById(R.id.webview);
        titleText = findViewById(R.id.title_text);
        backImg = findViewById(R.id.back_img);
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        // These settings are applied before getData's loadDataWithBaseURL runs, so they are in
        // effect for the HTML that gets loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().reqGet("api/info/getRules").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                JSONObject object = JSONUtil.parseObj(data);
                if (object.getInt("status") == 1) {
                    RuleBean model = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), RuleBean.class);
                    // Joins the chosen section's content strings end to end with no separator into
                    // one HTML document; for example, "<p>a</p>" and "<p>b</p>" become
                    // "<p>a</p><p>b</p>".
                    StringBuilder sb = new StringBuilder();
                    switch (type) {
                        case 1://社区
                            titleText.setText(model.platform_convention.title);
                            for (String s : model.platform_convention.content) {
                                sb.append(s);
                            }
                            break;
                        case 2://直播
                            titleText.setText(model.broadcast_rules.title);
                            for (String s : model.broadcast_rules.content) {
                                sb.append(s);
                            }
                            break;
                        case 3://排行榜
                            titleText.setText(model.ranking_rules.title);
                            for (String s : model.ranking_rules.content) {
                                sb.append(s);
                            }
                            break;
                        case 4://派对
                            titleText.setText(model.dating_rules.title);
                            for (String s : model.dating_rules.content) {
                                sb.append(s);
                            }
                            break;
                        case 5://关于绅豆
                            titleText.setText(model.about_us.title);
                            for (String s : model.about_us.content) {
                                sb.append(s);
                            }
                            break;
                        case 6://VIP规则
                            titleText.setText(model.vip_rules.title);
                            for (String s : model.vip_rules.content) {
                                sb.append(s);
                            }
                            break;
                        // Any other type, including the default 0, shows the platform_convention
                        // content but does not set the title text.
                        default:
                            for (String s : model.platform_convention.content) {
                                sb.append(s);
                            }
                            break;
                    }
                    // With a null base URL, the joined string is loaded as HTML text decoded as
                    // UTF-8 instead of being fetched from an address.
                    webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
                } else {
                    // A status other than 1 shows the server message and loads nothing into the
                    // WebView.
                    Toast.makeText(getApplicationContext(), object.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
