/*
 * Runs a four-panel form for publishing a party, or for inviting one user when the intent carries
 * a "userId" extra. Panel changes only toggle the visibility of infoBox, requireBox, guaranteeBox
 * and giftBox, and invitation mode skips the requirements panel. Chips, text fields and radio
 * buttons write into fields shared by the listeners: images, selectTags, the limit strings, the
 * age range, the deposit flags and the coordinates. Publishing runs validateFourthPageInputs, then
 * create(), which compares the gift cost with the balance that onResume fetches. It then shows
 * PaymentDialog, posts everything to api/party/create, and either calls pay or shows the success
 * dialog. Drafts are saved to and restored from the "party_draft" preferences.
 */
package com.drarilia.shendai.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.PublishGiftAdapter;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.dialog.PaymentDialog;
import com.drarilia.shendai.dialog.PublishSucceedDialog;
import com.drarilia.shendai.event.WeChatPaySuccessEvent;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.BaseInfoModel.InfoModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.utils.PhoneUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends PaymentActivity and overrides its initData, initViews and initActions hooks, its
 * startLocation, imageResult, paySucceed and resultBaseInfoModel callbacks, and Android's
 * permission and activity-result callbacks. It also calls the inherited getBaseInfo, selectPic and
 * pay and uses the inherited selectedPaymentMethod and sharedPreferencesDB fields.
 */
public class CreatePartyActivity extends PaymentActivity {
    private ImageView backImg;
    /**
     * Null means a public party. Any value switches to invitation mode, which changes which panels
     * are shown, the titles, the dialog texts and the extra request fields sent to the server.
     */
    private String userId;
    private EditText nameEdit;
    private EditText descEdit;
    private EditText budgetEdit;
    private EditText addressEdit;
    private EditText detailAdressEdit;
    private EditText cutOffTimeEdit;
    private EditText beginDateEdit;
    private EditText endDateEdit;
    private EditText peopleEdit;
    private EditText giftCountEdit;
    private ImageView cutOffTimeImg;
    private ImageView beginDateImg;
    private ImageView endDateImg;
    private PublishGiftAdapter giftAdapter;
    /**
     * Null until the gift adapter reports a tap or a draft is loaded. validateFourthPageInputs
     * refuses to publish while it is null, so create() and showPaymentDialog can read coin_price
     * without a null check.
     */
    private InfoModel giftModel;
    private DatePickerDialog datePickerDialog;

    private FlowLayout sexFlow;
    private FlowLayout educationFlow;
    private FlowLayout industryFlow;
    private FlowLayout incomeFlow;
    private FlowLayout ageFlow;
    private FlowLayout carFlow;
    private FlowLayout flow;
    private FlowLayout depositAmountFlow;

    private LinearLayout guaranteeBox;
    private LinearLayout requireBox;
    private LinearLayout infoBox;
    private LinearLayout giftBox;
    private LinearLayout peopleCountSection;
    private LinearLayout addImageBox;
    private ImageView addImg;
    private ImageView locationImg;
    /**
     * Request code for LocationSelectActivity. onActivityResult matches on it before reading the
     * picked address and coordinates.
     */
    private static final int REQUEST_CODE_LOCATION = 1001;
    /**
     * Both stay 0 until a location fix or a map pick arrives. Whichever of the two arrives last
     * supplies the coordinates that createParty sends.
     */
    private double latitude = 0;
    private double longitude = 0;

    private TextView oneFrontText;
    private TextView oneNextText;
    private TextView twoFrontText;
    private TextView twoNextText;
    private TextView threeFrontText;
    private TextView threeNextText;
    private TextView publishText;
    private TextView rechargeText;
    private TextView moneyText;
    private TextView draftsText;  // 信息草稿箱文本

    private GridView giftGridView;
    private List<InfoModel> giftList = new ArrayList<>();
    /**
     * Coin balance from api/user/info, refreshed on every onResume. create() compares the gift
     * cost with it, and PaymentDialog receives it.
     */
    private int money;
    /**
     * Uploaded image URLs joined by commas in upload order, for example "a,b". It is null until
     * the first upload and holds at most 3 entries through the add button. createParty sends it as
     * is.
     */
    private String images;
    private int currentImageIndex = -1; // 当前要替换的图片索引，-1表示添加新图片
    private static final int PICK_IMAGES = 3;
    /**
     * Names of the chosen party tags in tap order. initTagFlow caps the list at 5 entries, and
     * createParty sends it as one string joined by ", ".
     */
    private List<String> selectTags = new ArrayList<>();
    private RadioGroup participantPhoneGroup;//参与者电话要求
    private RadioGroup participantWechatGroup;//参与者微信要求
    private RadioGroup participantQQGroup;//参与者QQ要求
    private RadioGroup participantDepositGroup;//参与者保证金要求
    private RadioGroup participantContactGroup;//参与者是否公开联系方式选择
    private RadioButton participantPhoneNo;//参与者电话不需要
    private RadioButton participantPhoneYes;//参与者电话需要
    private RadioButton participantWechatNo;//参与者微信不需要
    private RadioButton participantWechatYes;//参与者微信需要
    private RadioButton participantQQNo;//参与者QQ不需要
    private RadioButton participantQQYes;//参与者QQ需要

    private RadioButton participantDepositNo;//参与者保证金不需要

    private RadioButton participantDepositYes;//参与者保证金需要
    private RadioButton participantContactYes;//公开联系方式需要
    private RadioButton participantContactNo;//公开联系方式不需要

    private EditText hostPhoneEdit; // 发起人电话编辑框
    private EditText hostWechatEdit; // 发起人微信编辑框
    private EditText hostQQEdit; // 发起人QQ编辑框

    private RadioButton faqiparticipantDepositNo;//发起人保证金不需要
    private RadioButton faqiparticipantDepositYes;//发起人保证金需要
    /**
     * Taken from the user info response and handed only to PaymentDialog.
     */
    private double recharge_ratio;
    private TextView titleText;
    private RelativeLayout depositAmountContainer;

    /**
     * A click on faqiparticipantDepositNo sets it to true and a click on faqiparticipantDepositYes
     * sets it to false. When true, showPaymentDialog computes deposit_amount and a successful
     * create goes through pay() rather than straight to the success dialog.
     */
    private boolean isDepositRequired = false;  // 是否需要保证金
    /**
     * Mirrors the participant deposit radio group and is sent as member_deposit_paid.
     */
    private boolean joinIsDepositRequired = false;
    /**
     * Recomputed in showPaymentDialog only while isDepositRequired is true. Otherwise it keeps its
     * previous value, which is 0 until a first computation.
     */
    private double deposit_amount = 0;

    /**
     * The limit strings hold the display name of the tapped requirement chip and stay empty until
     * a tap. loadDraftData substitutes "不限" for any key that is missing.
     */
    private String gender_limit="";//性别限制
    private String education_limit="";//学历限制
    private String industry_limit="";//行业限制
    private String income_limit="";//收入限制
    private String car_limit="";//车辆限制
    /**
     * Both stay 0 until an age chip is tapped. validateSecondPageInputs treats 0 for both as no
     * choice made.
     */
    private int age_min ;
    private int age_max ;
    private BDLocation bdLocation;
    private static final int REQUEST_LOCATION_PERMISSION = 1002;
    /**
     * Set from the create response and passed to ShareActivity. It is 0 until a create succeeds.
     */
    private int createdPartyId = 0;


    /**
     * Prepares state that initViews and initActions rely on: the gift adapter, one
     * DatePickerDialog shared by all three date buttons, and userId. It also starts the location
     * permission flow unless sharedPreferencesDB.isFirst() returns true.
     */
    @Override
    protected void initData() {
        super.initData();
        giftAdapter = new PublishGiftAdapter(getApplicationContext());
        datePickerDialog = new DatePickerDialog(this);
        userId = getIntent().getStringExtra("userId");
        if (!sharedPreferencesDB.isFirst()) {
            checkLocationPermissionForParty();
        }

    }

