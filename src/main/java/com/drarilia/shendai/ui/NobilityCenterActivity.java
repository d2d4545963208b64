/*
 * Membership purchase screen. initViews requests both the plan list and the user's info, builds a
 * card adapter over memberTypeList that highlights selectedCardIndex, and draws the payment-method
 * boxes from the inherited selectedPaymentMethod. Tapping a card moves the highlight, and tapping
 * the wechat or zfb box sets the method to 1 or 2. The pay button needs the agreement box ticked
 * and the plan list loaded before create posts the chosen plan id and method. A status-1 reply
 * goes to the inherited pay. The user info fills in the name, the avatar and the membership state.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NobilityCenterActivity extends PaymentActivity {
    ImageView backImg;
    private HorizontalListView listView;

    private RelativeLayout member_box,wechatBox,zfbBox;

    private TextView nameText,stateText,paymentText,wechatText,zfbText;

    private ImageView avatarImage,zfbSelectImg;

    /**
     * This list starts empty, so no cards show until the plan response arrives. The response
     * replaces the whole list object, and the adapter reads this field on every call, so it picks
     * up the new list.
     */
    private List<MemberType> memberTypeList = new ArrayList<MemberType>();

    private BaseAdapter cardAdapter;

    protected ImageView checkImg;
    /**
     * The pay button checks this flag, and only the check icon's listener toggles it.
     */
    boolean isCheck = false;
    private TextView login_protocol;

    /**
     * This is a position in memberTypeList, and 0 selects the first card. Reloading the plan list
     * does not reset it.
     */
    private int selectedCardIndex = 0; // 选中卡片的索引

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_nobility_center);

        login_protocol = (TextView)findViewById(R.id.login_protocol);
        checkImg = (ImageView)findViewById(R.id.login_check);

        backImg = (ImageView)findViewById(R.id.back_img);

        listView = (HorizontalListView)findViewById(R.id.listview);

        member_box = (RelativeLayout)findViewById(R.id.member_box);
        nameText = (TextView)findViewById(R.id.name_text);
        stateText = (TextView)findViewById(R.id.state_text);
        avatarImage = (ImageView)findViewById(R.id.avatarImage);
        paymentText = (TextView)findViewById(R.id.payment_text);
        wechatBox = (RelativeLayout)findViewById(R.id.wechat_box);
        zfbBox = (RelativeLayout)findViewById(R.id.zfb_box);
        zfbSelectImg = (ImageView)findViewById(R.id.zfb_select_img);
        wechatText = (TextView) wechatBox.findViewById(R.id.wechat_text);
        zfbText = (TextView) zfbBox.findViewById(R.id.zfb_text);

        // The request starts before cardAdapter is assigned, so its callback guards against
        // cardAdapter still being null. If that happens, the new list is still picked up, because
        // getCount reads the field.
        getMemberTypeList();

        cardAdapter = new BaseAdapter(){
            @Override
            public int getCount() {
                return memberTypeList.size();
            }

            @Override
            public Object getItem(int i) {
                return memberTypeList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int pos, View view, ViewGroup viewGroup) {
                // Every call inflates a fresh view and ignores the recycled one. That way each
                // card is styled from the current selection, and its click listener captures its
                // own pos.
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_nobility_item, null);
                TextView titleText = (TextView)v.findViewById(R.id.title_text);
                TextView priceText = (TextView)v.findViewById(R.id.price_text);
                TextView originalPriceText = (TextView)v.findViewById(R.id.original_price_text);
                LinearLayout monthlyCard = v.findViewById(R.id.monthly_card); // 获取卡片布局

                // 获取当前项的数据
                MemberType memberType = memberTypeList.get(pos);

                // 设置文本
                titleText.setText(memberType.name);
                priceText.setText("¥" + memberType.discount_price);
                originalPriceText.setText("￥" + memberType.old_price);

                // 根据选中状态设置背景和颜色
                if (pos == selectedCardIndex) {
                    // 选中状态
                    monthlyCard.setBackgroundResource(R.drawable.nobility_center_select);
                    titleText.setTextColor(getResources().getColor(R.color.color_efe6));
                    priceText.setTextColor(getResources().getColor(R.color.color_efe6));
                    originalPriceText.setTextColor(getResources().getColor(R.color.color_efe6_80));
                } else {
                    // 未选中状态
                    monthlyCard.setBackgroundResource(R.drawable.nobility_center_unselect);
                    titleText.setTextColor(getResources().getColor(R.color.text_hint));
                    priceText.setTextColor(getResources().getColor(R.color.text_hint));
                    originalPriceText.setTextColor(getResources().getColor(R.color.text_hint_80));
                }

                // 设置点击事件
                monthlyCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the position and notifying the adapter redraws every card, which
                        // clears the previous highlight. For example, tapping card 2 when card 0
                        // was selected restyles both.
                        selectedCardIndex = pos;
                        notifyDataSetChanged(); // 刷新列表
                    }
                });

                return v;
            }
        };

        listView.setAdapter(cardAdapter);

        // 初始化支付方式选择状态
        updatePaymentSelection();

        getData();
    }

    @Override
    protected void initActions() {
        super.initActions();

        // Enlarges the back icon's tap area by 10 on each side.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        login_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),RankingRuleActivity.class);
                intent.putExtra("type",6);
                startActivity(intent);
            }
        });
        checkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon changes on each toggle, so it always matches isCheck.
                isCheck = !isCheck;
                if(isCheck){
                    checkImg.setBackgroundResource(R.mipmap.select_h2);
                }else{
                    checkImg.setBackgroundResource(R.mipmap.select_n);
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 微信支付方式点击事件
        wechatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPaymentMethod = 1; // 1代表微信
                updatePaymentSelection();
            }
        });

        // 支付宝支付方式点击事件
        zfbBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPaymentMethod = 2; // 2代表支付宝
                updatePaymentSelection();
            }
        });

        // 支付按钮点击事件
        paymentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查是否勾选协议
                if (!isCheck) {
                    Toast.makeText(getApplicationContext(), "请阅读会员服务协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Before the plan list arrives (or when it failed), there is no plan to order.
                if (memberTypeList.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "会员数据加载中，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }

                create();
            }
        });
    }

    /**
     * 更新支付方式选择状态
     */
    private void updatePaymentSelection() {
        // The else branch covers 2 and also any other value, so only exactly 1 selects wechat.
        if (selectedPaymentMethod == 1) {
            // 选中微信
            wechatBox.setBackgroundResource(R.drawable.nobility_center_select);
            zfbBox.setBackgroundResource(R.drawable.nobility_center_unselect);
            // The text views are looked up inside their boxes, so a box without one only loses the
            // colour change and does not crash.
            if (wechatText != null) {
                wechatText.setTextColor(getResources().getColor(R.color.color_efe6));
            }
            if (zfbText != null) {
                zfbText.setTextColor(getResources().getColor(R.color.text_hint));
            }
            // 隐藏支付宝选中图标，显示微信选中图标
            findViewById(R.id.wechat_select_img).setVisibility(View.VISIBLE);
            zfbSelectImg.setVisibility(View.INVISIBLE);
        } else {
            // 选中支付宝
            wechatBox.setBackgroundResource(R.drawable.nobility_center_unselect);
            zfbBox.setBackgroundResource(R.drawable.nobility_center_select);
            if (wechatText != null) {
                wechatText.setTextColor(getResources().getColor(R.color.text_hint));
            }
            if (zfbText != null) {
                zfbText.setTextColor(getResources().getColor(R.color.color_efe6));
            }
            // 隐藏微信选中图标，显示支付宝选中图标
            findViewById(R.id.wechat_select_img).setVisibility(View.INVISIBLE);
            zfbSelectImg.setVisibility(View.VISIBLE);
        }
    }



    private void getData(){

        HashMap<String, Object> param = new HashMap<>();

        // Sends a GET with an empty parameter map.
        new HttpUtil().reqGet("api/user/info").resGet(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = JSONUtil.parseObj(result);

                if(data.getInt("status")==1){
                    Gson gson = new Gson();
                    // The user object is parsed from the "result" string, and the response text is
                    // parsed again to get it.
                    UserModel model = gson.fromJson(JSONUtil.parseObj(result).getStr("result"), UserModel.class);

                    // 填充基础信息
                    nameText.setText(model.nickname);
                    // An empty avatar URL skips loading, so the image keeps whatever the layout
                    // shows.
                    if (!model.avatar.isEmpty()) {
                        Picasso.get().load(model.avatar).into(avatarImage);
                    }

                    // 检查会员状态
                    updateMembershipStatus(model);
                } else {
                    Toast.makeText(getApplicationContext(), data.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void updateMembershipStatus(UserModel user) {
        // 检查会员状态
        if (user.is_vip == 1) { // 1 表示会员
            long currentTimestamp = System.currentTimeMillis();

            // vip_expire_time is in seconds and is turned into milliseconds before it is compared
            // with the clock; for example, 100 becomes 100000. The 1000L factor keeps the product
            // in long arithmetic.
            if (user.vip_expire_time * 1000L > currentTimestamp) {
                // 会员未过期
                String expiryDate = formatTimestamp(user.vip_expire_time * 1000L);
                stateText.setText("已开通会员");

                // The expiry date is appended after the status label on the same text view.
                stateText.append("  有效期至: " + expiryDate);
                member_box.setBackgroundResource(R.mipmap.kaitong);

            } else {
                // 会员已过期
                stateText.setText("已过期");

            }

            // Both current and expired members see the renew label. Expired members keep the
            // existing member_box background, and non-members keep the layout's button text.
            paymentText.setText("立即续费");
        } else {
            // 非会员
            stateText.setText("未开通");
            member_box.setBackgroundResource(R.mipmap.weikaitong);

        }
    }

    private String formatTimestamp(long timestamp) {
        // 将毫秒时间戳格式化为日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    private void getMemberTypeList(){
        HashMap<String, Object> param = new HashMap<>();

        new HttpUtil().req("api/member/getMemberTypeList").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {

                if (JSONUtil.parseObj(result).getInt("status") == 1) {

                    // 使用TypeToken解析为List<MemberType>类型
                    Gson gson = new Gson();
                    // The parsed list replaces the field outright, so the adapter sees the new
                    // plans on its next count.
                    memberTypeList = gson.fromJson(
                            JSONUtil.parseObj(result).getStr("result"),
                            new TypeToken<List<MemberType>>(){}.getType()
                    );

                    // 确保在主线程刷新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 更新适配器数据
                            if (cardAdapter != null) {
                                cardAdapter.notifyDataSetChanged();
                            }

                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String callbackJsonStr) {
                super.onError(callbackJsonStr);

            }
        });
    }

    /**
     * Gson fills these public fields by matching JSON keys. The prices are strings shown as
     * received after a currency sign, and create sends id; avatar, tags and description are not
     * read in this class.
     */
    public static class MemberType {
        public int id;
        public String avatar;
        public String name;
        public String discount_price;
        public String old_price;
        public String tags;
        public String description;
    }

    private void create(){
        HashMap<String, Object> param = new HashMap<>();
        // Sends the selected plan's server id, not its index. The pay button calls this only once
        // the plan list has loaded, so that selectedCardIndex is a valid position.
        param.put("member_type_id",memberTypeList.get(selectedCardIndex).id);
        // The method value is whatever the wechat or zfb box last set, or the inherited initial
        // value if neither was tapped.
        param.put("payment_method",selectedPaymentMethod);
        new HttpUtil().req("/api/member/buyMember").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = JSONUtil.parseObj(result);
                if(data.getInt("status")==1){
                    // The whole parsed order response is passed to the inherited pay.
                    pay(data);

                }else {
                    Toast.makeText(getApplicationContext(), data.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String callbackJsonStr) {
                super.onError(callbackJsonStr);
            }
        });
    }
}
