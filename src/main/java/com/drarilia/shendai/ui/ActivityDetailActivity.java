/*
 * Shows one party's details for the id in the launching intent and turns a single action button
 * into whatever the current user may do next. detail() posts party_id to api/party/detail, stores
 * the parsed ActivityModel in the model field and fills the views from it. It then routes by
 * activity_status, the two-person flag, the user's role, verify_status, attendance and the clock
 * to handlers that set the button's label, colors and click listener. Those listeners call request
 * methods (join, accept or reject, review applicants, sign in, cancel, confirm end), and several
 * of them call detail() again so the screen is rebuilt from the server's new state. EventBus
 * registration in initViews is paired with unregistration in onDestroy, and a successful
 * join-party payment event shows the success dialog.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.discussionavatarview.DiscussionAvatarView;
import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.ApplyDialog;
import com.drarilia.shendai.dialog.ContactInfoDialog;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.dialog.InvitationInfoDialog;
import com.drarilia.shendai.dialog.PublishSucceedDialog;
import com.drarilia.shendai.event.WeChatPaySuccessEvent;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.model.QueueUserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.utils.PhoneUtil;
import com.drarilia.shendai.view.BannerView;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends PaymentActivity so that deposit flows can use the inherited pay() method and
 * selectedPaymentMethod field, along with sharedPreferencesDB and the
 * initData/initViews/initActions hooks.
 */
public class ActivityDetailActivity extends PaymentActivity {

    ImageView backImg;

    TextView titleText;

    BannerView bannerView;

    ImageView headImg;
    TextView nameText;
    TextView ageText;
    TextView signatureText;
    TextView addressText;
    TextView timeText;
    TextView descText;
    TextView budgetText;
    TextView giftText;

    ImageView giftImg;

    /**
     * Shows model.gender_limit as male, female or no limit; sexBox and sexImg below show the
     * organizer's own sex instead.
     */
    TextView sexText;
    TextView fuyueAge;
    /**
     * Bound to R.id.shengao_text but filled with model.current_members followed by the unit 人.
     */
    TextView currentMembersText;
    /**
     * xueliText, hangyeText and shouruText get model.education_limit, industry_limit and
     * income_limit as plain strings.
     */
    TextView xueliText;
    TextView shouruText;
    TextView hangyeText;
    TextView fangchuanText;
    TextView carText;

    /**
     * Receives the avatar URLs of model.queueUsers; countText beside it shows how many entries
     * that list has.
     */
    DiscussionAvatarView discussionAvatarView;
    TextView countText;

    /**
     * Emptied and refilled with one inflated row per queue user on every successful detail() call,
     * so rows never pile up across refreshes.
     */
    LinearLayout joinUserBox;

    TextView activityTypeText;

    FlowLayout flowLayout;

    /**
     * The single action button: each state handler rewrites its text, text color, background and
     * click listener, and some hide it. A handler that sets no listener leaves the one from an
     * earlier refresh in place.
     */
    TextView applyText;
    /**
     * Opens the applicant review dialog for normal parties, but is relabelled and rewired to the
     * contact dialog once the user's attend_status is 2.
     */
    TextView apply_list_text;

    //双人派对
    LinearLayout invitationButtonsLayout;
    /**
     * Shown only to an invited participant of a two-person party whose verify_status is 1;
     * accepting goes through invitation(), rejecting posts verify_status 3 at once.
     */
    TextView acceptInvitationText;
    TextView rejectInvitationText;

    /**
     * Filled in place by detail() and read live by BannerAdapter, so refreshing the contents does
     * not need a new adapter.
     */
    private ArrayList<String> banners = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    /**
     * Latest parsed detail response; null until the first successful detail() call. The click
     * handlers and state handlers dereference it directly.
     */
    private ActivityModel model;

    /**
     * Read from the "id" intent extra, default 0, and sent as party_id in each request this screen
     * makes.
     */
    private int partyId;

    /**
     * While true, each successful detail() installs a new BannerAdapter. Join, cancel and
     * accept/reject responses, and the sign-in dialog's goHome, set it to false, so refreshes
     * after them keep the existing adapter.
     */
    private boolean isFrist = true;

    /**
     * Last fix from the location listener. It stays null when no update has arrived or when
     * initViews did not register the listener; signIn() then sends 0.0 for both coordinates.
     */
    private BDLocation bdLocation;
    /**
     * Hidden for the organizer (role 1) and shown to everyone else once
     * handleActivityStartedStatus runs; it opens the report screen.
     */
    ImageView reportBtn;
    LinearLayout sexBox;
    ImageView sexImg;

