/*
 * Shows a user's profile page, either the viewer's own or another user's, chosen by the "userId"
 * intent extra compared with the stored id of the signed-in user. On each resume it fetches the
 * viewer's own info, which records the coin balance in money and draws the page only for the
 * viewer's own profile, and for another user also that user's info; every successful load goes
 * through updateView. updateView keeps the loaded model, fills the labels, tag flows, badges and
 * photo album, and wires the count and edit buttons. Four tab labels switch between the
 * information, photo, gift and medal sections, and a permission flag of 1 swaps a section for a
 * placeholder image. Sending a gift checks its price against money before posting and reloads the
 * balance afterwards, and the voice signature plays through one MediaPlayer held in a field.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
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
import com.drarilia.shendai.adapter.GiftAdapter;
import com.drarilia.shendai.dialog.GiftDialog;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherPersonalActivity extends BaseSelectPicActivity {

    ImageView headImg;
    ImageView backImg;
    ImageView editImg;
    TextView informationText;
    TextView photoText;
    TextView giftText;
    TextView nameText;
    TextView ageText;
    ImageView shenfengImg;
    ImageView shimingImg;
    TextView friendCountText;
    TextView fensiCountText;
    TextView qingganzhuangtaiText;
    TextView guanzhuCountText;
    LinearLayout informationBox;
    FlowLayout flowLayout;
    LinearLayout photoBox;
    LinearLayout sexBox;
    ImageView sexImg;
    TextView medalText;
    GridView giftGridView;
    GridView medalGridView;
    /**
     * Created in initData and attached to both the gift grid and the medal grid, so both grids
     * show the same list, the gift_info of the last loaded profile.
     */
    private GiftAdapter adapter;
    RelativeLayout uploadBox;
    RelativeLayout emptyBox;
    ImageView emptyImg;
    /**
     * Starts as the "userId" intent extra and is replaced by the loaded profile's id in
     * updateView. Click listeners read the field when they run, so they use the latest value.
     */
    private String userId;
    /**
     * Null until the first successful load reaches updateView. Every tab handler returns early
     * while it is null.
     */
    private UserModel userModel;
    FlowLayout interest_flow;
    FlowLayout speciality_flow;
    FlowLayout dressing_style_flow;
    FlowLayout music_flow;
    FlowLayout movie_flow;
    RelativeLayout otherBottomBox;
    RelativeLayout inviteBox;
    RelativeLayout giftBox;
    private TextView numText;
    private TextView birText;
    private TextView sexText;
    private TextView nianlingText;
    private TextView heightText;
    private TextView educationText;
    private TextView locationText;
    private TextView homeTownText;
    private TextView incomeText;
    private TextView houseText;
    private TextView carText;
    private TextView industryText;
    private TextView signText;
    private TextView videoText;  // 语音签名视图
    /**
     * Holds at most one player at a time. It is set back to null whenever the player is released,
     * so a non-null value means a player that has not been released yet.
     */
    private MediaPlayer mediaPlayer;

    ImageView zanImg;
    LinearLayout voiceLikeBox;
    TextView voiceLikeText;

    /**
     * Starts empty and is replaced as a whole when getGiftList succeeds. GiftDialog gets the list
     * that is current at the moment the gift button is tapped.
     */
    private List<BaseInfoModel.InfoModel> giftList = new ArrayList<>();

    // 权限请求码
    private static final int REQUEST_AUDIO_PERMISSION = 100;
    // 待播放的语音URL（用于权限授予后播放）
    private String pendingVoiceUrl;

    @Override
    protected void initData() {
        super.initData();
        // May be null if the extra is missing. The later equals checks are called on the stored
        // user id, so a null here makes them false rather than throwing.
        userId = getIntent().getStringExtra("userId");
        adapter = new GiftAdapter(getApplicationContext());
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call below, otherwise every lookup finds
        // nothing.
        setContentView(R.layout.activity_other_personal);

        headImg = findViewById(R.id.head_img);
        backImg = findViewById(R.id.back_img);
        editImg = findViewById(R.id.edit_img);
        zanImg = findViewById(R.id.zan_img);
        voiceLikeText = findViewById(R.id.voice_count_text);
        medalText = findViewById(R.id.medal_text);
        giftText = findViewById(R.id.gift_text);
        photoText = findViewById(R.id.photo_text);
        informationText = findViewById(R.id.information_text);
        medalGridView = findViewById(R.id.medal_gridview);
        photoBox = findViewById(R.id.photo_box);
        giftGridView = findViewById(R.id.gift_gridview);
        informationBox = findViewById(R.id.information_box);
        flowLayout = findViewById(R.id.flow);
        nameText = findViewById(R.id.name_text);
        sexBox = findViewById(R.id.sex_box);
        sexImg = findViewById(R.id.sex_img);
        ageText = findViewById(R.id.age_text);
        shenfengImg = findViewById(R.id.shenfen_img);
        shimingImg = findViewById(R.id.shiming_img);
        friendCountText = findViewById(R.id.friend_count_text);
        fensiCountText = findViewById(R.id.fensi_count_text);
        guanzhuCountText = findViewById(R.id.guanzhu_count_text);
        // Relies on adapter having already been created in initData. The medal grid shares the
        // same adapter instance.
        giftGridView.setAdapter(adapter);
        medalGridView.setAdapter(adapter);

        numText = findViewById(R.id.num_text);
        birText = findViewById(R.id.bir_text);
        sexText = findViewById(R.id.sex_text);
        nianlingText = findViewById(R.id.fuyue_age);
        heightText = findViewById(R.id.height_text);
        educationText = findViewById(R.id.education_text);
        locationText = findViewById(R.id.location_text);
        homeTownText = findViewById(R.id.hometown_text);
        incomeText = findViewById(R.id.income_text);
        houseText = findViewById(R.id.house_text);
        carText = findViewById(R.id.car_text);
        industryText = findViewById(R.id.hangye_text);
        signText = findViewById(R.id.sign_text);

        uploadBox = findViewById(R.id.upload_photo_box);

        emptyBox = findViewById(R.id.empty_box);
        emptyImg = findViewById(R.id.empty_img);
        voiceLikeBox = findViewById(R.id.voice_like_box);
        activeBox = findViewById(R.id.active_box);

        otherBottomBox = findViewById(R.id.other_bottom_box);
        inviteBox = findViewById(R.id.invite_box);
        giftBox = findViewById(R.id.gift_box);
        interest_flow = findViewById(R.id.interest_flow);
        speciality_flow = findViewById(R.id.speciality_flow);
        dressing_style_flow = findViewById(R.id.dressing_style_flow);
        music_flow = findViewById(R.id.music_flow);
        movie_flow = findViewById(R.id.movie_flow);
        qingganzhuangtaiText = findViewById(R.id.qingganzhuangtai_text);

        // 初始化语音签名文本
        videoText = findViewById(R.id.video_text);
    }

    @Override
    protected void initActions() {
        super.initActions();

        // Starts the one-time gift catalogue fetch. The gift dialog depends on its result.
        getGiftList();

        zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoiceLikeRequest();
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        informationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userModel == null) return; // the profile has not loaded yet
                selectTab(informationText);
                // A data_permission of 1 hides the information section for every viewer, the
                // profile owner included, unlike the photo and gift tabs.
                if (userModel.data_permission == 1) {
                    informationBox.setVisibility(View.GONE);
                    emptyBox.setVisibility(View.VISIBLE);
                    emptyImg.setBackgroundResource(R.mipmap.personal_info);
                } else {
                    informationBox.setVisibility(View.VISIBLE);
                }

            }
        });
        photoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userModel == null) return;
                selectTab(photoText);
                // The album is hidden only when album_permission is 1 and the viewer is not the
                // owner. In every other case the album shows together with the upload box.
                if (userModel.album_permission == 1 && !sharedPreferencesDB.getUserId().equals(userId)) {
                    photoBox.setVisibility(View.GONE);
                    emptyBox.setVisibility(View.VISIBLE);
                    emptyImg.setBackgroundResource(R.mipmap.empty_photo);
                } else {
                    photoBox.setVisibility(View.VISIBLE);
                    uploadBox.setVisibility(View.VISIBLE);
                }
            }
        });
        giftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userModel == null) return;
                selectTab(giftText);
                // Same owner exception as the photo tab. A gift_permission of 1 hides the gifts
                // only from other viewers.
                if (userModel.gift_permission == 1 && !sharedPreferencesDB.getUserId().equals(userId)) {
                    giftGridView.setVisibility(View.GONE);
                    emptyBox.setVisibility(View.VISIBLE);
                    emptyImg.setBackgroundResource(R.mipmap.empty_gift);
                } else {
                    giftGridView.setVisibility(View.VISIBLE);
                }
            }
        });
        medalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userModel == null) return;
                selectTab(medalText);
                // No owner exception here. A medal_permission of 1 shows the placeholder even to
                // the profile owner.
                if (userModel.medal_permission == 1) {
                    medalGridView.setVisibility(View.GONE);
                    emptyBox.setVisibility(View.VISIBLE);
                    emptyImg.setBackgroundResource(R.mipmap.empty_medel);
                } else {
                    medalGridView.setVisibility(View.VISIBLE);
                }
            }
        });
        // selectPic comes from the base activity. The chosen images come back through imageResult,
        // which uploads them.
        uploadBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });
        voiceLikeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current userId, which is already the server id once a profile has
                // loaded.
                Intent intent = new Intent(getApplicationContext(), VoiceLikeActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        giftBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets giftList and money as they are at tap time. If either the
                // catalogue or the balance has not arrived, it gets the empty list or a balance of
                // 0.
                GiftDialog dialog = new GiftDialog(OtherPersonalActivity.this, R.style.dialog, giftList, money);
                dialog.getWindow().setGravity(Gravity.BOTTOM);

                getWindow()
                        .getDecorView()
                        .setPadding(0,0,0,0);

                getWindow()
                        .getAttributes()
                        .width = WindowManager.LayoutParams.MATCH_PARENT;

                // 设置礼物赠送回调
                dialog.setOnGiftSendListener(new GiftDialog.OnGiftSendListener() {
                    // giftId is used as a position in giftList, not as the server gift id. The
                    // server id model.id is what gets sent. Any position outside the list shows
                    // the failure toast.
                    @Override
                    public void onGiftSend(int giftId, int addNum) {
                        // 处理赠送礼物逻辑
                        if (giftId >=0 && giftId < giftList.size()) {
                            BaseInfoModel.InfoModel model = giftList.get(giftId);
                            // Total cost is coin_price times addNum. For example, a price of 20
                            // with 3 gifts costs 60: with money at 50 the recharge screen opens,
                            // and with money at 60 the gift is sent, because only a strictly
                            // greater cost redirects.
                            if ((model.coin_price * addNum) > money) {
                                startActivity(new Intent(getApplicationContext(), RechargeActivity.class));
                            } else {
                                giveLift(model.id, addNum);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "发送礼物失败，请重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // 显示对话框
                dialog.show();
            }
        });
        inviteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CreatePartyActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the gift to userId. On status 1 it calls getUserInfo, which refreshes money after the
     * spend. Any other status shows the server's message.
     */
    private void giveLift(int giftId,int giftNum){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("to_user_id", userId);
        hashMap.put("gift_id", giftId);
        hashMap.put("gift_num", giftNum);
        new HttpUtil().req("api/user/giveGift").res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if(status == 1) {
                    Toast.makeText(getApplicationContext(), "赠送成功", Toast.LENGTH_SHORT).show();
                    // Refreshes the viewer's balance. The page is redrawn only if this is the
                    // viewer's own profile.
                    getUserInfo();
                }else{
                    String message = jsonObject.getStr("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void imageResult(String images) {
        super.imageResult(images);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("images", images);

        // Uploads the chosen images string unchanged under "images". After a success it reloads
        // whichever profile the page is showing, so the new photos appear.
        new HttpUtil().req("api/user/updatePhoto").res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // The owner check decides the reload: the viewer's own info for their own
                    // profile, otherwise the other user's info.
                    if(sharedPreferencesDB.getUserId().equals(userId)){
                        getUserInfo();
                    }else{
                        getOtherUserInfo();
                    }
                } else {
                    String message = jsonObject.getStr("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, so edits made in PersonalInfoActivity or other screens
        // show up. For another user's profile both requests go out: the first only updates money
        // and the second draws the page.
        if(sharedPreferencesDB.getUserId().equals(userId)){
            getUserInfo();
        }else{
            getUserInfo();
            getOtherUserInfo();
        }
    }

    /**
     * GET with no parameters. On status 1 the "result" JSON array is parsed with Gson into a new
     * list that replaces giftList. Otherwise the server message is shown.
     */
    private void getGiftList() {
        HashMap<String, Object> hashMap = new HashMap<>();
        new HttpUtil().reqGet("api/info/getGiftList").resGet(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // The TypeToken keeps the generic element type, so Gson builds InfoModel
                    // objects rather than untyped maps.
                    giftList = new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), new TypeToken<List<BaseInfoModel.InfoModel>>() {
                    }.getType());
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Fetches the profile for userId and sends it to updateView. The model is a local variable
     * that shadows the field until updateView stores it.
     */
    private void getOtherUserInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);
        new HttpUtil().reqGet("api/user/otherInfo").resGet(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    UserModel userModel = new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), UserModel.class);
                    updateView(userModel);
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * The viewer's coin balance. It is 0 until getUserInfo succeeds and is written only there.
     */
    private int money = 0;

    /**
     * Loads api/user/info for the viewer. It stores the viewer's balance and draws the page only
     * when userId is the viewer's own.
     */
    private void getUserInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_id", sharedPreferencesDB.getUserId());
        new HttpUtil().reqGet("api/user/info").resGet(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    UserModel userModel = new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), UserModel.class);
                    // The balance is recorded even when the page shows another user, because the
                    // gift price check needs the viewer's own money.
                    money = userModel.money;
                    if(sharedPreferencesDB.getUserId().equals(userId)){
                        updateView(userModel);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Replaces the chips in flow with one label per comma-separated tag. For example, "music,film"
     * gives two chips. String.split drops trailing empty pieces but keeps inner ones, so "a,,b"
     * gives three chips, one of them blank.
     */
    private void updateFlow(FlowLayout flow, String tags) {
        // An empty string returns before removeAllViews, so chips drawn by an earlier call stay in
        // place.
        if (tags.isEmpty()) {
            return;
        }
        String [] tag_list = tags.split(",");
        flow.removeAllViews();
        for(String s : tag_list) {
            TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_label_tv, flow, false);
            textView.setText(s);
            flow.addView(textView);
        }
    }

    /**
     * Draws a loaded profile. It is called from both loaders, so everything here must tolerate
     * being run again on every resume.
     */
    private void updateView(UserModel userModel) {

        this.userModel = userModel;
        // Overwrites the intent id with the server's id as a string. Later owner checks and the
        // buttons compare against and send this value.
        userId = userModel.id + "";
        if(userModel.data_permission == 1){
            informationBox.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);
        }
        // Assumes avatar is non-null. An empty string skips Picasso, so the previous image stays.
        if (!userModel.avatar.isEmpty()){
            Picasso.get().load(userModel.avatar).into(headImg);
        }
        nameText.setText(userModel.nickname);
        expandViewTouchDelegate(backImg, 10,10,10,10);
        // Each flow gets the matching comma-separated field of the model.
        updateFlow(flowLayout, userModel.personality_tags);
        updateFlow(interest_flow, userModel.hobbies);
        updateFlow(speciality_flow, userModel.special_skills);
        updateFlow(dressing_style_flow, userModel.clothing_style);
        updateFlow(music_flow, userModel.music_taste);
        updateFlow(movie_flow, userModel.movie_taste);

        TextView inviteText = findViewById(R.id.invite_text);
        ImageView inviteImg = findViewById(R.id.invite_img);



        // A null gift_info leaves the adapter's current list as it is. Otherwise the shared gift
        // and medal adapter gets the new list and redraws.
        if(userModel.gift_info != null){
            adapter.setList(userModel.gift_info);
            adapter.notifyDataSetChanged();
        }
        // A sex of 1 gets the male badge and blue styling. Any other value, 0 included, gets the
        // female badge with pink and orange styling.
        if (userModel.sex == 1){
            sexBox.setBackgroundResource(R.drawable.bg_29);
            sexImg.setBackgroundResource(R.mipmap.male_img);
            inviteText.setTextColor(getResources().getColor(R.color.blue));
            inviteImg.setBackgroundResource(R.mipmap.invite_nan);
            giftBox.setBackgroundResource(R.drawable.btn_gradient);
            inviteBox.setBackgroundResource(R.drawable.bg_blue);
        }else{
            sexBox.setBackgroundResource(R.drawable.btn_pink);
            sexImg.setBackgroundResource(R.mipmap.female_img);
            inviteText.setTextColor(getResources().getColor(R.color.pink));
            inviteImg.setBackgroundResource(R.mipmap.invite_nv);
            inviteBox.setBackgroundResource(R.drawable.btn_orange);
            giftBox.setBackgroundResource(R.drawable.bg_gradient_orange);
        }
        // age is an object type here. A null age becomes an empty string instead of the text
        // "null".
        ageText.setText(userModel.age != null ? userModel.age + "" : "");
        // The verification badge shows only when id_card is non-null and non-empty.
        shimingImg.setVisibility(userModel.id_card == null || userModel.id_card.isEmpty() ? View.GONE : View.VISIBLE);
        // Level 1 hides the badge. Levels 2, 3, 4 and 5 pick qishi_img, nanjue, zijue and bojue,
        // and any other level, such as 0 or 6, falls through to gongjue.
        shenfengImg.setVisibility(userModel.level == 1 ? View.GONE : View.VISIBLE);
        shenfengImg.setBackgroundResource(userModel.level == 2 ? R.mipmap.qishi_img: (
                userModel.level == 3 ? R.mipmap.nanjue: (
                        userModel.level == 4 ? R.mipmap.zijue: (
                                userModel.level == 5 ? R.mipmap.bojue: R.mipmap.gongjue)
                )
        ));
        friendCountText.setText(userModel.friend_count + "");
        voiceLikeText.setText(userModel.voice_like + "");
        qingganzhuangtaiText.setText(userModel.relationship_status);
        // The three count boxes open FriendListActivity with type 1 for haoyou_box, 2 for
        // guanzhu_box and 3 for fensi_box, each with the current userId.
        findViewById(R.id.haoyou_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FriendListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        fensiCountText.setText(userModel.follower_count + "");
        findViewById(R.id.guanzhu_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FriendListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
        guanzhuCountText.setText(userModel.following_count + "");
        findViewById(R.id.fensi_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FriendListActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });

        TextView tizhongText = findViewById(R.id.tizhong_text);
        tizhongText.setText(userModel.weight);
        numText.setText(userModel.number);
        birText.setText(userModel.birthday);
        sexText.setText(userModel.sex == 1 ? "男" : "女");
        nianlingText.setText(userModel.age);
        heightText.setText(userModel.height);
        educationText.setText(userModel.education);
        locationText.setText(userModel.location);
        homeTownText.setText(userModel.hometown);
        incomeText.setText(userModel.annual_income.isEmpty() ? "" : userModel.annual_income);
        houseText.setText(userModel.house_status);
        carText.setText(userModel.car_brand);
        industryText.setText(userModel.industry);
        signText.setText(userModel.signature);

        // 处理语音签名显示和点击事件
        if (userModel.voice_sign.isEmpty()) {
            videoText.setVisibility(View.GONE);
        } else {
            // The listener captures the model passed to this call, so a later reload installs a
            // new listener with the newer voice_sign.
            videoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoiceSignature(userModel.voice_sign);
                }
            });
        }

        TextView shengxiao_text = findViewById(R.id.shengxiao_text);
        TextView xingzuo_age = findViewById(R.id.xingzuo_age);
        TextView xuexing_text = findViewById(R.id.xuexing_text);
        TextView minzu_age = findViewById(R.id.minzu_age);
        TextView tixing_text = findViewById(R.id.tixing_text);
        TextView stzk_text = findViewById(R.id.stzk_text);
        TextView zhiye_text = findViewById(R.id.zhiye_text);

        shengxiao_text.setText(userModel.birth_zodiac);
        xingzuo_age.setText(userModel.star_sign);
        xuexing_text.setText(userModel.blood_type);
        minzu_age.setText(userModel.ethnicity);
        tixing_text.setText(userModel.body_type);
        stzk_text.setText(userModel.body_status);
        zhiye_text.setText(userModel.job_title);


        // Own profile: hide the bottom bar with the invite and gift buttons and show the edit
        // button. Another user: show both buttons, and show the like button only when there is a
        // voice signature.
        if(sharedPreferencesDB.getUserId().equals(userId)){
            otherBottomBox.setVisibility(View.GONE);
            editImg.setVisibility(View.VISIBLE);
            editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), PersonalInfoActivity.class));
                }
            });
        }else{
            inviteBox.setVisibility(View.VISIBLE);
            otherBottomBox.setVisibility(View.VISIBLE);
            giftBox.setVisibility(View.VISIBLE);
            if(!userModel.voice_sign.isEmpty()){
                zanImg.setVisibility(View.VISIBLE);
                // A voice_like of 1 shows the highlighted thumb and any other value the plain one.
                // The same rule is applied again after a like request.
                zanImg.setBackgroundResource(userModel.voice_like == 1? R.mipmap.zan_h_img : R.mipmap.zan_n_img);
                zanImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendVoiceLikeRequest();
                    }
                });
            }
        }

        // With no photos the method stops here, so any album drawn by an earlier call is left on
        // screen.
        if (userModel.photo == null || userModel.photo.isEmpty() ) {
            return;
        }

        // Clears the old album before rebuilding, so reloading on each resume does not duplicate
        // the groups.
        photoBox.removeAllViews();
        for (int i = 0; i < userModel.photo.size(); i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_user_photo, null);
            TextView dateText = view.findViewById(R.id.date_text);
            FlowLayout photoFlow = view.findViewById(R.id.photo_flow);

            dateText.setText(userModel.photo.get(i).date);
            // Each photo group has one date and a comma-separated list of image URLs. Every URL
            // becomes its own tile loaded by Picasso.
            for (String s : userModel.photo.get(i).images.split(",")) {
                View imageView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_image_tv, photoFlow, false);
                ImageView bgImg = imageView.findViewById(R.id.image);
                Picasso.get()
                        .load(s)
                        .into(bgImg);
                photoFlow.addView(imageView);
            }
            photoBox.addView(view);
        }
    }

    /**
     * Resets all four tab labels to the normal hint style, then makes the tapped one bold and
     * black. It also hides all four sections and the upload box, so each tab handler only has to
     * show its own section.
     */
    private void selectTab(TextView textView) {
        uploadBox.setVisibility(View.GONE);
        informationText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        photoText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        giftText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        medalText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        informationText.setTypeface(null, Typeface.NORMAL);
        photoText.setTypeface(null, Typeface.NORMAL);
        giftText.setTypeface(null, Typeface.NORMAL);
        medalText.setTypeface(null, Typeface.NORMAL);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(getResources().getColorStateList(R.color.text_black));


        informationBox.setVisibility(View.GONE);
        giftGridView.setVisibility(View.GONE);
        medalGridView.setVisibility(View.GONE);
        photoBox.setVisibility(View.GONE);
    }

    RelativeLayout activeBox;

    /**
     * Posts a like for userId. On status 1 it flips the local voice_like and the thumb icon
     * without reloading, for example from 0 to 1 with the highlighted icon. Errors and other
     * statuses show a toast.
     */
    private void sendVoiceLikeRequest() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("user_id", userId);

        new HttpUtil().req("api/voiceLike/like").res(hashMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                    // 更新UI状态
                    if (userModel != null) {
                        // If no profile has loaded yet, userModel is null and only the toast
                        // appears.
                        userModel.voice_like = userModel.voice_like == 1 ? 0 : 1;
                        zanImg.setBackgroundResource(userModel.voice_like == 1 ? R.mipmap.zan_h_img : R.mipmap.zan_n_img);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            JSONUtil.parseObj(result).getStr("message"),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 播放语音签名
     * @param voiceUrl 语音签名的URL
     */
    private void playVoiceSignature(String voiceUrl) {
        try {
            // 如果已经在播放，停止播放
            if (mediaPlayer != null) {
                // Releases any previous player first, so tapping again restarts playback rather
                // than leaving two players holding resources.
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // 创建并初始化MediaPlayer
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voiceUrl);

            // 设置准备完成监听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync below returns at once, and playback starts here only after the
                    // stream is ready, so loading a remote URL does not block the UI thread.
                    mp.start();
                }
            });

            // 设置播放完成监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Release and null the field after natural completion, so the next tap and
                    // onDestroy do not touch a released player.
                    mp.release();
                    mediaPlayer = null;
                }
            });

            // 设置错误监听
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getApplicationContext(), "播放语音签名失败", Toast.LENGTH_SHORT).show();
                    mp.release();
                    mediaPlayer = null;
                    // Returning true marks the error as handled. Under MediaPlayer's contract a
                    // handled error does not also fire the completion listener, so the player is
                    // released once, here.
                    return true;
                }
            });

            // 开始异步准备
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "音频播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled. The first grant result decides the outcome, and an
        // empty result array counts as a denial.
        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限授予成功，播放待处理的语音
                if (pendingVoiceUrl != null && !pendingVoiceUrl.isEmpty()) {
                    playVoiceSignature(pendingVoiceUrl);
                    // Cleared after use, so a later grant does not replay the same voice.
                    pendingVoiceUrl = null;
                }
            } else {
                // 权限被拒绝
                Toast.makeText(this, "需要存储权限才能播放语音签名", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭时释放MediaPlayer资源
        if (mediaPlayer != null) {
            // Releases a player that is still preparing or playing when the activity is destroyed,
            // and clears the field.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
