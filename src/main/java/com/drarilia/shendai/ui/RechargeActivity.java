/*
 * Shows the user's coin balance and a grid of recharge plans fetched from the server, lets the
 * user pick one plan and a payment method, and creates a recharge order. initViews binds the
 * views, highlights the current payment method and requests the plan list. The plan response fills
 * rechargeItems, whose order matches the children of mFlowLayout, so selectedAmountIndex indexes
 * both. The recharge button creates an order for the selected plan and hands the response to the
 * inherited pay. A WeChat result arrives as an EventBus event, which refreshes the balance and
 * opens the success screen; the balance is also fetched again on every resume.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.event.WeChatPaySuccessEvent;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends PaymentActivity {

    TextView goldText;
    ImageView backImg;
    FlowLayout mFlowLayout;

    private RelativeLayout wechatBox;
    private RelativeLayout zfbBox;

    private ImageView zfbSelectImg;

    private ImageView wechatSelectImg;
    private TextView wechatText;
    private TextView zfbText;

    private TextView moneyText;

    private TextView rechargeBtn;

    /**
     * Position of the chosen plan in both rechargeItems and mFlowLayout's children; reset to 0
     * whenever the list is rebuilt.
     */
    private int selectedAmountIndex = 0;

    /**
     * Stays empty until the plan list loads with at least one entry; the recharge button checks
     * this before indexing it with selectedAmountIndex.
     */
    private List<RechargeItem> rechargeItems = new ArrayList<>();

    /**
     * Balance from the last successful user info response; passed as a string to GoldActivity and
     * PaymentSuccessActivity.
     */
    private int money;

    // EventBus订阅方法：微信充值成功后刷新余额
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPaySuccess(WeChatPaySuccessEvent event) {
        // Events with any payment type other than "RECHARGE" are ignored, so payments of other
        // kinds do not trigger this screen's success flow.
        if (event.isSuccess() && "RECHARGE".equals(event.getPaymentType())) {
            getUserInfo();
            paySucceed();
        }
    }

    @Override
    protected void paySucceed() {
        super.paySucceed();
        // Payment method 1 is labelled WeChat Pay and any other value Alipay; the amount joins "￥"
        // with the double price, so a plan priced 6 shows as "￥6.0".
        Intent intent = new Intent(getApplicationContext(), PaymentSuccessActivity.class);
        intent.putExtra("payment_method", selectedPaymentMethod == 1 ? "微信支付" : "支付宝");
        intent.putExtra("amount", "￥" + rechargeItems.get(selectedAmountIndex).price);
        intent.putExtra("money", money + "");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        
        setContentView(R.layout.activity_recharge);
        // Registered here and unregistered in onDestroy, so the WeChat pay result reaches
        // onWeChatPaySuccess.
        EventBus.getDefault().register(this);
        // Every view is looked up before updatePaymentSelection and loadRechargeData below, since
        // both end up touching them.
        goldText = findViewById(R.id.gold_text);
        backImg = findViewById(R.id.back_img);
        mFlowLayout = findViewById(R.id.flow);

        moneyText = findViewById(R.id.money_text);
        wechatBox = findViewById(R.id.wechat_box);
        zfbBox = findViewById(R.id.zfb_box);

        wechatSelectImg = findViewById(R.id.wechat_select_img);
        zfbSelectImg = findViewById(R.id.zfb_select_img);

        wechatText = findViewById(R.id.wechat_text);
        zfbText = findViewById(R.id.zfb_text);

        rechargeBtn = findViewById(R.id.subject_text);

        // 初始化支付方式选择状态
        updatePaymentSelection();

        // 加载充值数据
        loadRechargeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume so the balance is current again after returning from other screens
        // such as GoldActivity.
        getUserInfo();
    }

    private void getUserInfo() {
        HashMap<String, Object> paramMap = new HashMap<>();
        // Queries the profile of the user id stored in SharedPreferencesDB; on status 1 the result
        // string is parsed with Gson into UserModel and only its money field is used, otherwise
        // the server message is toasted.
        paramMap.put("user_id", SharedPreferencesDB.getInstance(getApplicationContext()).getUserId());
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.reqGet("api/user/info").resGet(paramMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // 解析JSON响应
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    UserModel profile = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), UserModel.class);
                    money = profile.money;
                    moneyText.setText(money + "");


                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String msg) {
                // Failures go to the base callback; money and moneyText keep their previous
                // values.
                super.onError(msg);
            }
        });
    }

    @Override
    protected void initActions() {

        super.initActions();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.this.finish();
            }
        });
        // Enlarges the back arrow's touch area by 10 on each side through the inherited helper.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        goldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GoldActivity.class);
                intent.putExtra("money", money + "");
                startActivity(intent);
            }
        });
        wechatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects WeChat; updatePaymentSelection treats any value other than 1 as
                // Alipay.
                selectedPaymentMethod = 1;
                updatePaymentSelection();
            }
        });

        zfbBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentMethod = 2;
                updatePaymentSelection();
            }
        });

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the list read below: before any plans load, index 0 would be out of range
                // on the empty list.
                if (rechargeItems.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "充值数据加载中，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }

                int paymentMethod = selectedPaymentMethod;
                double price = rechargeItems.get(selectedAmountIndex).price;
                // create() reads the current plan and payment method from the fields when it
                // builds the request.
                create();
            }
        });
    }

    private void updatePaymentSelection() {
        if (selectedPaymentMethod == 1) {
            // 微信支付选中
            wechatBox.setBackgroundResource(R.drawable.btn_orange);
            wechatSelectImg.setVisibility(View.VISIBLE);

            zfbBox.setBackgroundResource(R.drawable.btn_f1_2);
            zfbSelectImg.setVisibility(View.GONE);
        } else {
            // 支付宝支付选中
            zfbBox.setBackgroundResource(R.drawable.btn_orange);
            zfbSelectImg.setVisibility(View.VISIBLE);

            wechatBox.setBackgroundResource(R.drawable.btn_f1_2);
            wechatSelectImg.setVisibility(View.GONE);
        }
    }

    private void updateAmountSelection() {
        // Relies on mFlowLayout holding one child per rechargeItems entry in the same order, as
        // updateRechargeList builds it; only the child at selectedAmountIndex gets the highlighted
        // background and white text.
        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
            View child = mFlowLayout.getChildAt(i);
            TextView amountText = child.findViewById(R.id.amount_text);
            TextView priceText = child.findViewById(R.id.price_text);

            if (i == selectedAmountIndex) {
                // 选中状态
                child.setBackgroundResource(R.drawable.btn_blue);
                amountText.setTextColor(getResources().getColor(R.color.white));
                priceText.setTextColor(getResources().getColor(R.color.white));

            } else {
                // 未选中状态
                child.setBackgroundResource(R.drawable.bg_f1_2);
                amountText.setTextColor(getResources().getColor(R.color.text_black));
                priceText.setTextColor(getResources().getColor(R.color.text_gray));

            }
        }
    }

    /**
     * 加载充值数据
     */
    private void loadRechargeData() {
        HashMap<String, Object> paramMap = new HashMap<>();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req("/api/recharge/planList").res(paramMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // 数据请求成功执行的方法
                JSONObject json = JSONUtil.parseObj(data);
                // A null or empty result array leaves rechargeItems as it was, so if nothing
                // loaded before, the recharge button keeps showing its loading toast.
                if (json.getInt("status") == 1) {
                    JSONArray jsonArray = json.getJSONArray("result");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        // Parsing runs in the callback; only the view rebuild is posted to the UI
                        // thread.
                        parseRechargeData(jsonArray);
                        // 在UI线程中更新充值列表
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRechargeList();
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                // 数据请求失败执行的方法
                super.onError(msg);
            }
        });
    }

    private void create() {
        HashMap<String, Object> paramMap = new HashMap<>();
        // The server receives the plan id rather than the price, and the payment method as set by
        // the box clicks, 1 for WeChat or 2 for Alipay.
        paramMap.put("plan_id", rechargeItems.get(selectedAmountIndex).id);
        paramMap.put("payment_method", selectedPaymentMethod);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.req("/api/recharge/createRecharge").res(paramMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // 数据请求成功执行的方法
                JSONObject json = JSONUtil.parseObj(data);
                if (json.getInt("status") == 1) {
                    // A status 1 response is handed whole to the inherited pay method.
                    pay(json);
                } else {
                    Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String msg) {
                // 数据请求失败执行的方法
                super.onError(msg);
            }
        });
    }




    /**
     * 解析充值数据
     */
    private void parseRechargeData(JSONArray jsonArray) {
        // Clears first so that a repeated load replaces the plans instead of appending duplicates.
        rechargeItems.clear();

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // Each element is read for id, recharge_amount, gift_amount and price; note the
            // constructor takes the gift before the price.
            int id = item.getInt("id");
            int recharge_amount = item.getInt("recharge_amount");
            int gift_amount = item.getInt("gift_amount");
            double price = item.getDouble("price");
            String priceString = String.format("￥%.2f", price);

            rechargeItems.add(new RechargeItem(id, recharge_amount, gift_amount, price));
        }
    }

    /**
     * 更新充值列表显示
     */
    private void updateRechargeList() {
        // 清空现有视图
        mFlowLayout.removeAllViews();

        // 创建新的充值项目视图
        for (int i = 0; i < rechargeItems.size(); i++) {
            RechargeItem item = rechargeItems.get(i);

            // Inflated against mFlowLayout so it gets that parent's layout params, with
            // attachToRoot false because addView below attaches it.
            View itemView = LayoutInflater.from(this).inflate(R.layout.flow_recharge_item, mFlowLayout, false);

            TextView amountText = itemView.findViewById(R.id.amount_text);
            TextView priceText = itemView.findViewById(R.id.price_text);
            TextView giftAmountText = itemView.findViewById(R.id.gift_amount_text);

            amountText.setText(item.recharge_amount + "神币");
            priceText.setText("￥" + item.price);
            // A gift of 0 shows no text; a gift of 50 shows "赠50".
            if (item.gift_amount == 0) {
                giftAmountText.setText("");
            } else {
                giftAmountText.setText("赠" + item.gift_amount);
            }
            // 设置点击事件
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAmountIndex = index;
                    updateAmountSelection();
                }
            });

            mFlowLayout.addView(itemView);
        }

        // 默认选中第一项
        if (!rechargeItems.isEmpty()) {
            // Rebuilding always resets the choice to the first plan, even if another plan was
            // picked earlier.
            selectedAmountIndex = 0;
            updateAmountSelection();
        }
    }

    /**
     * 充值项目数据类
     */
    public static class RechargeItem {
        /**
         * Plan id sent to the server as plan_id when an order is created.
         */
        public int id;
        public int recharge_amount;
        /**
         * Shown and forwarded by plain string concatenation, so it keeps Java's default double
         * formatting.
         */
        public double price;
        public int gift_amount;

        public RechargeItem(int id, int recharge_amount, int gift_amount, double price) {
            this.id = id;
            this.recharge_amount = recharge_amount;
            this.price = price;
            this.gift_amount = gift_amount;
        }
    }
}