    /**
     * Runs setup that needs no views: the party id, and a location permission check that happens
     * only when sharedPreferencesDB.isFirst() returns false.
     */
    @Override
    protected void initData() {
        super.initData();
        // detail() reads partyId, so this must run before initViews triggers the first request; a
        // missing extra leaves the id at 0.
        partyId = getIntent().getIntExtra("id", 0);

        if (!sharedPreferencesDB.isFirst()) {
            checkLocationPermission();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and later writes to the views fail.
        setContentView(R.layout.activity_detail);

        // 注册EventBus
        EventBus.getDefault().register(this);

        titleText = findViewById(R.id.title_text);

        backImg = findViewById(R.id.back_img);

        flowLayout = findViewById(R.id.flow);

        discussionAvatarView = findViewById(R.id.daview);

        bannerView = findViewById(R.id.bannerView);

        headImg = findViewById(R.id.avatarImage);
        applyText = findViewById(R.id.apply_text);

        // 双人派对相关视图
        invitationButtonsLayout = findViewById(R.id.invitation_buttons_layout);
        acceptInvitationText = findViewById(R.id.accept_invitation_text);
        rejectInvitationText = findViewById(R.id.reject_invitation_text);

        joinUserBox = findViewById(R.id.join_user_box);

        signatureText = findViewById(R.id.signature_text);
        ageText = findViewById(R.id.age_text);

        nameText = findViewById(R.id.name_text);
        addressText = findViewById(R.id.address_text);
        timeText = findViewById(R.id.time_text);
        descText = findViewById(R.id.desc_text);
        budgetText = findViewById(R.id.budget_text);

        countText = findViewById(R.id.count_text);

        giftText = findViewById(R.id.gift_text);
        giftImg = findViewById(R.id.gift_img);

        carText = findViewById(R.id.car_text);

        activityTypeText = findViewById(R.id.activity_type);

        fangchuanText = findViewById(R.id.fangchuan_text);
        hangyeText = findViewById(R.id.hangye_text);
        shouruText = findViewById(R.id.shouru_text);
        xueliText = findViewById(R.id.xueli_text);
        currentMembersText = findViewById(R.id.shengao_text);
        fuyueAge = findViewById(R.id.fuyue_age);
        sexText = findViewById(R.id.sex_text);

        apply_list_text = findViewById(R.id.apply_list_text);
        reportBtn=findViewById(R.id.report_btn);
        sexBox=findViewById(R.id.sex_box);
        sexImg=findViewById(R.id.sex_img);
        // Fixes the banner at full width and 350dp tall, converted to pixels for the current
        // screen density. The params class has to match the banner's parent layout.
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(this, 350.0F)));
        bannerView.setSwitchTime(2000);

        // Widens the tap area of the small back icon by 10 on each side without changing how it is
        // drawn.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        // Starts the first load only after all views are bound, because the response callback
        // writes straight into them.
        detail();