    /**
     * Binds every view before any listener is attached. The deposit chips and the budget watcher
     * need depositAmountFlow and budgetEdit in place, and the userId branch at the end sets the
     * titles and hides or shows panels for the chosen mode.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_create_party);
        // Registration lets onWeChatPaySuccess receive events; onDestroy unregisters the same
        // instance.
        EventBus.getDefault().register(this);
        backImg = findViewById(R.id.back_img);
        moneyText = findViewById(R.id.money_text);
        flow = findViewById(R.id.flow);
        oneNextText = findViewById(R.id.one_next_text);
        infoBox = findViewById(R.id.one_box);
        detailAdressEdit = findViewById(R.id.party_address_detail_edit); //详细地址

        requireBox = findViewById(R.id.two_box);
        guaranteeBox = findViewById(R.id.three_box);
        giftBox = findViewById(R.id.four_box);
        oneFrontText = findViewById(R.id.one_front_text);
        twoFrontText = findViewById(R.id.two_front_text);
        twoNextText = findViewById(R.id.two_next_text);
        threeFrontText = findViewById(R.id.three_front_text);
        threeNextText = findViewById(R.id.three_next_text);
        publishText = findViewById(R.id.publish_text);
        rechargeText = findViewById(R.id.recharge_text);
        giftGridView = findViewById(R.id.gift_gridview);
        cutOffTimeEdit = findViewById(R.id.cut_off_time_edit);
        cutOffTimeImg = findViewById(R.id.cut_off_time);
        beginDateEdit = findViewById(R.id.begin_date_edid);
        beginDateImg = findViewById(R.id.begin_date_img);
        endDateEdit = findViewById(R.id.end_date_edit);
        endDateImg = findViewById(R.id.end_date_img);
        addImg = findViewById(R.id.add_img);
        addImageBox = findViewById(R.id.add_image_box);
        sexFlow = findViewById(R.id.sex_flow);
        educationFlow = findViewById(R.id.education_flow);
        industryFlow = findViewById(R.id.industry_flow);
        incomeFlow = findViewById(R.id.income_flow);
        ageFlow = findViewById(R.id.age_flow);
        carFlow = findViewById(R.id.car_flow);
        addressEdit = findViewById(R.id.party_address_edit);
        locationImg = findViewById(R.id.location_img);
        budgetEdit = findViewById(R.id.party_budget_edit);
        nameEdit = findViewById(R.id.party_name_edit);
        descEdit = findViewById(R.id.party_desc_edit);
        giftGridView.setAdapter(giftAdapter);
        peopleEdit = findViewById(R.id.party_people_edit);
        peopleCountSection = findViewById(R.id.people_count_section); // 初始化人数要求模块
        giftCountEdit = findViewById(R.id.party_gift_edit);

        // 初始化发起人联系方式编辑框
        hostPhoneEdit = findViewById(R.id.host_phone_edit);
        hostWechatEdit = findViewById(R.id.host_wechat_edit);
        hostQQEdit = findViewById(R.id.host_qq_edit);

        participantPhoneGroup = findViewById(R.id.participant_phone_group);
        participantWechatGroup = findViewById(R.id.participant_wechat_group);
        participantQQGroup = findViewById(R.id.participant_qq_group);
        participantDepositGroup = findViewById(R.id.participant_deposit_group);
        participantContactGroup = findViewById(R.id.participant_contact_group);
        participantPhoneNo = findViewById(R.id.participant_phone_no);
        participantPhoneYes = findViewById(R.id.participant_phone_yes);
        participantWechatNo = findViewById(R.id.participant_wechat_no);
        participantWechatYes = findViewById(R.id.participant_wechat_yes);
        participantQQNo = findViewById(R.id.participant_qq_no);
        participantQQYes = findViewById(R.id.participant_qq_yes);
        participantDepositNo = findViewById(R.id.participant_deposit_no);
        participantDepositYes = findViewById(R.id.participant_deposit_yes);
        faqiparticipantDepositNo = findViewById(R.id.faqi_participant_deposit_no);
        faqiparticipantDepositYes = findViewById(R.id.faqi_participant_deposit_yes);
        participantContactYes = findViewById(R.id.participant_contact_yes);
        participantContactNo = findViewById(R.id.participant_contact_no);


        titleText = findViewById(R.id.title_text); // 标题
        draftsText = findViewById(R.id.drafts_text); // 信息草稿箱


        depositAmountContainer = findViewById(R.id.deposit_amount_container); // 存入保证金金额选择容器
        depositAmountFlow = findViewById(R.id.deposit_amount_flow); // 存入保证金金额选择流布局

        // 初始化存入保证金金额选项
        initDepositAmountOptions();

        // 添加预算变化监听器
        budgetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // 当预算改变时，重新生成存入保证金选项
                double budget = 0;
                // Every edit rebuilds the deposit chips from the current budget, and the rebuild
                // resets the chosen chip to the first one. Empty or unparsable text counts as 0,
                // which yields the single "1000元" chip. Typing "2500" passes through 2, 25 and 250
                // before ending on the chips 50%, 80%, 100% and 1000元.
                try {
                    String budgetStr = s.toString();
                    if (!budgetStr.isEmpty()) {
                        budget = Double.parseDouble(budgetStr);
                    }
                } catch (NumberFormatException e) {
                    budget = 0;
                }
                generateDepositOptions(budget);
            }
        });


        // getBaseInfo is inherited. The resultBaseInfoModel override further down is where the tag
        // chips, requirement chips and gift grid get built from a BaseInfoModel.
        getBaseInfo();


        // Apart from loadDraftData, this callback is the only place that sets giftModel. A tap
        // replaces any earlier choice.
        giftAdapter.setGiftSelectLisenter(new PublishGiftAdapter.GiftSelectLisenter() {
            @Override
            public void onSelect(InfoModel giftModel) {
                CreatePartyActivity.this.giftModel = giftModel;
            }
        });
        // 根据是否有userId来设置不同的UI
        if (userId != null) {
            // 一对一聚会邀请模式 - 隐藏人数要求部分
            findViewById(R.id.require1_text).setVisibility(View.GONE);
            findViewById(R.id.require2_text).setVisibility(View.GONE);
            findViewById(R.id.require3_text).setVisibility(View.GONE);
            findViewById(R.id.require4_text).setVisibility(View.GONE);
            requireBox.setVisibility(View.GONE);
            titleText.setText("派对邀请");
            // In invitation mode the requirements texts and panel are hidden, so no people count
            // exists to feed the gift count, and the host types it instead. In public mode the
            // field is disabled, and threeNextText copies peopleEdit into it.
            giftCountEdit.setEnabled(true);
            // 隐藏人数要求模块
            peopleCountSection.setVisibility(View.GONE);
        } else {
            titleText.setText("发布派对");
            giftCountEdit.setEnabled(false);
            // 显示人数要求模块
            peopleCountSection.setVisibility(View.VISIBLE);
        }

        // Prefills the address from the location manager's stored address when one exists. Later
        // location updates and map picks overwrite it.
        if (BaiduLocationManager.getLocationAddress()!=null){
            addressEdit.setText(BaiduLocationManager.getLocationAddress());
        }

    }

    /**
     * Refetches the balance on every resume, so returning from RechargeActivity updates money
     * before the next publish attempt compares against it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * Wires all listeners and ends with checkDraftData, so the draft prompt can only appear once
     * every field it might restore is bound.
     */
    @Override
    protected void initActions() {
        super.initActions();
        locationImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LocationSelectActivity.class);
                // The picked address and coordinates come back through onActivityResult under
                // REQUEST_CODE_LOCATION.
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        // 发布派对按钮点击事件
        publishText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验第四页输入
                if (!validateFourthPageInputs()) {
                    return;
                }
                // validateFourthPageInputs guarantees giftModel and a gift count, which create() and
                // showPaymentDialog() use.
                create();
            }
        });
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 信息草稿箱点击事件
        draftsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveDraftData sets has_draft, so the next launch of this screen asks whether to
                // load the draft. The activity closes right after saving.
                saveDraftData();
                Toast.makeText(getApplicationContext(), "草稿已保存", Toast.LENGTH_SHORT).show();
                finish();
            }
        });




        // 第一页下一步按钮点击事件
        oneNextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验第一页输入
                if (!validateFirstPageInputs()) {
                    return;
                }
                // Forward order is info, requirements, host contact, gift in public mode, and
                // info, host contact, gift in invitation mode. Each step hides the current box and
                // shows the next one.
                infoBox.setVisibility(View.GONE);
                // 根据是否有userId来决定下一页
                if (userId == null) {
                    // 普通模式：跳转到人数要求页面
                    requireBox.setVisibility(View.VISIBLE);
                } else {
                    // 一对一邀请模式：直接跳转到发起人联系方式页面
                    guaranteeBox.setVisibility(View.VISIBLE);
                }
            }
        });

        // 第二页上一步按钮点击事件（从人数要求页面返回）
        oneFrontText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the requirements panel to the info panel without validation, so
                // entered values stay in their fields.
                infoBox.setVisibility(View.VISIBLE);
                requireBox.setVisibility(View.GONE);
            }
        });

        // 第二页下一步按钮点击事件（从人数要求页面进入发起人联系方式页面）
        twoNextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验第二页输入
                if (!validateSecondPageInputs()) {
                    return;
                }
                infoBox.setVisibility(View.GONE);
                requireBox.setVisibility(View.GONE);
                guaranteeBox.setVisibility(View.VISIBLE);
            }
        });

        // 礼物页面上一步按钮点击事件（返回发起人联系方式页面）
        twoFrontText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the gift panel for the host contact panel. Hiding requireBox as well
                // keeps exactly one panel visible.
                giftBox.setVisibility(View.GONE);
                guaranteeBox.setVisibility(View.VISIBLE);
                requireBox.setVisibility(View.GONE);
            }
        });

        // 第三页下一步按钮点击事件（从发起人联系方式页面进入礼物页面）
        threeNextText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验第三页输入
                if (!validateThirdPageInputs()) {
                    return;
                }
                // 普通派对模式：自动带入人数要求到赠送礼物数量
                if (userId == null) {
                    // In public mode the people count is copied into the disabled gift count on
                    // every forward step, so 6 people gives 6 gifts and any earlier gift count
                    // text is replaced.
                    giftCountEdit.setText(peopleEdit.getText().toString());
                }
                guaranteeBox.setVisibility(View.GONE);
                giftBox.setVisibility(View.VISIBLE);
            }
        });




        // 发起人联系方式页面上一步按钮点击事件（返回上一页）
        threeFrontText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                guaranteeBox.setVisibility(View.GONE);
                // Goes back to whichever panel led here: the requirements panel in public mode,
                // the info panel in invitation mode.
                if (userId==null){
                    requireBox.setVisibility(View.VISIBLE);
                }else {
                    infoBox.setVisibility(View.VISIBLE);
                }
            }
        });

        rechargeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RechargeActivity.class));
            }
        });
        cutOffTimeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three date buttons share one dialog, so each click swaps in its own listener
                // before showing it, and the picked date lands in the field of the last button
                // tapped. The picker's month is zero-based, so a month of 2 is written as 3, and
                // single digits are not padded.
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The cut-off and end fields get the time suffix " 23:23:59", while the
                        // begin field gets " 00:00:00". Validation only checks that these fields
                        // are not empty.
                        String dateStr = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:23:59";
                        cutOffTimeEdit.setText(dateStr);
                    }
                });
                datePickerDialog.show();
            }
        });
        beginDateImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Uses the same shared dialog. The begin date is written with the time "
                        // 00:00:00".
                        String dateStr = year + "-" + (month + 1) + "-" + dayOfMonth + " 00:00:00";
                        beginDateEdit.setText(dateStr);
                    }
                });
                datePickerDialog.show();
            }
        });
        endDateImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String dateStr = year + "-" + (month + 1) + "-" + dayOfMonth + " 23:23:59";
                        endDateEdit.setText(dateStr);
                    }
                });
                datePickerDialog.show();
            }
        });
        addImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 聚会图片最多选择3张
                if (images != null) {
                    String[] imageArray = images.split(",");
                    if (imageArray.length >= 3) {
                        Toast.makeText(getApplicationContext(), "派对图片最多可以上传3张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectPic();
                } else {
                    selectPic();
                }
            }
        });

        // 参与者保证金选择监听器
        participantDepositGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps joinIsDepositRequired in step with the group. Programmatic setChecked
                // calls in loadDraftData fire this listener as well.
                if (checkedId == R.id.participant_deposit_yes) {
                    joinIsDepositRequired = true;
                } else {
                    joinIsDepositRequired = false;
                }
            }
        });

        // 发起人联系方式输入监听器
        TextWatcher hostContactWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                checkHostContactInfo();
            }
        };

        // One watcher instance is shared by all three host contact fields, so any change in any of
        // them runs checkHostContactInfo.
        hostPhoneEdit.addTextChangedListener(hostContactWatcher);
        hostWechatEdit.addTextChangedListener(hostContactWatcher);
        hostQQEdit.addTextChangedListener(hostContactWatcher);
        faqiparticipantDepositNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click counts only while the button is enabled. It sets isDepositRequired and
                // reveals the deposit amount chips built by generateDepositOptions.
                if (faqiparticipantDepositNo.isEnabled()) {
                    isDepositRequired = true;
                    depositAmountContainer.setVisibility(View.VISIBLE); // 显示存入保证金金额选择
                    depositAmountFlow.setVisibility(View.VISIBLE); // 显示存入保证金金额选项
                }
            }
        });

        faqiparticipantDepositYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isDepositRequired and hides the deposit amount chips. deposit_amount
                // keeps any earlier value because showPaymentDialog then skips the recalculation.
                if (faqiparticipantDepositYes.isEnabled()) {
                    isDepositRequired = false;
                    depositAmountContainer.setVisibility(View.GONE); // 隐藏存入保证金金额选择
                    depositAmountFlow.setVisibility(View.GONE); // 隐藏存入保证金金额选项
                }
            }
        });

        // 有草稿时询问是否加载
        checkDraftData();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 信息草稿箱相关方法
     */
    private void checkDraftData() {
        // The has_draft flag is what saveDraftData writes and clearDraftData removes. The dialog
        // cannot be dismissed, so the user must either load the draft or discard every key in the
        // file.
        SharedPreferences draftPrefs = getSharedPreferences("party_draft", MODE_PRIVATE);
        boolean hasDraft = draftPrefs.getBoolean("has_draft", false);

        if (hasDraft) {
            // 询问是否加载草稿
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到草稿箱中有未完成的派对信息，是否加载？")
                    .setPositiveButton("加载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadDraftData();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清除草稿数据
                            clearDraftData();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Writes the form into the "party_draft" preferences. Tags are stored in List.toString form,
     * such as "[music, food]", which loadDraftData parses back. images and select_tags are written
     * only when present, while the gift is stored as its id, name and image.
     */
    private void saveDraftData() {
        SharedPreferences draftPrefs = getSharedPreferences("party_draft", MODE_PRIVATE);
        SharedPreferences.Editor editor = draftPrefs.edit();

        // 保存基本信息
        editor.putString("party_name", nameEdit.getText().toString());
        editor.putString("party_desc", descEdit.getText().toString());
        editor.putString("party_budget", budgetEdit.getText().toString());
        editor.putString("party_address", addressEdit.getText().toString());
        editor.putString("party_people", peopleEdit.getText().toString());
        editor.putString("cut_off_time", cutOffTimeEdit.getText().toString());
        editor.putString("begin_date", beginDateEdit.getText().toString());
        editor.putString("end_date", endDateEdit.getText().toString());
        editor.putString("gift_count", giftCountEdit.getText().toString());

        // 保存发起人联系方式
        editor.putString("host_phone", hostPhoneEdit.getText().toString());
        editor.putString("host_wechat", hostWechatEdit.getText().toString());
        editor.putString("host_qq", hostQQEdit.getText().toString());

        // 保存Radio选择状态
        editor.putBoolean("participant_phone_yes", participantPhoneYes.isChecked());
        editor.putBoolean("participant_wechat_yes", participantWechatYes.isChecked());
        editor.putBoolean("participant_qq_yes", participantQQYes.isChecked());
        editor.putBoolean("participant_contact_yes", participantContactYes.isChecked());
        editor.putBoolean("participant_deposit_yes", participantDepositYes.isChecked());
        editor.putBoolean("faqi_participant_deposit_yes", faqiparticipantDepositYes.isChecked());

        // 保存选择的数据
        if (images != null) {
            editor.putString("images", images);
        }

        if (selectTags != null && !selectTags.isEmpty()) {
            editor.putString("select_tags", selectTags.toString());
        }

        editor.putString("gender_limit", gender_limit);
        editor.putInt("age_min", age_min);
        editor.putInt("age_max", age_max);
        editor.putString("education_limit", education_limit);
        editor.putString("industry_limit", industry_limit);
        editor.putString("income_limit", income_limit);
        editor.putString("car_limit", car_limit);

        // 保存保证金选择
        editor.putInt("selected_deposit_index", selectedDepositIndex);

        // 保存礼物选择
        if (giftModel != null) {
            editor.putInt("gift_model_id", giftModel.id);
            editor.putString("gift_model_name", giftModel.name);
            editor.putString("gift_model_image", giftModel.image);
        }

        editor.putBoolean("has_draft", true);
        // apply() queues the write asynchronously, which is why the finish() that follows the save
        // does not wait for it.
        editor.apply();
    }

    /**
     * Text is restored first. Setting budgetEdit fires the budget watcher, which rebuilds the
     * deposit chips and resets selectedDepositIndex to 0, so the saved index must be assigned
     * after that.
     */
    private void loadDraftData() {
        SharedPreferences draftPrefs = getSharedPreferences("party_draft", MODE_PRIVATE);

        // 恢复基本信息
        nameEdit.setText(draftPrefs.getString("party_name", ""));
        descEdit.setText(draftPrefs.getString("party_desc", ""));
        budgetEdit.setText(draftPrefs.getString("party_budget", ""));
        addressEdit.setText(draftPrefs.getString("party_address", ""));
        peopleEdit.setText(draftPrefs.getString("party_people", ""));
        cutOffTimeEdit.setText(draftPrefs.getString("cut_off_time", ""));
        beginDateEdit.setText(draftPrefs.getString("begin_date", ""));
        endDateEdit.setText(draftPrefs.getString("end_date", ""));
        giftCountEdit.setText(draftPrefs.getString("gift_count", ""));

        // 恢复发起人联系方式
        hostPhoneEdit.setText(draftPrefs.getString("host_phone", ""));
        hostWechatEdit.setText(draftPrefs.getString("host_wechat", ""));
        hostQQEdit.setText(draftPrefs.getString("host_qq", ""));

        // 恢复Radio选择状态
        boolean participantPhoneYesChecked = draftPrefs.getBoolean("participant_phone_yes", false);
        // Each radio pair restores "yes" when the stored flag is true and "no" otherwise,
        // including when the key is missing. A loaded draft therefore has one option checked in
        // every group, which the required checks in validateThirdPageInputs accept.
        if (participantPhoneYesChecked) {
            participantPhoneYes.setChecked(true);
        } else {
            participantPhoneNo.setChecked(true);
        }

        boolean participantWechatYesChecked = draftPrefs.getBoolean("participant_wechat_yes", false);
        if (participantWechatYesChecked) {
            participantWechatYes.setChecked(true);
        } else {
            participantWechatNo.setChecked(true);
        }

        boolean participantQQYesChecked = draftPrefs.getBoolean("participant_qq_yes", false);
        if (participantQQYesChecked) {
            participantQQYes.setChecked(true);
        } else {
            participantQQNo.setChecked(true);
        }

        boolean participantContactYesChecked = draftPrefs.getBoolean("participant_contact_yes", false);
        if (participantContactYesChecked) {
            participantContactYes.setChecked(true);
        } else {
            participantContactNo.setChecked(true);
        }

        boolean participantDepositYesChecked = draftPrefs.getBoolean("participant_deposit_yes", false);
        if (participantDepositYesChecked) {
            participantDepositYes.setChecked(true);
        } else {
            participantDepositNo.setChecked(true);
        }

        boolean faqiParticipantDepositYesChecked = draftPrefs.getBoolean("faqi_participant_deposit_yes", false);
        if (faqiParticipantDepositYesChecked) {
            faqiparticipantDepositYes.setChecked(true);
        } else {
            faqiparticipantDepositNo.setChecked(true);
        }

        // 恢复选择的数据
        String savedImages = draftPrefs.getString("images", null);
        // images is overwritten even when the draft has no images and becomes null. Thumbnails are
        // rebuilt only for a non-empty value.
        images = savedImages;
        if (savedImages != null && !savedImages.isEmpty()) {
            refreshImageDisplay();
        }

        String savedTags = draftPrefs.getString("select_tags", null);
        if (savedTags != null && !savedTags.isEmpty()) {
            // 解析标签字符串 "[tag1, tag2, tag3]"
            String cleanTags = savedTags.replace("[", "").replace("]", "");
            // Reverses the List.toString form: "[music, food]" loses its brackets, becomes "music,
            // food", and splits into "music" and "food". Blank pieces are dropped.
            String[] tagArray = cleanTags.split(", ");
            selectTags.clear();
            for (String tag : tagArray) {
                if (!tag.trim().isEmpty()) {
                    selectTags.add(tag.trim());
                }
            }
        }

        // These defaults apply only to keys that are missing. A "不限" gender, education, industry
        // or income value fails validateSecondPageInputs and forces a new choice, while car
        // accepts it. Missing ages become 18 and 60.
        gender_limit = draftPrefs.getString("gender_limit", "不限");
        age_min = draftPrefs.getInt("age_min", 18);
        age_max = draftPrefs.getInt("age_max", 60);
        education_limit = draftPrefs.getString("education_limit", "不限");
        industry_limit = draftPrefs.getString("industry_limit", "不限");
        income_limit = draftPrefs.getString("income_limit", "不限");
        car_limit = draftPrefs.getString("car_limit", "不限");

        // 恢复保证金选择
        selectedDepositIndex = draftPrefs.getInt("selected_deposit_index", 0);

        // 恢复礼物选择
        int giftId = draftPrefs.getInt("gift_model_id", 0);
        // The gift is rebuilt only for a stored id above 0, so a draft saved without a gift leaves
        // giftModel as it was. The new model carries just the id, name and image.
        if (giftId > 0) {
            giftModel = new InfoModel();
            giftModel.id = giftId;
            giftModel.name = draftPrefs.getString("gift_model_name", "");
            giftModel.image = draftPrefs.getString("gift_model_image", "");
        }

        Toast.makeText(this, "草稿数据已加载", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every key in the file, has_draft included, so the next launch shows no draft prompt.
     */
    private void clearDraftData() {
        SharedPreferences draftPrefs = getSharedPreferences("party_draft", MODE_PRIVATE);
        SharedPreferences.Editor editor = draftPrefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 读取发起人联系方式（目前不做校验）
     */
    private void checkHostContactInfo() {
        hostPhoneEdit.getText().toString().trim();
        hostWechatEdit.getText().toString().trim();
        hostQQEdit.getText().toString().trim();
    }

    /**
     * 检查定位权限（发布派对专用）
     */
    private void checkLocationPermissionForParty() {
        // 针对Android 14+版本的权限检查
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 on, only fine location is checked. Below that, fine and coarse must
            // both be granted. If anything is missing, the explanatory dialog is shown before the
            // system prompt. If everything is granted, location starts at once.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionDialog();
            } else {
                startLocation();
            }
        } else {
            // 传统权限检查
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionDialog();
            } else {
                startLocation();
            }
        }
    }

    /**
     * 显示定位权限弹窗
     */
    private void showLocationPermissionDialog() {
        // The wording depends on the mode, so an invitation mentions the invitee and a public
        // party mentions participants.
        String message = userId != null ?
                "派对邀请需要获取您的地理位置信息，以便为被邀请人提供准确的聚会地点" :
                "发布派对需要获取您的地理位置信息，以便为参与者提供准确的聚会地点";

        HintDialog dialog = new HintDialog(CreatePartyActivity.this, R.style.dialog, "定位权限", message);
        dialog.setSureText("同意");
        dialog.setCancleText("取消");
        dialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // Agreeing leads to the system permission prompt. Declining only shows a toast,
                // and this activity asks again only on its next initData.
                requestLocationPermission();
            }

            @Override
            public void negative() {
                Toast.makeText(CreatePartyActivity.this, "需要位置权限才能获取准确的聚会地点", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // checkLocationPermissionForParty checks fine location alone at this API level, but
            // Android 12 and up ignore a request for fine location without coarse.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            // Both permissions are requested in one prompt, and the result arrives in
            // onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only when no entry in grantResults is denied. An empty grantResults
        // array also passes this loop and starts location.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                startLocation();
            } else {
                // The denial message depends on the SDK level, matching the split in
                // checkLocationPermissionForParty.
                String message = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE ?
                        "请授予精确位置权限以获取位置信息" : "请授予位置权限以获取位置信息";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void startLocation() {
        BaiduLocationManager.getInstance(getApplicationContext()).startLocation();
        BaiduLocationManager.getInstance(this).setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                // Each fix replaces bdLocation and the coordinates the create request sends.
                if (location != null) {
                    // 更新位置信息
                    bdLocation = location;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // 更新地址输入框
                    if (!TextUtils.isEmpty(location.getAddrStr())) {
                        // A non-empty getAddrStr() only gates the update. The text written is the
                        // manager's stored address, and it replaces anything typed or picked from
                        // the map.
                        addressEdit.setText(BaiduLocationManager.getLocationAddress());
                    }



                }
            }
        });
    }


    private void create() {
        // The amount checked against the balance is gift count × coin_price, not the budget field.
        // For example, 5 gifts at 20 coins is 100, which exceeds a balance of 80 and opens
        // RechargeActivity. validateFourthPageInputs ensures a gift count, and the field takes
        // digits only.
        double budget = Double.parseDouble(giftCountEdit.getText().toString()) * giftModel.coin_price;

        // 检查用户余额是否可以支付
        if (budget > money) {
            Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
            startActivity(intent);
        } else {
            // 显示支付方式选择弹窗
            showPaymentDialog();
        }
    }

    /**
     * 显示支付方式选择弹窗
     */
    private void showPaymentDialog() {
        // 获取预算金额
        double budgetAmount = 0;
        // The budget field already passed validation on the first panel, so the fallback to 0
        // applies only if its text changed afterwards.
        try {
            budgetAmount = Double.parseDouble(budgetEdit.getText().toString());
        } catch (NumberFormatException e) {
            budgetAmount = 0;
        }

        // 如果用户选择了保证金，重新计算保证金金额
        if (isDepositRequired) {
            // Uses the chip index against the current budget. For a budget of 2500 the options are
            // 50%, 80%, 100% and 1000元, so index 1 gives 80% of 2500, which is 2000.
            deposit_amount = calculateDepositAmount(budgetAmount, selectedDepositIndex);
        }

        PaymentDialog paymentDialog = new PaymentDialog(this, R.style.dialog);
        // Anchors the payment dialog at the bottom of the screen.
        paymentDialog.getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // 设置详细的支付数据
        paymentDialog.setPaymentData(budgetAmount, deposit_amount,
                Double.parseDouble(giftCountEdit.getText().toString()) * giftModel.coin_price, recharge_ratio, money);

        // The confirmed method goes into the inherited selectedPaymentMethod, which createParty
        // sends as payment_method. A cancel just shows a toast, and nothing is posted.
        paymentDialog.setPaymentDialogListener(new PaymentDialog.PaymentDialogListener() {
            @Override
            public void onPaymentConfirm(int paymentMethod, double totalAmount) {
                selectedPaymentMethod = paymentMethod;
                // 创建派对
                createParty();
            }

            @Override
            public void onPaymentCancel() {
                Toast.makeText(getApplicationContext(), "已取消支付", Toast.LENGTH_SHORT).show();
            }
        });
        paymentDialog.show();
    }

    /**
     * 创建派对
     */
    private void createParty() {
        // Collects the request body from the widgets and the shared fields. The text values are
        // sent exactly as typed, and the choices become integer codes.
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", nameEdit.getText().toString());
        map.put("description", descEdit.getText().toString());
        map.put("budget", budgetEdit.getText().toString());
        map.put("address", addressEdit.getText().toString());
        map.put("detailed_address", detailAdressEdit.getText().toString());
        map.put("signup_time", cutOffTimeEdit.getText().toString());
        map.put("start_time", beginDateEdit.getText().toString());
        map.put("end_time", endDateEdit.getText().toString());
        map.put("images", images);
        // Strips the brackets from List.toString, so ["music", "food"] is sent as "music, food"
        // and an empty list as "".
        map.put("tags", selectTags.toString().substring(1, selectTags.toString().length() - 1));
        int genderLimit = 0;
        // Maps the chip name to a code: "男" is 1, "女" is 2, and anything else, including "不限" or
        // an empty string, is 0.
        if (gender_limit.equals("男")) {
            genderLimit = 1;
        } else if (gender_limit.equals("女")) {
            genderLimit = 2;
        }
        map.put("gender_limit", genderLimit);
        map.put("age_min", age_min);
        map.put("age_max", age_max);
        // The people count is sent as raw text. In invitation mode its section is hidden, so the
        // text is whatever the field held, possibly empty.
        map.put("max_members", peopleEdit.getText().toString());
        map.put("education_limit", education_limit);
        map.put("industry_limit", industry_limit);
        map.put("income_limit", income_limit);
        map.put("gift_num", giftCountEdit.getText().toString());
        map.put("gift_id", giftModel != null ? giftModel.id : 0);
        // Coordinates of the place picked on the map, or of the last location fix; 0.0 when neither.
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        // 添加发起人联系方式
        map.put("telephone", hostPhoneEdit.getText().toString());
        map.put("wechat", hostWechatEdit.getText().toString());
        map.put("qq", hostQQEdit.getText().toString());

        // 添加发起人保证金相关参数
        map.put("deposit_paid", isDepositRequired ? 1 : 0);
        map.put("member_deposit_paid", joinIsDepositRequired ? 1 : 0);
        map.put("deposit_amount", deposit_amount);

        // 添加参与者联系方式要求
        map.put("is_open", participantContactYes.isChecked() ? 1 : 0);
        map.put("require_telephone", participantPhoneYes.isChecked() ? 1 : 0);
        map.put("require_wechat", participantWechatYes.isChecked() ? 1 : 0);
        map.put("require_qq", participantQQYes.isChecked() ? 1 : 0);
        // "不限" maps to 2 and "已购车" to 1. Any other value maps to 0, which includes "未购车" and an
        // empty string left by invitation mode, where the requirements panel is skipped.
        int carLimitValue = 2; // 不限
        if (!car_limit.equals("不限")) {
            if (car_limit.equals("已购车")) {
                carLimitValue = 1; // 已购车
            } else { // 未购车
                carLimitValue = 0;
            }
        }
        map.put("is_car", carLimitValue);

        map.put("payment_method", selectedPaymentMethod);

        // 如果是一对一聚会邀请，添加被邀请人信息
        if (userId != null) {
            map.put("is_two_person_party", 1); // 标记为2人派对
            map.put("invitee_user_id", userId); // 被邀请人的用户ID
        }

        // The callback treats status 1 as success and shows the server's message for any other
        // status.
        new HttpUtil().req("api/party/create").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String resultJson) {
                JSONObject jsonObject = JSONUtil.parseObj(resultJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // 获取创建的party_id
                    JSONObject partyResult = jsonObject.getJSONObject("result");
                    // Keeps the new party's id so the share action can pass it to ShareActivity.
                    createdPartyId = partyResult.getInt("party_id");

                    // 如果需要保证金则进入支付流程，否则直接发布成功
                    if(isDepositRequired){
                        // pay is inherited and receives the whole create response. Success returns
                        // either through the paySucceed override or through a WeChat event of type
                        // "CREATE_PARTY", and both lead to showPublishSuccessDialog.
                        pay(jsonObject);
                    } else {
                        showPublishSuccessDialog();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(resultJson).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorJson) {
                super.onError(errorJson);
            }
        });
    }

    /**
     * 显示发布成功弹窗
     */
    private void showPublishSuccessDialog() {
        // The title, text and second button depend on the mode. This dialog is reached directly
        // after create, from paySucceed, and from a successful WeChat payment event.
        String title = userId != null ? "派对邀请成功" : "派对发布成功";
        String content = userId != null ? "已成功发布派对邀请，请在消息页面等待对方回复" : "您的活动已发布成功，是否要分享给好友及您的圈子？";
        String primaryBtnText = "回首页";
        String secondaryBtnText = userId == null ? "立即分享" : "确认";

        PublishSucceedDialog publishSucceedDialog = new PublishSucceedDialog(CreatePartyActivity.this, R.style.dialog, title, content);
        publishSucceedDialog.setText(primaryBtnText, secondaryBtnText);
        publishSucceedDialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
            @Override
            public void goHome() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity and closes the activities above
                // it, this one included, and finish() covers the case where none exists.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void share() {
                // Only a public party opens the share screen with its id. In invitation mode the
                // second button just closes this activity.
                if (userId == null) {
                    // 跳转到分享页面
                    Intent intent = new Intent(CreatePartyActivity.this, ShareActivity.class);
                    intent.putExtra("party_id", createdPartyId); // 传递派对ID
                    startActivity(intent);
                }
                finish();
            }
        });
        publishSucceedDialog.show();
    }

    /**
     * Builds single-select chips. A tap first resets the first list.size() children of the flow to
     * the unselected look, then highlights the tapped chip and stores its value. This relies on
     * the flow holding exactly these chips in list order.
     */
    private void initRequirementFlow(List<InfoModel> list, FlowLayout flow, String type) {
        for (int i = 0; i < list.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_sex_tv, flow, false);
            tv.setText(list.get(i).name);
            final int finalI = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.setBackgroundResource(R.drawable.btn_blue);
                    tv.setTextColor(getResources().getColorStateList(R.color.white));
                    for (int i = 0; i < list.size(); i++) {
                        TextView textView = ((TextView) flow.getChildAt(i));
                        textView.setBackgroundResource(R.drawable.item_home);
                        textView.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    tv.setBackgroundResource(R.drawable.btn_blue);
                    tv.setTextColor(getResources().getColor(R.color.white));
                    // The type keys must match the ones passed in resultBaseInfoModel. An unknown
                    // key only changes the colours. "age" stores the model's min_age and max_age
                    // rather than its name.
                    switch (type) {
                        case "gender_limit":
                            gender_limit = list.get(finalI).name;
                            break;
                        case "age":
                            age_min = list.get(finalI).min_age;
                            age_max = list.get(finalI).max_age;
                            break;
                        case "education":
                            education_limit = list.get(finalI).name;
                            break;
                        case "industry":
                            industry_limit = list.get(finalI).name;
                            break;
                        case "income":
                            income_limit = list.get(finalI).name;
                            break;
                        case "car":
                            car_limit = list.get(finalI).name;
                            break;
                    }

                }
            });

            flow.addView(tv);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * 处理微信支付成功事件
     * @param event 支付成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPaySuccess(WeChatPaySuccessEvent event) {
        // Filters on both the success flag and the payment type, so events from other WeChat
        // payment flows do not open this screen's success dialog.
        if (event.isSuccess() && "CREATE_PARTY".equals(event.getPaymentType())) {
            // 微信支付成功，显示发布成功弹窗
            showPublishSuccessDialog();
        }
    }

    @Override
    protected void paySucceed() {
        super.paySucceed();
        showPublishSuccessDialog();
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        // Builds the tag chips, the five server-driven requirement flows and the gift grid from
        // one BaseInfoModel. Calling it again would add a second set of chips to the same flows.
        initTagFlow(baseInfoModel.party_tags, flow);
        initRequirementFlow(baseInfoModel.requirements.sex, sexFlow, "gender_limit");
        initRequirementFlow(baseInfoModel.requirements.age, ageFlow, "age");
        initRequirementFlow(baseInfoModel.requirements.education, educationFlow, "education");
        initRequirementFlow(baseInfoModel.requirements.income, incomeFlow, "income");
        initRequirementFlow(baseInfoModel.requirements.industry, industryFlow, "industry");

       // The server's gift list replaces the local one, and the adapter is refreshed so the grid
       // shows it.
       giftList= baseInfoModel.gifts;
       giftAdapter.setList(giftList);
       giftAdapter.notifyDataSetChanged();

        // The car choices are built locally. Their three names are exactly the strings that
        // createParty maps to 2, 1 and 0.
        List<InfoModel> carList = new ArrayList<>();
        InfoModel anyCar = new InfoModel();
        anyCar.name = "不限";
        carList.add(anyCar);
         InfoModel hasCar = new InfoModel();
          hasCar.name = "已购车";
          carList.add(hasCar);
           InfoModel noCar = new InfoModel();
            noCar.name = "未购车";
            carList.add(noCar);
        initRequirementFlow(carList, carFlow, "car");
    }

    @Override
    protected void imageResult(final String sucessImage) {
        super.imageResult(sucessImage);
        // An index of -1 appends, so images "a" plus an upload "b" becomes "a,b" with a new
        // thumbnail. Otherwise the chosen entry is replaced, and the index goes back to -1 so the
        // next upload appends again.
        if (currentImageIndex == -1) {
            // 添加新图片
            if (images == null) {
                images = sucessImage;
            } else {
                images = images + "," + sucessImage;
            }
            displayImage(sucessImage);
        } else {
            // 替换指定索引的图片
            replaceImage(currentImageIndex, sucessImage);
            currentImageIndex = -1; // 重置索引
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理 LocationSelectActivity 的返回结果
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == RESULT_OK && data != null) {
            String address = data.getStringExtra("address");
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);

            if (address != null) {
                addressEdit.setText(address);
            }
        }
    }

    /**
     * Adds a 64dp thumbnail at position 0, so the most recent upload appears first. The replace
     * index is looked up once, here, after imageResult has already added the URL to images.
     */
    private void displayImage(String imageUrl) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PhoneUtil.dip2px(64),
                PhoneUtil.dip2px(64)
        );
        params.setMargins(0, 0, PhoneUtil.dip2px(10), 0); // 设置右边距10dp
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(imageUrl).into(imageView);

        // 添加点击事件，支持替换图片
        final int imageIndex = getImageIndex(imageUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置要替换的图片索引并打开图片选择器
                currentImageIndex = imageIndex;
                selectPic();
            }
        });

        // 将ImageView添加到最前面（索引0位置），确保最新添加的图片排在最前面
        addImageBox.addView(imageView, 0);
    }

    /**
     * 获取图片在图片列表中的索引
     */
    private int getImageIndex(String imageUrl) {
        // Linear search over the comma-split list. In "a,b,c", "b" gives 1, and a URL that appears
        // twice gives its first position. Null input or no match gives -1.
        if (images == null || imageUrl == null) {
            return -1;
        }
        String[] imagePaths = images.split(",");
        for (int i = 0; i < imagePaths.length; i++) {
            if (imagePaths[i].equals(imageUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 替换指定索引的图片
     */
    private void replaceImage(int index, String newImageUrl) {
        // Ignores indexes outside the list. Replacing index 1 of "a,b,c" with "x" gives "a,x,c",
        // after which all thumbnails are rebuilt from the new string.
        if (images == null || index < 0) {
            return;
        }

        String[] imagePaths = images.split(",");
        if (index >= imagePaths.length) {
            return;
        }

        // 替换指定索引的图片
        imagePaths[index] = newImageUrl;

        // 重新组合图片字符串
        StringBuilder newImages = new StringBuilder();
        for (int i = 0; i < imagePaths.length; i++) {
            if (i > 0) {
                newImages.append(",");
            }
            newImages.append(imagePaths[i]);
        }
        images = newImages.toString();

        // 刷新图片显示
        refreshImageDisplay();
    }

    /**
     * 刷新图片显示
     */
    private void refreshImageDisplay() {
        // 清空当前显示的图片
        addImageBox.removeAllViews();

        // 重新显示所有图片
        if (images != null && !images.isEmpty()) {
            // Walks the list backwards and inserts each thumbnail at position 0, so for "a,b,c"
            // the box ends up showing a, b, c in that order, with the first upload first.
            String[] imagePaths = images.split(",");
            // 按相反顺序添加图片，确保最后一张图片添加到最前面，排在最前面显示
            for (int i = imagePaths.length - 1; i >= 0; i--) {
                displayImageWithoutClick(imagePaths[i]);
            }
        }
    }

    /**
     * 显示图片（用于刷新时的图片显示）
     */
    private void displayImageWithoutClick(String imageUrl) {
        // Builds the same 64dp thumbnail as displayImage, with the same replace-on-tap listener,
        // whose index is looked up from images at creation.
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PhoneUtil.dip2px(64),
                PhoneUtil.dip2px(64)
        );
        params.setMargins(0, 0, PhoneUtil.dip2px(10), 0); // 设置右边距10dp
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(imageUrl).into(imageView);

        // 添加点击事件，支持替换图片
        final int imageIndex = getImageIndex(imageUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置要替换的图片索引并打开图片选择器
                currentImageIndex = imageIndex;
                selectPic();
            }
        });

        // 将ImageView添加到最前面（索引0位置）
        addImageBox.addView(imageView, 0);
    }

    // 存入保证金相关变量
    private int selectedDepositIndex = 0; // 默认选择第一项

    /**
     * 初始化存入保证金金额选项
     */
    private void initDepositAmountOptions() {
        // 获取预算金额
        double budget = 0;
        // Runs during initViews, when the budget field is still empty, so the first build shows
        // only the "1000元" chip.
        try {
            String budgetStr = budgetEdit.getText().toString();
            if (!budgetStr.isEmpty()) {
                budget = Double.parseDouble(budgetStr);
            }
        } catch (NumberFormatException e) {
            budget = 0;
        }

        // 根据预算生成对应的选项
        generateDepositOptions(budget);
    }

    /**
     * 根据预算生成保证金选项
     */
    private void generateDepositOptions(double budget) {
        // Chooses the chips by budget tier: 800 gives 1000元 alone, 1500 gives 80%, 100% and 1000元,
        // and 10000 or more gives six chips. A value between tiers, such as 1249.5, falls through
        // to the last branch with five percentages and no fixed amount. getCurrentDepositOptions
        // repeats these tiers, and the two must stay identical because the chip index is looked up
        // in that list.
        depositAmountFlow.removeAllViews();

        List<String> depositOptions = new ArrayList<>();

        if (budget < 1000) {
            // 预算＜1000
            depositOptions.add("1000元");
        } else if (budget >= 1000 && budget <= 1249) {
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 1250 && budget <= 1999) {
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 2000 && budget <= 4999) {
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 5000 && budget <= 9999) {
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 10000) {
            depositOptions.add("10%");
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else {
            // 默认情况
            depositOptions.add("10%");
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
        }

        // 添加选项到流布局
        for (int i = 0; i < depositOptions.size(); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.flow_deposit_item, depositAmountFlow, false);
            TextView textView = itemView.findViewById(R.id.deposit_amount_text);
            textView.setText(depositOptions.get(i));

            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDepositIndex = index;
                    updateDepositSelection();
                }
            });

            depositAmountFlow.addView(itemView);
        }

        // 默认选择第一项
        selectedDepositIndex = 0;
        // Every rebuild resets the selection to the first chip and repaints, so a budget change
        // discards any earlier chip choice.
        updateDepositSelection();
    }

    /**
     * 计算保证金金额
     */
    private double calculateDepositAmount(double budget, int selectedIndex) {
        // Rebuilds the option list for the budget and reads the chosen entry. "1000元" gives 1000
        // whatever the budget, and a percentage is applied to the budget, so 20% of 5000 gives
        // 1000.0. An out-of-range index or an unparsable entry gives 0.
        List<String> depositOptions = getCurrentDepositOptions(budget);
        if (selectedIndex >= 0 && selectedIndex < depositOptions.size()) {
            String selectedOption = depositOptions.get(selectedIndex);

            // 如果是固定金额（如1000元）
            if (selectedOption.endsWith("元")) {
                String amountStr = selectedOption.replace("元", "");
                try {
                    return Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            // 如果是百分比
            if (selectedOption.endsWith("%")) {
                String percentStr = selectedOption.replace("%", "");
                try {
                    double percent = Double.parseDouble(percentStr);
                    return budget * (percent / 100);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 获取当前预算对应的保证金选项
     */
    private List<String> getCurrentDepositOptions(double budget) {
        // Returns the same tiers and order that generateDepositOptions shows as chips, so an index
        // picked on screen maps to the same text here.
        List<String> depositOptions = new ArrayList<>();

        if (budget < 1000) {
            depositOptions.add("1000元");
        } else if (budget >= 1000 && budget <= 1249) {
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 1250 && budget <= 1999) {
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 2000 && budget <= 4999) {
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 5000 && budget <= 9999) {
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else if (budget >= 10000) {
            depositOptions.add("10%");
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
            depositOptions.add("1000元");
        } else {
            depositOptions.add("10%");
            depositOptions.add("20%");
            depositOptions.add("50%");
            depositOptions.add("80%");
            depositOptions.add("100%");
        }

        return depositOptions;
    }

    /**
     * 更新存入保证金选择状态
     */
    private void updateDepositSelection() {
        // 更新所有选项的选中状态
        for (int i = 0; i < depositAmountFlow.getChildCount(); i++) {
            // Repaints every chip so that only the one at selectedDepositIndex looks selected,
            // which keeps the look in step after a tap or a rebuild.
            View childView = depositAmountFlow.getChildAt(i);
            TextView textView = childView.findViewById(R.id.deposit_amount_text);

            if (i == selectedDepositIndex) {
                // 选中状态
                childView.setBackgroundResource(R.drawable.btn_blue);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                // 未选中状态
                childView.setBackgroundResource(R.drawable.item_home);
                textView.setTextColor(getResources().getColor(R.color.text_black));
            }
        }
    }

    /**
     * Builds multi-select tag chips that toggle their name in selectTags. A size above 4 means 5
     * tags are already chosen, so a sixth tap only shows a toast, while tapping a chosen tag
     * always removes it. Matching is by name, so two tags with the same name share one state.
     */
    private void initTagFlow(List<InfoModel> tags, FlowLayout flow) {
        for (int i = 0; i < tags.size(); i++) {
            final TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).
                    inflate(R.layout.flow_label_tv, flow, false);
            textView.setText(tags.get(i).name);
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectTags.contains(tags.get(finalI).name)) {
                        selectTags.remove(tags.get(finalI).name);
                        textView.setBackgroundResource(R.drawable.bg_gray);
                        textView.setTextColor(getResources().getColor(R.color.text_black));
                    } else if (selectTags.size() > 4) {
                        Toast.makeText(getApplicationContext(), "派对标签最多可选5个", Toast.LENGTH_SHORT).show();
                    } else {
                        selectTags.add(tags.get(finalI).name);
                        textView.setBackgroundResource(R.drawable.btn_blue);
                        textView.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });

            flow.addView(textView);
        }
    }

    /**
     * 校验第一页输入
     * @return true 如果所有必填项都已填写，false 否则
     */
    private boolean validateFirstPageInputs() {
        // 校验聚会名称
        if (nameEdit.getText().toString().trim().isEmpty()) {
            // Checks run in display order, and the first failure shows its toast and stops. The
            // budget must parse to a value above 0, so "0", "-5" and "abc" all fail. The date
            // fields are only checked for text, not for order, and at least one image and one tag
            // are required.
            Toast.makeText(this, "请输入派对名称", Toast.LENGTH_SHORT).show();
            nameEdit.requestFocus();
            return false;
        }

        // 校验聚会描述
        if (descEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入派对描述", Toast.LENGTH_SHORT).show();
            descEdit.requestFocus();
            return false;
        }

        // 校验预算
        if (budgetEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入派对预算", Toast.LENGTH_SHORT).show();
            budgetEdit.requestFocus();
            return false;
        }

        // 校验预算数值
        try {
            double budget = Double.parseDouble(budgetEdit.getText().toString().trim());
            if (budget <= 0) {
                Toast.makeText(this, "请输入有效的预算金额", Toast.LENGTH_SHORT).show();
                budgetEdit.requestFocus();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的预算金额", Toast.LENGTH_SHORT).show();
            budgetEdit.requestFocus();
            return false;
        }

        // 校验赴约地点
        if (addressEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入赴约地点", Toast.LENGTH_SHORT).show();
            addressEdit.requestFocus();
            return false;
        }

        // 校验报名截止时间
        if (cutOffTimeEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请选择派对报名截止时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验开始时间
        if (beginDateEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请选择派对开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验结束时间
        if (endDateEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请选择派对结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验聚会图片
        if (images == null || images.trim().isEmpty()) {
            Toast.makeText(this, "请上传派对图片", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验聚会标签
        if (selectTags == null || selectTags.isEmpty()) {
            Toast.makeText(this, "请选择派对标签", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 校验第二页人数要求页面输入（从第一页跳入的页面）
     * @return true 如果所有必填项都已填写，false 否则
     */
    private boolean validateSecondPageInputs() {
        // 校验性别要求
        if (TextUtils.isEmpty(gender_limit) || "不限".equals(gender_limit)) {
            // "不限" is rejected for gender, education, industry and income, but car accepts any
            // non-empty value, "不限" included. The people count must parse as an int above 0, so
            // "2.5" fails.
            Toast.makeText(this, "请选择性别要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验年龄要求
        if (age_min == 0 && age_max == 0) {
            Toast.makeText(this, "请选择年龄要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验赴约人数
        String personCount = peopleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(personCount)) {
            Toast.makeText(this, "请输入赴约人数", Toast.LENGTH_SHORT).show();
            peopleEdit.requestFocus();
            return false;
        } else {
            try {
                int count = Integer.parseInt(personCount);
                if (count <= 0) {
                    Toast.makeText(this, "赴约人数必须大于0", Toast.LENGTH_SHORT).show();
                    peopleEdit.requestFocus();
                    return false;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入有效的人数", Toast.LENGTH_SHORT).show();
                peopleEdit.requestFocus();
                return false;
            }
        }

        // 校验学历要求
        if (TextUtils.isEmpty(education_limit) || "不限".equals(education_limit)) {
            Toast.makeText(this, "请选择学历要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验行业要求
        if (TextUtils.isEmpty(industry_limit) || "不限".equals(industry_limit)) {
            Toast.makeText(this, "请选择行业要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验收入要求
        if (TextUtils.isEmpty(income_limit) || "不限".equals(income_limit)) {
            Toast.makeText(this, "请选择年收入要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验座驾要求
        if (TextUtils.isEmpty(car_limit)) {
            Toast.makeText(this, "请选择座驾要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 校验第三页输入（发起人联系方式页面）
     * @return true 如果所有必填项都已填写，false 否则
     */
    private boolean validateThirdPageInputs() {
        // 获取发起人联系方式
        String hostPhone = hostPhoneEdit.getText().toString().trim();
        String hostWechat = hostWechatEdit.getText().toString().trim();
        String hostQQ = hostQQEdit.getText().toString().trim();

        // 校验公开联系方式选项（必选）
        if (!participantContactYes.isChecked() && !participantContactNo.isChecked()) {
            Toast.makeText(this, "请选择是否公开联系方式", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验发起人联系方式：选择公开时必须填写任意一种联系方式
        if (participantContactYes.isChecked()) {
            // 选择公开联系方式时，至少填写一种联系方式
            if (hostPhone.isEmpty() && hostWechat.isEmpty() && hostQQ.isEmpty()) {
                Toast.makeText(this, "选择公开联系方式时，请至少填写一种发起人联系方式", Toast.LENGTH_SHORT).show();
                hostPhoneEdit.requestFocus();
                return false;
            }
            
            // 校验手机号码格式（如果填写了）
            if (!hostPhone.isEmpty() && !hostPhone.matches("^1[3-9]\\d{9}$")) {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                hostPhoneEdit.requestFocus();
                return false;
            }
        }

        // 校验派对发起人保证金（必选）
        if (!faqiparticipantDepositYes.isChecked() && !faqiparticipantDepositNo.isChecked()) {
            Toast.makeText(this, "请选择发起人是否缴纳保证金", Toast.LENGTH_SHORT).show();
            return false;
        }

        faqiparticipantDepositYes.isChecked();
        // 校验参与人电话要求（必选）
        if (!participantPhoneYes.isChecked() && !participantPhoneNo.isChecked()) {
            Toast.makeText(this, "请选择参与人电话要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验参与人微信要求（必选）
        if (!participantWechatYes.isChecked() && !participantWechatNo.isChecked()) {
            Toast.makeText(this, "请选择参与人微信要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验参与人QQ要求（必选）
        if (!participantQQYes.isChecked() && !participantQQNo.isChecked()) {
            Toast.makeText(this, "请选择参与人QQ要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验参与人保证金要求（必选）
        if (!participantDepositYes.isChecked() && !participantDepositNo.isChecked()) {
            Toast.makeText(this, "请选择参与人保证金要求", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 校验第四页输入（礼物页面）
     * @return true 如果所有必填项都已填写，false 否则
     */
    private boolean validateFourthPageInputs() {
        // 校验礼物选择（必选）
        if (giftModel == null) {
            // The gift and its count are this page's requirements. The gift's coin_price drives
            // the balance check.
            Toast.makeText(this, "请至少选择一样礼物", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 校验礼物数量（邀请模式下由发起人填写）
        if (giftCountEdit.getText().toString().trim().isEmpty()) {
            // Only emptiness is checked. create() parses this text with Double.parseDouble, and
            // the field takes digits only.
            Toast.makeText(this, "请输入礼物数量", Toast.LENGTH_SHORT).show();
            giftCountEdit.requestFocus();
            return false;
        }

        return true;
    }
    /**
     * GETs api/user/info for the stored user id. Until the first success, money stays 0, so any
     * positive gift cost in create() leads to RechargeActivity.
     */
    private void getUserInfo() {
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("user_id", SharedPreferencesDB.getInstance(getApplicationContext()).getUserId());
        new HttpUtil().reqGet("api/user/info").resGet(map1, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String resultJson) {
                JSONObject jsonObject = JSONUtil.parseObj(resultJson);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    Gson gson = new Gson();
                    // The "result" object is mapped onto UserModel with Gson, and only money and
                    // recharge_ratio are kept. The balance label is updated at the same time.
                    UserModel userModel = gson.fromJson(JSONUtil.parseObj(resultJson).getStr("result"), UserModel.class);
                    money = userModel.money;
                    recharge_ratio = userModel.recharge_ratio;
                    moneyText.setText("神币余额：" + money);
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(resultJson).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorJson) {
                super.onError(errorJson);
            }
        });
    }



}
