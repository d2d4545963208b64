/*
 * Shows a user's balance and a list of money records, with an income tab and an expense tab plus a
 * button that opens the recharge screen. The balance text comes from the "money" intent extra read
 * in initData. Each tab tap records its direction and loads that direction's records;
 * pull-to-refresh reloads whichever direction was last chosen. Each reply replaces the adapter's
 * list, and the refresh indicator is closed on both success and error.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.IncomeAdapter;
import com.drarilia.shendai.model.GoldRecord;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoldActivity extends BaseActivity {

    private IncomeAdapter adapter;

    ImageView backImg;
    TextView incomeText;
    TextView expenseText;
    TextView rechargeText;

    PullToRefreshListView listView;

    TextView moneyText;

    private String money;

    /** The direction of the selected tab, which pull-to-refresh reloads. */
    private int direction = 1;

    @Override
    protected void initData() {
        super.initData();
        adapter = new IncomeAdapter(getApplicationContext());
        // Read before initViews runs, because initViews writes it into the balance text.
        money = getIntent().getStringExtra("money");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_gold);

        backImg = findViewById(R.id.back_img);
        incomeText = findViewById(R.id.income_text);
        expenseText = findViewById(R.id.expense_text);
        rechargeText = findViewById(R.id.rechage_text);

        moneyText = findViewById(R.id.money_text);

        moneyText.setText("" + money);

        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(v -> finish());

        incomeText.setOnClickListener(v -> {
            selectTab(incomeText);
            // Set before loading so that a later pull-to-refresh reloads this tab, not the one
            // chosen before.
            direction = 1;
            getData(1);

        });
        expenseText.setOnClickListener(v -> {
            selectTab(expenseText);
            direction = 2;
            getData(2);

        });
        rechargeText.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
            startActivity(intent);
        });

        // Pull-to-refresh reloads the selected tab's direction.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(direction);
            }
        });

        // Starts a refresh once at start-up, after the listener that loads the selected direction
        // is in place; direction is 1 here, the income tab.
        listView.onRefresh();

    }

    /**
     * direction is sent unchanged as the "direction" parameter.
     */
    private void getData(final int direction) {

        Map<String, Object> params = new HashMap<>();
        params.put("direction", direction);
        // The parameter shadows the direction field, so this request uses exactly the value passed
        // in, even if the field changes before the reply.
        new HttpUtil().req("api/user/getUserMoneyLogList").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                // Closed before the status is checked, so the indicator stops even when the reply
                // reports a failure.
                listView.onRefreshComplete();
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    String listJson = JSONUtil.parseObj(result).getJSONObject("result").getStr("list");
                    Gson gson = new Gson();
                    List<GoldRecord> items = gson.fromJson(listJson, new TypeToken<List<GoldRecord>>() {
                    }.getType());
                    // The adapter's list is replaced whole on each successful reply; on another
                    // status it is left unchanged and no message is shown.
                    adapter.setList(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String result) {
                super.onError(result);
                // The indicator is also closed when the request fails, after the base callback's
                // own handling.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Puts both tabs back to normal hint-coloured text, then marks only the chosen one black and
     * bold.
     */
    private void selectTab(TextView view) {
        expenseText.setTypeface(null, Typeface.NORMAL);
        incomeText.setTypeface(null, Typeface.NORMAL);
        incomeText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        expenseText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        view.setTextColor(getResources().getColorStateList(R.color.text_black));
        view.setTypeface(null, Typeface.BOLD);
    }

}