        // The update listener is attached only when a location address already exists; otherwise
        // bdLocation stays null and sign-in falls back to zero coordinates.
        if (BaiduLocationManager.getLocationAddress() != null) {
            BaiduLocationManager.getInstance(getApplicationContext())
                    .setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
                        @Override
                        public void onLocationUpdated(BDLocation location) {
                            bdLocation = location;
                        }
                    });
        }
        // The interstitial ad loads only when the stored ad flag equals 1; any other value skips
        // it.
        if (sharedPreferencesDB.getAdPower() == 1) {
            loadInterstitialAd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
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

        // 导航按钮
        ImageView navigationImg = findViewById(R.id.navigation_img);
        // Uses whatever address detail() last wrote into addressText, so a tap before the first
        // response finds an empty string and shows the toast.
        navigationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = addressText.getText().toString();
                if (address.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地址信息不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                try {
                    // 优先尝试百度地图
                    Intent intent = new Intent();
                    // Tries three map apps in a fixed order (baidumap, then androidamap, then
                    // qqmap). resolveActivity returns null when no installed app handles a scheme,
                    // which moves on to the next one. Uri.encode escapes the address so spaces or
                    // symbols do not break the query string.
                    intent.setData(Uri.parse("baidumap://map/geocoder?address=" + Uri.encode(address)));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return;
                    }
                    
                    // 尝试高德地图
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("androidamap://poi?sourceApplication=shendai&keywords=" + Uri.encode(address)));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return;
                    }
                    
                    // 尝试腾讯地图
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("qqmap://map/search?keyword=" + Uri.encode(address)));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return;
                    }
                    
                    // 如果都没有安装，提示用户
                    Toast.makeText(getApplicationContext(), "请安装百度地图、高德地图或腾讯地图", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "无法打开地图应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Does nothing before the first detail response. A non-null empty pendingUsers list gets a
     * toast; a null list is passed to ApplyDialog as is.
     */
    private void showApplyListDialog() {
        if (model == null) return;
        if (model.pendingUsers != null && model.pendingUsers.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有可以审核的人员", Toast.LENGTH_SHORT).show();
            return;
        }
        ApplyDialog dialog = new ApplyDialog(this, model.pendingUsers);
        dialog.setOnApplyListener(new ApplyDialog.OnApplyListener() {
            @Override
            public void onAgree(QueueUserModel user) {
                // Agree and reject map to verify_status 2 and 3, the same codes detail() labels as
                // approved and rejected in the participant rows.
                handleApply(user.user_id, 2);
            }

            @Override
            public void onReject(QueueUserModel user) {
                handleApply(user.user_id, 3);
            }
        });
        dialog.show();
    }

    /**
     * Posts the organizer's verdict for one applicant to api/party/checkUser. A status of 1
     * reloads the detail so the rows and counts reflect it; the server message is toasted whether
     * or not it succeeded.
     */
    private void handleApply(int userId, int status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);
        map.put("user_id", userId);
        map.put("verify_status", status);
        new HttpUtil().req("api/party/checkUser").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {
                    detail();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews, so the destroyed activity no longer receives
        // payment events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 支付成功事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPaySuccess(WeChatPaySuccessEvent event) {
        // Events of other payment types, or failed payments, are ignored. This is how a join with
        // a deposit reaches the success dialog, because sendJoinPartyRequest shows it only on the
        // no-deposit path.
        if (event.isSuccess() && "JOIN_PARTY".equals(event.getPaymentType())) {
            // 支付成功，显示成功弹窗
            showJoinPartySuccessDialog();
        }
    }

    /**
     * Loads the party and redraws the whole screen from the response. It is called from initViews
     * and again after applicant review, join, accept/reject and the sign-in dialog's goHome, so
     * every step below must give the same result when repeated.
     */
    private void detail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);

        new HttpUtil().req("api/party/detail").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {

                    // The model field is replaced, not merged. If "result" is absent, Gson returns
                    // null and no view is updated.
                    model = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), ActivityModel.class);
                    if (model != null) {
                        titleText.setText(model.title);
                        // Clears and refills the same list the adapter reads, so the banner sees
                        // new images even when no new adapter is installed.
                        banners.clear();
                        banners.addAll(model.images);
                        if (isFrist) {
                            bannerView.setAdapter(new BannerAdapter());
                        }

                        if (model.user != null) {
                            nameText.setText(model.user.nickname);
                            ageText.setText(model.user.age + "");
                            signatureText.setText(model.user.signature);
                            // Picasso rejects an empty path with an exception, so an empty avatar
                            // URL leaves the placeholder image instead.
                            if (!model.user.avatar.isEmpty()) {
                                Picasso.get().load(model.user.avatar).into(headImg);
                            }
                        }

                        // The count covers every queue user whatever their verify_status; three
                        // entries, for example, give "3人参与" even if one is still pending.
                        List<String> heads = new ArrayList<>();
                        for (int i = 0; i < model.queueUsers.size(); i++) {
                            heads.add(model.queueUsers.get(i).avatar);
                        }
                        // Any sex value other than 1, or no user, gets the female style.
                        if (model.user != null && model.user.sex==1){
                            sexBox.setBackgroundResource(R.drawable.bg_29);
                            sexImg.setBackgroundResource(R.mipmap.male_img);
                        }else {
                            sexBox.setBackgroundResource(R.drawable.btn_pink);
                            sexImg.setBackgroundResource(R.mipmap.female_img);

                        }
                        discussionAvatarView.initDatas(heads);
                        countText.setText(heads.size() + "人参与");

                        descText.setText(model.description);
                        // A budget of "120" shows as "120元"; a null or empty budget shows the
                        // no-budget text instead.
                        String budget = model.budget != null && !model.budget.isEmpty() ? model.budget + "元" : "暂无预算信息";
                        budgetText.setText(budget);

                        // Old tag views are removed first, so repeated refreshes do not duplicate
                        // the labels.
                        flowLayout.removeAllViews();
                        for (int i = 0; i < model.tags.size(); i++) {
                            TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).
                                    inflate(R.layout.flow_label_tv, flowLayout, false);
                            textView.setText(model.tags.get(i));
                            flowLayout.addView(textView);
                        }

                        timeText.setText(model.start_time + "-" + model.end_time);
                        addressText.setText(model.address);

                        // gender_limit 1 shows male, 2 shows female, and any other value,
                        // including 0, shows no limit.
                        sexText.setText(model.gender_limit == 1 ? "男" : model.gender_limit == 2 ? "女" : "不限");

                        fuyueAge.setText(model.age_min + "-" + model.age_max);
                        currentMembersText.setText(model.current_members + "人");
                        xueliText.setText(model.education_limit);

                        hangyeText.setText(model.industry_limit);
                        shouruText.setText(model.income_limit);

                        // is_car "1" means owns a car and "0" means does not; any other non-null
                        // string shows no limit, and null leaves the previous text.
                        if (model.is_car != null) {
                            carText.setText(model.is_car.equals("1") ? "已购车" : model.is_car.equals("0") ? "未购车" : "不限");
                        }

                        // The two gift sections are revealed only when a gift exists; nothing here
                        // hides them again if a later refresh has no gift.
                        if (model.gift!=null) {
                            findViewById(R.id.gift_title_box).setVisibility(View.VISIBLE);
                            findViewById(R.id.gift_box).setVisibility(View.VISIBLE);
                            giftText.setText(model.gift.name);
                            if (!model.gift.image.isEmpty()) {
                                Picasso.get().load(model.gift.image).into(giftImg);
                            }
                        }

                        joinUserBox.removeAllViews();
                        for (int i = 0; i < model.queueUsers.size(); i++) {
                            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_activity_detail_user, joinUserBox, false);
                            // These locals shadow the organizer fields of the same names, so each
                            // row is filled without touching the header views.
                            ImageView headImg = view.findViewById(R.id.avatarImage);
                            TextView nameText = view.findViewById(R.id.name_text);
                            TextView ageText = view.findViewById(R.id.age_text);
                            if (!model.queueUsers.get(i).avatar.isEmpty()) {
                                Picasso.get().load(model.queueUsers.get(i).avatar).into(headImg);
                            }
                            nameText.setText(model.queueUsers.get(i).nickname);
                            ageText.setText(model.queueUsers.get(i).age + "");

                            TextView typeText = view.findViewById(R.id.type_text);

                            // Row label from verify_status: 2 approved, 1 pending, 3 rejected, and
                            // any other value leaves the label blank.
                            typeText.setText(model.queueUsers.get(i).verify_status == 2 ? "已通过" :
                                    model.queueUsers.get(i).verify_status == 1 ? "待审核" :
                                            model.queueUsers.get(i).verify_status == 3 ? "已拒绝" : "");

                            joinUserBox.addView(view);
                        }

                        // Only status 1 (in progress) and 2 (ended) change the timeline and
                        // button; any other value leaves them as the layout or the previous
                        // refresh set them.
                        if (model.activity_status == 1) {//进行中的活动
                            findViewById(R.id.line1).setVisibility(View.VISIBLE);//报名阶段出现第一条线

                            // 判断是否为双人派对
                            if (model.is_two_person_party == 1) {
                                handleTwoPersonParty();
                            } else {
                                handleNormalPartyRegistration();
                                apply_list_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showApplyListDialog();
                                    }
                                });
                            }

                            try {
                                // parse reads from the start of the string and ignores trailing
                                // text, so times carrying seconds still parse here and the seconds
                                // are dropped. The state handlers use a pattern with seconds and
                                // take their catch branch when the strings lack them.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date starDate = simpleDateFormat.parse(model.start_time);
                                Date nowDate = new Date();
                                Date overDate = simpleDateFormat.parse(model.end_time);


                                View line2View = findViewById(R.id.line2);
                                View line3View = findViewById(R.id.line3);
                                // 检查用户状态中的出席状态
                                if (model.user_status.attend_status == 2) {
                                    // 如果用户状态为已出席，确保第二条线显示
                                    line2View.setVisibility(View.VISIBLE);
                                    activityTypeText.setText("活动开始中");
                                    handleActivityStartedStatus(nowDate, starDate, overDate);
                                    apply_list_text.setVisibility(View.VISIBLE);
                                    if (model.user_status.role == 1) {
                                        apply_list_text.setText("联系方式");
                                        apply_list_text.setOnClickListener(v -> showContactInfoDialog());
                                    }else {
                                        apply_list_text.setText("联系方式和详细地点");
                                        apply_list_text.setOnClickListener(v -> showContactInfoDialog());
                                    }
                                } else {
                                    // Both checks can fire; once now is past the end as well, the
                                    // later setText wins and the label reads as ended.
                                    if (nowDate.after(starDate)) {
                                        line2View.setVisibility(View.VISIBLE);//开始出现第二条线
                                        activityTypeText.setText("活动开始中");
                                    }
                                    if (nowDate.after(overDate)) {
                                        line3View.setVisibility(View.VISIBLE);//结束的时间出现第三条线
                                        activityTypeText.setText("活动结束");
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        } else if (model.activity_status == 2) {//活动已经结束
                            findViewById(R.id.line3).setVisibility(View.VISIBLE);//结束的时间出现第三条线
                            activityTypeText.setText("活动结束");
                            applyText.setText("已结束");
                            applyText.setTextColor(getResources().getColor(R.color.text_black));
                            applyText.setBackgroundResource(R.drawable.btn_gray);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

            }
        });
    }

    /**
     * 申请赴约
     */
    private void joinParty() {
        // 检查是否需要填写联系信息或支付押金
        boolean needInvitationInfo = model.require_telephone == 1 ||
                model.require_wechat == 1 ||
                model.require_qq == 1 ||
                model.member_deposit_paid == 1;

        // Contact details are collected, or a deposit taken, only when at least one of the
        // telephone, WeChat or QQ flags, or member_deposit_paid, equals 1; otherwise the request
        // goes out with null info.
        if (needInvitationInfo) {
            // 显示邀请信息填写弹窗
            InvitationInfoDialog dialog = new InvitationInfoDialog(this, model);
            dialog.setOnConfirmListener(new InvitationInfoDialog.OnConfirmListener() {
                @Override
                public void onConfirm(InvitationInfoDialog.InvitationInfo info) {
                    sendJoinPartyRequest(info);
                }
            });
            dialog.show();
        } else {
            // 直接发送申请
            sendJoinPartyRequest(null);
        }
    }

    /**
     * Posts the join request to api/party/join. Optional fields are sent only when the user filled
     * them in, and payment_method only when a deposit is due.
     */
    private void sendJoinPartyRequest(InvitationInfoDialog.InvitationInfo info) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);

        if (info != null) {
            // 添加填写的联系方式
            if (!TextUtils.isEmpty(info.telephone)) {
                map.put("telephone", info.telephone);
            }
            if (!TextUtils.isEmpty(info.wechat)) {
                map.put("wechat", info.wechat);
            }
            if (!TextUtils.isEmpty(info.qq)) {
                map.put("qq", info.qq);
            }
            // 添加支付相关信息
            if (info.needDeposit) {
                map.put("payment_method", info.paymentMethod);
            }
        }

        new HttpUtil().req("api/party/join").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // Cleared before the status check, so even a refused join stops later refreshes
                // from rebuilding the banner adapter.
                isFrist = false;
                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {
                    // 检查是否需要支付
                    if (info != null && info.needDeposit) {
                        // 触发支付
                        selectedPaymentMethod = info.paymentMethod;
                        // pay() receives only the response object, so the chosen method is passed
                        // through the inherited selectedPaymentMethod field and has to be set
                        // first. The success dialog for this path arrives later through
                        // onWeChatPaySuccess.
                        pay(JSONUtil.parseObj(data));
                    } else {
                        // 直接成功
                        showJoinPartySuccessDialog();
                    }

                    // The refresh runs whether or not a payment was started, so the button moves
                    // to its pending state straight away.
                    detail();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

            }
        });
    }

    /**
     * 取消派对
     */
    private void cancelParty() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);

        new HttpUtil().req("api/party/cancel").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                isFrist = false;
                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {
                    // On success the screen closes; the toast still appears because it uses the
                    // application context, not this activity.
                    finish();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

            }
        });
    }

    /**
     * 接受邀请
     */
    private void invitation() {
        // 检查是否需要填写联系信息或支付押金
        boolean needInvitationInfo = model.require_telephone == 1 ||
                model.require_wechat == 1 ||
                model.require_qq == 1 ||
                model.member_deposit_paid == 1;

        // Uses the same requirement gate as joinParty, then sends verify_status 2 with or without
        // collected details.
        if (needInvitationInfo) {
            // 显示邀请信息填写弹窗
            InvitationInfoDialog dialog = new InvitationInfoDialog(this, model);
            dialog.setOnConfirmListener(new InvitationInfoDialog.OnConfirmListener() {
                @Override
                public void onConfirm(InvitationInfoDialog.InvitationInfo info) {
                    sendAcceptInvitationRequest(info, 2);
                }
            });
            dialog.show();
        } else {
            // 直接发送接受邀请请求
            sendAcceptInvitationRequest(null, 2);
        }
    }

    /**
     * 发送接受/拒绝邀请请求
     * @param info 邀请信息（包含联系方式和支付信息）
     * @param status 验证状态 2=接受 3=拒绝
     */
    private void sendAcceptInvitationRequest(InvitationInfoDialog.InvitationInfo info, int status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);
        map.put("verify_status", status);

        if (info != null) {
            // 添加填写的联系方式
            if (!TextUtils.isEmpty(info.telephone)) {
                map.put("telephone", info.telephone);
            }
            if (!TextUtils.isEmpty(info.wechat)) {
                map.put("wechat", info.wechat);
            }
            if (!TextUtils.isEmpty(info.qq)) {
                map.put("qq", info.qq);
            }
            // 添加支付相关信息
            if (info.needDeposit) {
                map.put("payment_method", info.paymentMethod);
            }
        }

        // On success this starts payment when a deposit is due but shows no success dialog, and
        // then reloads the detail. Rejections arrive with null info, so they never add contact
        // fields or pay.
        new HttpUtil().req("api/party/agreeToInvitation").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                isFrist = false;
                int codeStatus = JSONUtil.parseObj(data).getInt("status");
                if (codeStatus == 1) {
                    // 需要支付押金时触发支付
                    if (info != null && info.needDeposit) {
                        selectedPaymentMethod = info.paymentMethod;
                        pay(JSONUtil.parseObj(data));
                    }
                    detail(); // 刷新详情
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
            }
        });
    }

    /**
     * 签到
     */
    private void signIn() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);


        // Without a location fix both coordinates are sent as 0.0; whether the server accepts that
        // is decided by its response status.
        map.put("longitude", bdLocation != null ? bdLocation.getLongitude() : 0.0);
        map.put("latitude", bdLocation != null ? bdLocation.getLatitude() : 0.0);

        new HttpUtil().req("api/party/signIn").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {

                    PublishSucceedDialog publishSucceedDialog = new PublishSucceedDialog(ActivityDetailActivity.this, R.style.dialog, "签到成功",
                            "您可以选择联系对方或在派对地点等待!");
                    publishSucceedDialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
                        @Override
                        public void goHome() {

                            // Stays on this screen and refreshes, so the button moves on to the
                            // arrived state instead of closing the page.
                            isFrist = false;


                            detail();
                        }

                        @Override
                        public void share() {//分享派对

                            // ShareActivity receives the id under "party_id", and this screen
                            // finishes so the back button does not return to it.
                            Intent intent = new Intent(ActivityDetailActivity.this, ShareActivity.class);
                            intent.putExtra("party_id", partyId);
                            startActivity(intent);
                            finish();
                        }
                    });
                    publishSucceedDialog.show();

                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

            }
        });
    }


    /**
     * 确认派对结束
     */
    private void confirmActivityEnd() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("party_id", partyId);

        new HttpUtil().req("/api/party/confirmActivityEnd").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {

                int status = JSONUtil.parseObj(data).getInt("status");
                if (status == 1) {

                    PublishSucceedDialog publishSucceedDialog = new PublishSucceedDialog(ActivityDetailActivity.this, R.style.dialog, "派对结束",
                            "您参加的派对完满结束，期待您的再次参与!");
                    publishSucceedDialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
                        @Override
                        public void goHome() {
                            finish();
                        }

                        @Override
                        public void share() {//分享派对

                            Intent intent = new Intent(ActivityDetailActivity.this, ShareActivity.class);
                            intent.putExtra("party_id", partyId);
                            startActivity(intent);
                            finish();
                        }
                    });
                    publishSucceedDialog.show();

                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);

            }
        });
    }

    /**
     * 处理双人派对的报名流程
     */
    private void handleTwoPersonParty() {

        // 根据用户角色（发起人/参与人）和验证状态处理
        if (model.user_status.role == 1) { // 发起人
            // Role 1 is the organizer; any other role value is treated as the invited participant.
            handleCreatorStatus();
        } else { // 参与人
            handleParticipantStatus();
        }
    }

    /**
     * 处理发起人状态
     */
    private void handleCreatorStatus() {

        // For the organizer, verify_status is the invitee's answer: 1 waiting, 2 accepted, 3
        // declined. Any other value leaves the button as it was.
        switch (model.user_status.verify_status) {
            case 1: // 等待接受邀请
                applyText.setText("等待接受邀请");
                applyText.setTextColor(getResources().getColor(R.color.text_black));
                applyText.setBackgroundResource(R.drawable.btn_gray);
                applyText.setOnClickListener(null);
                break;

            case 2: // 接受邀请
                // 检查时间状态
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date nowDate = new Date();
                    Date starDate = simpleDateFormat.parse(model.start_time);
                    Date overDate = simpleDateFormat.parse(model.end_time);

                    // before() is false when now equals the start time, so the exact start minute
                    // already goes to the started handler.
                    if (nowDate.before(starDate)) {
                        // 活动未开始，直接显示已接受邀请状态
                        applyText.setText("已接受邀请");
                        applyText.setTextColor(getResources().getColor(R.color.blue));
                        applyText.setBackgroundResource(R.drawable.btn_gray);
                        applyText.setOnClickListener(null);
                    } else {
                        // 活动已开始，处理签到逻辑
                        handleActivityStartedStatus(nowDate, starDate, overDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    applyText.setText("已接受邀请");
                    applyText.setTextColor(getResources().getColor(R.color.blue));
                    applyText.setBackgroundResource(R.drawable.btn_gray);
                    applyText.setOnClickListener(null);
                }
                break;

            case 3: // 拒绝邀请
                applyText.setText("已拒绝邀请");
                applyText.setTextColor(getResources().getColor(R.color.pink));
                applyText.setBackgroundResource(R.drawable.btn_gray);
                applyText.setOnClickListener(null);

                break;
        }
    }

    /**
     * 处理参与人状态
     */
    private void handleParticipantStatus() {
        switch (model.user_status.verify_status) {
            case 1: // 等待接受邀请
                // The single button is hidden and the accept/reject pair shown; the other cases
                // undo this, which matters when a refresh follows an accept or reject.
                applyText.setVisibility(View.GONE);
                invitationButtonsLayout.setVisibility(View.VISIBLE);

                // 设置接受和拒绝邀请按钮
                acceptInvitationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invitation();
                    }
                });

                rejectInvitationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendAcceptInvitationRequest(null, 3);
                    }
                });

                break;

            case 2: // 接受邀请
                applyText.setVisibility(View.VISIBLE);
                invitationButtonsLayout.setVisibility(View.GONE);

                // 检查时间状态
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date nowDate = new Date();
                    Date starDate = simpleDateFormat.parse(model.start_time);
                    Date overDate = simpleDateFormat.parse(model.end_time);

                    if (nowDate.before(starDate)) {
                        // 活动未开始，直接显示已接受邀请状态
                        applyText.setText("已接受邀请");
                        applyText.setTextColor(getResources().getColor(R.color.blue));
                        applyText.setBackgroundResource(R.drawable.btn_gray);
                        applyText.setOnClickListener(null);
                    } else {
                        // 活动已开始，处理签到逻辑
                        handleActivityStartedStatus(nowDate, starDate, overDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    applyText.setText("已接受邀请");
                    applyText.setTextColor(getResources().getColor(R.color.blue));
                    applyText.setBackgroundResource(R.drawable.btn_gray);
                    applyText.setOnClickListener(null);
                }
                break;

            case 3: // 拒绝邀请
                applyText.setVisibility(View.VISIBLE);
                invitationButtonsLayout.setVisibility(View.GONE);
                applyText.setText("已拒绝邀请");
                applyText.setTextColor(getResources().getColor(R.color.pink));
                applyText.setBackgroundResource(R.drawable.btn_gray);
                applyText.setOnClickListener(null);

                break;
        }
    }

    /**
     * 处理普通派对报名
     */
    private void handleNormalPartyRegistration() {
        // Role 1 always gets the cancel button, but the applicant list is revealed only when the
        // stored user id string equals the organizer's id, for example "42" and 42 + "".
        if (model.user_status.role == 1) { // 发起人
            if (model.user != null && sharedPreferencesDB.getUserId().equals(model.user.id + "")) {
                apply_list_text.setVisibility(View.VISIBLE);
            }
            applyText.setText("取消派对");
            applyText.setTextColor(getResources().getColor(R.color.white));
            applyText.setBackgroundResource(R.drawable.btn_pink);
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelPartyDialog();
                }
            });
        } else { // 参与人
            applyText.setVisibility(View.VISIBLE);
            invitationButtonsLayout.setVisibility(View.GONE);

            // Values 0 to 3 each pick a handler; any other verify_status leaves the button
            // unchanged.
            switch (model.user_status.verify_status) {
                case 0: // 无申请
                    handleUnregisteredStatus();
                    break;

                case 1: // 待验证
                    handlePendingReviewStatus();
                    break;

                case 2: // 通过
                    handleApprovedStatus();
                    break;

                case 3: // 拒绝
                    handleRejectedStatus();
                    break;
            }
        }
    }

    /**
     * 处理未报名状态
     */
    private void handleUnregisteredStatus() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date starDate = simpleDateFormat.parse(model.start_time);
            Date overDate = simpleDateFormat.parse(model.end_time);
            Date nowDate = new Date();

            // Applying is possible only before the start and the button shows ended after the end;
            // between the two it is hidden. A parse failure falls back to the apply button.
            if (nowDate.before(starDate)) {
                applyText.setText("申请赴约");
                applyText.setTextColor(getResources().getColor(R.color.white));
                applyText.setBackgroundResource(R.drawable.btn_gradient);
                applyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinParty();
                    }
                });
            } else if (nowDate.after(overDate)) {
                applyText.setText("已结束");
                applyText.setTextColor(getResources().getColor(R.color.text_black));
                applyText.setBackgroundResource(R.drawable.btn_gray);
                applyText.setOnClickListener(null);
            } else {
                applyText.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // 默认处理
            applyText.setText("申请赴约");
            applyText.setTextColor(getResources().getColor(R.color.white));
            applyText.setBackgroundResource(R.drawable.btn_gradient);
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    joinParty();
                }
            });
        }
    }

    /**
     * 处理待验证状态
     */
    private void handlePendingReviewStatus() {
        // A pending application shows a gray label and clears any earlier listener, so tapping it
        // does nothing.
        applyText.setText("已申请审核中");
        applyText.setTextColor(getResources().getColor(R.color.text_black));
        applyText.setBackgroundResource(R.drawable.btn_gray);
        applyText.setOnClickListener(null);
    }

    /**
     * 处理已通过状态
     */
    private void handleApprovedStatus() {
        // The organizer, identified by matching user ids, keeps the cancel option; other approved
        // users see a success label.
        if (model.user != null && sharedPreferencesDB.getUserId().equals(model.user.id + "")) {
            applyText.setText("取消派对");
            applyText.setTextColor(getResources().getColor(R.color.white));
            applyText.setBackgroundResource(R.drawable.btn_pink);
            applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelPartyDialog();
                }
            });
        } else {
            applyText.setText("报名成功");
            applyText.setTextColor(getResources().getColor(R.color.blue));
            applyText.setBackgroundResource(R.drawable.btn_gray);
        }
    }

    /**
     * 处理已拒绝状态
     */
    private void handleRejectedStatus() {
        applyText.setText("报名失败");
        applyText.setTextColor(getResources().getColor(R.color.pink));
        applyText.setBackgroundResource(R.drawable.btn_gray);
    }


    /**
     * 显示取消派对对话框
     */
    private void showCancelPartyDialog() {
        // Only the positive button calls cancelParty; the negative callback is empty, so declining
        // sends nothing.
        HintDialog hintDialog = new HintDialog(this, R.style.dialog, "是否取消派对", "派对取消后，赴约礼物会自动返还！派对开始后将不能取消！");

        hintDialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                //回调确定按钮事件
                cancelParty();
            }

            @Override
            public void negative() {
                //回调取消按钮事件
            }
        });
        hintDialog.show();
    }

    /**
     * 显示参加派对成功弹窗
     */
    private void showJoinPartySuccessDialog() {
        // Reached directly after a join with no deposit, or through the payment success event once
        // a deposit is paid.
        PublishSucceedDialog publishSucceedDialog = new PublishSucceedDialog(ActivityDetailActivity.this, R.style.dialog,
                "派对申请成功", "您已成功申请赴约，请等待对方确认");

        publishSucceedDialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
            @Override
            public void goHome() {
                // 返回首页
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it; finishing this one then leaves the home screen on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void share() {
                // 不显示分享按钮，这里留空
            }
        });

        publishSucceedDialog.show();
    }

    /**
     * 显示联系方式弹窗
     */
    private void showContactInfoDialog() {
        // 如果QueueUsers为空，显示提示信息
        if (model.user_status.role == 2) {
            if (model == null || model.queueUsers == null) {
                Toast.makeText(this, "暂无参与人信息", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ContactInfoDialog dialog = new ContactInfoDialog(this, R.style.dialog, model.queueUsers, model);
        // Docks the dialog to the bottom of the screen and zeroes the activity window's decor
        // padding.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
    }

    /**
         * 处理活动已经开始的状态
         */
        private void handleActivityStartedStatus(Date nowDate, Date starDate, Date overDate) {
            try {
                // 检查用户的出席状态
                boolean userHasAttended = false;
                Date checkDate = null;

                // 从queueUsers中查找当前用户的出席情况
                if (model.queueUsers != null) {
                    for (QueueUserModel queueUser : model.queueUsers) {
                        // The stored user id is parsed as an int; a non-numeric id throws here and
                        // falls to the catch branch. The first entry with a positive attend_time
                        // wins.
                        if (queueUser.user_id == Integer.parseInt(sharedPreferencesDB.getUserId()) && queueUser.attend_time > 0) {
                            userHasAttended = true;
                            // attend_time is in seconds; the 1000L literal makes the product a
                            // long, so large values do not wrap. For example, 100 seconds becomes
                            // 100,000 ms.
                            checkDate = new Date(queueUser.attend_time * 1000L);
                            break;
                        }
                    }
                }
                reportBtn.setVisibility(model.user_status.role==1?View.GONE:View.VISIBLE);

                // Without an attendance record, the button offers sign-in once now is after the
                // start; at or before the start it is left as the caller set it.
                if (!userHasAttended && nowDate.after(starDate)) {//如果是未签到的状态
                    applyText.setText("定位/确认到达");
                    applyText.setTextColor(getResources().getColor(R.color.white));
                    applyText.setBackgroundResource(R.drawable.btn_gradient);
                    applyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            signIn();
                        }
                    });

                } else if (userHasAttended && checkDate != null) {
                    // 计算签到时间加一天的日期
                    Date checkPlusDay = new Date(checkDate.getTime() + 86400000L); // 24小时

                    if (nowDate.before(checkPlusDay) && nowDate.before(overDate)) {
                        applyText.setText("已到达");
                        applyText.setTextColor(getResources().getColor(R.color.text_black));
                        applyText.setBackgroundResource(R.drawable.btn_gray);
                        applyText.setOnClickListener(null);
                    } else if (nowDate.after(checkPlusDay) || nowDate.after(overDate)) {
                        applyText.setText("确认派对结束");
                        applyText.setTextColor(getResources().getColor(R.color.white));
                        applyText.setBackgroundResource(R.drawable.btn_blue);
                        applyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 确认派对结束逻辑
                                confirmActivityEnd();
                            }
                        });
                    }
                }
                // Status 2 overrides whichever label was chosen above and also reveals the third
                // timeline line.
                if (model.activity_status == 2) {
                    applyText.setText("已结束");
                    applyText.setTextColor(getResources().getColor(R.color.text_black));
                    applyText.setBackgroundResource(R.drawable.btn_gray);
                    applyText.setOnClickListener(null);
                    View line3View = findViewById(R.id.line3);
                    if (line3View != null) {
                        line3View.setVisibility(View.VISIBLE);
                    }
                    activityTypeText.setText("活动结束");
                }
                reportBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The report screen receives model.id under "partyId" and the organizer's
                        // model.user_id under "reported_user_id".
                        Intent intent = new Intent(ActivityDetailActivity.this, ReportActivity.class);
                        intent.putExtra("partyId", model.id);
                        intent.putExtra("reported_user_id", model.user_id);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // 默认处理，不显示异常信息
                if (nowDate.after(starDate)) {
                    applyText.setText("定位/确认到达");
                    applyText.setTextColor(getResources().getColor(R.color.white));
                    applyText.setBackgroundResource(R.drawable.btn_gradient);
                    applyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            signIn();
                        }
                    });
                }
            }
        }


        /**
         * Reads the shared banners list on every call, so items always reflect the latest refresh,
         * including when the adapter itself was kept.
         */
        private class BannerAdapter implements BannerView.Adapter {

            @Override
            public boolean isEmpty() {
                return banners.size() <= 0;
            }

            @Override
            public View getView(int position) {
                // Inflating with a null root means the layout_ attributes on item_banner's root
                // are not applied; the banner view lays the item out itself.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_banner, null);
                ImageView image = view.findViewById(R.id.image);
                // An empty URL is skipped because Picasso throws on an empty path; the item then
                // shows its layout's default image.
                if (!banners.get(position).isEmpty()) {
                    Picasso.get().load(banners.get(position)).into(image);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return view;
            }

            @Override
            public int getCount() {
                return banners.size();
            }
        }


    }
