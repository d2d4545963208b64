/*
 * Shows one circle's details from api/circle/detail and lets the user join, quit, dismiss, edit or
 * change its permission, depending on their role in it. initData reads the circle id from the "id"
 * intent extra. onResume refetches the details, so the screen is rebuilt every time it returns to
 * the front, including after the edit, audit or member screens. Each detail response with status 1
 * replaces the shared model field, which the click handlers and the join, quit, dismiss and update
 * requests read. Those requests then either refetch through circleDetail or close the screen.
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

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class CircleDetailActivity extends BaseActivity {

    RelativeLayout memberAuditBox;
    LinearLayout settingBox;
    TextView userCountText;
    TextView user_count_text1;
    ImageView backImg;
    HorizontalListView memberView;
    HorizontalListView partyView;

    TextView joinCircleText;
    ImageView shenfenImg;
    TextView titleText;
    TextView descText;
    TextView numberText;
    ImageView avatarImage;
    TextView memberCountText;
    TextView quitText;
    ImageView partyImg;
    ImageView editImg;
    TextView tag_text;
    RelativeLayout wxshBox;
    ImageView wxshImg;

    /**
     * Null until the first detail response with status 1 arrives; afterwards it holds the last
     * parsed result. The join, member-count and info-box handlers check it for null before using
     * it.
     */
    private CircleModel model;
    /**
     * Defaults to 0 when the intent has no "id" extra, and that 0 is then sent as circle_id.
     */
    private int circleId;

    @Override
    protected void initData() {
        super.initData();
        circleId = getIntent().getIntExtra("id", 0);

    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_circle_detail);

        userCountText = findViewById(R.id.user_count_text);
        user_count_text1 = findViewById(R.id.user_count_text1);
        partyImg = findViewById(R.id.party_img);
        editImg = findViewById(R.id.edit_img);
        avatarImage = findViewById(R.id.avatarImage);
        settingBox = findViewById(R.id.bottom_box);
        memberAuditBox = findViewById(R.id.member_audit_box);
        backImg = findViewById(R.id.back_img);
        memberView = findViewById(R.id.member_view);
        partyView = findViewById(R.id.party_view);
        joinCircleText = findViewById(R.id.join_circle_text);
        shenfenImg = findViewById(R.id.shenfen_img);
        titleText = findViewById(R.id.circle_title_text);
        descText = findViewById(R.id.signature_text);
        numberText = findViewById(R.id.circle_number_text);
        memberCountText = findViewById(R.id.user_count_text);
        quitText = findViewById(R.id.quit_text);
        tag_text = findViewById(R.id.tag_text);
        wxshBox = findViewById(R.id.wxsh_box);
        wxshImg = findViewById(R.id.wxsh_img);

        // The interstitial is requested only when the stored ad-power flag equals 1; any other
        // value skips it.
        if (sharedPreferencesDB.getAdPower() == 1) {
            loadInterstitialAd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initData means edits made in the screens opened from this
        // one show up when the user comes back.
        circleDetail();
    }

    @Override
    protected void initActions() {
        super.initActions();

        // Widens the tap area of the small back and party icons by 10 on each side, using the
        // BaseActivity helper, so they are easier to hit.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        expandViewTouchDelegate(partyImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Toggles the circle's permission through updateCircle; the box holding this icon is made
        // visible only in the owner branch of circleDetail.
        wxshImg.setOnClickListener(view -> {
            updateCircle();
        });

        editImg.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), CreateCircleActivity.class);
            // The whole loaded model is passed as the "model" extra, so the edit screen starts
            // from the values last fetched here.
            intent.putExtra("model", model);
            startActivity(intent);
        });

        partyImg.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), PartyActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });

        userCountText.setOnClickListener(view -> {
            // Nothing to list until a detail response with status 1 has arrived.
            if (model == null) return;
            Intent intent = new Intent(getApplicationContext(), CircleMemberActivity.class);
            intent.putExtra("model", model);
            startActivity(intent);
        });

        // user_role 0 means not joined, 1 means owner and 2 means member, matching the labels set
        // in circleDetail. Owner and member actions go through a HintDialog, and only its positive
        // button sends the request.
        // Before a detail response with status 1 has arrived there is no model, and a tap does
        // nothing.
        joinCircleText.setOnClickListener(view -> {
            if (model == null) return;
            //申请加入
            if (model.user_role == 0) {
                joinCircle();
            }
            //解散
            else if (model.user_role == 1) {
                joinCircleText.setText("解散圈子");
                HintDialog dialog = new HintDialog(CircleDetailActivity.this, R.style.dialog, "是否解散圈子", "请您确认是否解散圈子子，解散后将失去成员联系，且无法恢复！");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        dismissCircle();
                    }

                    @Override
                    public void negative() {
                    }
                });
                dialog.show();
            }
            //退出
            else if (model.user_role == 2) {
                HintDialog dialog = new HintDialog(CircleDetailActivity.this, R.style.dialog, "是否退出圈子", "请您确认是否退出圈子，退出后将失去成员联系，且无法恢复！");
                dialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void positive() {
                        quitCircle();
                    }

                    @Override
                    public void negative() {
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.circle_info_box).setOnClickListener(view -> {
            // The join list opens only for a user the model marks as joined; for others, or before
            // any model is loaded, a tap does nothing.
            if (model != null && model.isIs_joined()) {
                startActivity(new Intent(getApplicationContext(), CircleJoinListActivity.class).putExtra("id", circleId));
            }
        });

        memberAuditBox.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), MemberAuditActivity.class);
            intent.putExtra("model", model);
            startActivity(intent);
        });
    }

    /**
     * Posts circle_id and, on status 1, parses "result" into model and rebuilds every view from
     * it; any other status only toasts the server message and keeps the previous model and views.
     * The views switched to visible in the role branches are never hidden again here, so they stay
     * visible across refetches.
     */
    private void circleDetail() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("circle_id", circleId);
        new HttpUtil().req("api/circle/detail").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    model = new Gson().fromJson(JSONUtil.parseObj(json).getStr("result"), CircleModel.class);

                    if (model != null) {

                        if (model.user_role == 0) {
                            joinCircleText.setText("加入圈子");
                        }

                        //圈主
                        if (model.user_role == 1) {
                            joinCircleText.setText("解散圈子");
                            settingBox.setVisibility(View.VISIBLE);
                            quitText.setVisibility(View.VISIBLE);
                            editImg.setVisibility(View.VISIBLE);
                            wxshBox.setVisibility(View.VISIBLE);
                            // Permission 1 shows the select_off icon, and any other value shows
                            // select_on. For example, permission 0 shows select_on, and a tap then
                            // sends permission 1 through updateCircle.
                            wxshImg.setBackgroundResource(model.permission == 1 ? R.mipmap.select_off : R.mipmap.select_on);
                        }
                        //成员
                        else if (model.user_role == 2) {
                            joinCircleText.setText("退出圈子");

                            // A member the model marks as joined gets the quit text below;
                            // otherwise the join label is forced visible instead.
                            if (model.isIs_joined()) {
                                quitText.setVisibility(View.VISIBLE);
                                quitText.setText("退出圈子");
                            } else {
                                joinCircleText.setVisibility(View.VISIBLE);
                            }
                        }

                        titleText.setText(model.getName());
                        tag_text.setText(model.getTags());
                        descText.setText(model.getDescription());

                        // The badge is shown only when the type equals "official", and it is hidden
                        // for any other value, including null.
                        if ("official".equals(model.getType())) {
                            shenfenImg.setVisibility(View.VISIBLE);
                        } else {
                            shenfenImg.setVisibility(View.GONE);
                        }

                        // An empty avatar string keeps the layout's default image; the value must
                        // not be null, because isEmpty is called on it directly.
                        if (!model.getAvatar().isEmpty()) {
                            Picasso.get().load(model.getAvatar()).into(avatarImage);
                        }

                        // The count comes from the size of the member list, not from a separate
                        // total field. For example, three members give "3" followed by the member
                        // suffix.
                        userCountText.setText(model.getMembers().size() + "成员");

                        if (model.getMembers().isEmpty() || model.getMembers().size() == 0) {
                            // Hides the whole member section when the list has no entries.
                            findViewById(R.id.member_box).setVisibility(View.GONE);
                        }

                        if (model.recent_activities != null && model.recent_activities.size() > 0) {
                            // Each row is inflated fresh on every getView call and reads
                            // model.recent_activities at that moment, so a later refetch that
                            // replaces model changes what existing rows show.
                            partyView.setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return model.recent_activities.size();
                                }

                                @Override
                                public Object getItem(int i) {
                                    return model.recent_activities.get(i);
                                }

                                @Override
                                public long getItemId(int i) {
                                    return i;
                                }

                                @Override
                                public View getView(int i, View view, ViewGroup viewGroup) {
                                    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_circle_join_party, null);

                                    ImageView avatarImg = view.findViewById(R.id.avatarImage);

                                    TextView nameText = view.findViewById(R.id.name_text);
                                    nameText.setText(model.recent_activities.get(i).title);

                                    // Only the first image of an activity is loaded as its cover;
                                    // without images the layout's placeholder stays.
                                    if (model.recent_activities.get(i).images != null && !model.recent_activities.get(i).images.isEmpty()) {
                                        Picasso.get().load(model.recent_activities.get(i).images.get(0)).into(avatarImg);
                                    }

                                    return view;
                                }
                            });
                        } else {
                            findViewById(R.id.party_box).setVisibility(View.GONE);
                        }

                        // For an owner, position 0 is an invite tile and members are shifted by
                        // one. For example, an owner with 3 members gets a count of 4: position 0
                        // is the invite tile and position 2 shows member index 1. Non-owners get a
                        // plain one-to-one list.
                        memberView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return model.user_role == 1 ? model.getMembers().size() + 1 : model.getMembers().size();
                            }

                            @Override
                            public Object getItem(int i) {
                                if (model.user_role == 1) {
                                    if (i == 0) {
                                        // The invite tile has no backing member, so it reports
                                        // null as its item.
                                        return null;
                                    } else {
                                        i = i - 1;
                                    }
                                }


                                return model.getMembers().get(i);
                            }

                            @Override
                            public long getItemId(int i) {
                                return i;
                            }

                            @Override
                            public View getView(int i, View view, ViewGroup viewGroup) {

                                if (model.user_role == 1) {
                                    if (i == 0) {
                                        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_circle_invite_member, null);
                                        view.setOnClickListener(view1 -> {
                                            Intent intent = new Intent(getApplicationContext(), InviteMemberActivity.class);
                                            // The invite screen receives the circle id under
                                            // "circle_id", not under the "id" key this screen
                                            // reads.
                                            intent.putExtra("circle_id", model.getId());
                                            startActivity(intent);
                                        });

                                        return view;
                                    }
                                }

                                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_circle_join_user, null);

                                ImageView avatarImg = view.findViewById(R.id.avatarImage);

                                TextView nameText = view.findViewById(R.id.name_text);
                                TextView stateText = view.findViewById(R.id.state_text);

                                if (model.user_role == 1) {
                                    // Applies the same one-position shift as getItem, so owner
                                    // position 1 maps to member index 0.
                                    i = i - 1;
                                }

                                // As with the circle avatar, an empty member avatar keeps the
                                // default image, and a null one would throw.
                                if (!model.getMembers().get(i).getAvatar().isEmpty()) {
                                    Picasso.get().load(model.getMembers().get(i).getAvatar()).into(avatarImg);

                                }

                                nameText.setText(model.getMembers().get(i).getNickname());
                                // Only the role string "1" gets the owner label; every other value
                                // is labelled as a member. getRole must not return null here.
                                stateText.setText(model.getMembers().get(i).getRole().equals("1") ? "圈主" : "成员");

                                return view;
                            }
                        });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Relies on model being loaded, which the join handler ensures. On status 1 it refetches the
     * details so the labels switch to the member state. The server message is toasted for every
     * status.
     */
    private void joinCircle() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("circle_id", model.getId());
        new HttpUtil().req("api/circle/join").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    circleDetail();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                super.onError(error);

            }
        });
    }

    /**
     * On status 1 the screen is finished and a detail refetch is also started; the server message
     * is toasted whatever the status.
     */
    private void quitCircle() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("circle_id", model.getId());
        new HttpUtil().req("api/circle/quit").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    finish();
                    circleDetail();
                }

                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Reached only through the owner's confirmation dialog. On status 1 the screen closes, and the
     * server message is toasted in either case.
     */
    private void dismissCircle() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("circle_id", model.getId());
        new HttpUtil().req("api/circle/dismiss").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    finish();
                }

                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Resends all of the circle's editable fields, taken from the current model, with only the
     * permission flipped; tags go under the key "tag". On status 1 the details are refetched, so
     * the icon reflects the stored value. On failure only the message is toasted.
     */
    private void updateCircle() {

        HashMap<String, Object> map = new HashMap<>();

        map.put("id", model.getId());
        // 0 becomes 1, and any other value, including 1, becomes 0. For example, permission 1
        // sends 0, and the refetch then shows the select_on icon.
        map.put("permission", model.permission == 0 ? 1 : 0);
        map.put("name", model.getName());
        map.put("description", model.getDescription());
        map.put("avatar", model.getAvatar());
        map.put("longitude", model.longitude);
        map.put("latitude", model.latitude);
        map.put("tag", model.getTags());
        new HttpUtil().req("api/circle/updateCircle").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String json) {
                if (JSONUtil.parseObj(json).getInt("status") == 1) {
                    circleDetail();
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(json).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

}
