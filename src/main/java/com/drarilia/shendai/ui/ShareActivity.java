/*
 * Lets the user pick circles and followed users to share one party with, then posts that choice to
 * the server. onCreate reads the party id from the intent, builds the two lists and starts two
 * separate requests; their callbacks fill circleList and friendList and refresh the adapters.
 * Tapping a row adds or removes that row's model in selectedCircles or selectedFriends. The
 * adapters read those lists to draw check marks, and shareParty reads them to build the id lists.
 * The share button sends only when at least one of those lists is non-empty, and a success status
 * opens a dialog that leads home or to the party's detail screen.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.PublishSucceedDialog;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity {
    private RecyclerView circleRecyclerView;
    private RecyclerView friendRecyclerView;
    private ImageView backImg;
    private TextView titleText;
    private TextView shareBtn;
    private TextView cancleShareBtn;
    private CircleAdapter circleAdapter;
    private FriendAdapter friendAdapter;
    /**
     * Circles shown in the upper list, replaced on each successful circle load; CircleAdapter
     * reads it by position.
     */
    private List<CircleModel> circleList = new ArrayList<>();
    /**
     * Followed users shown in the lower list; loadFriendData swaps in a new list object, so the
     * adapter must always go through this field.
     */
    private List<FollowerModel> friendList = new ArrayList<>();
    /**
     * Circles the user has ticked, in tap order; entries are removed by contains/remove, so
     * lookups follow the model's equals.
     */
    private List<CircleModel> selectedCircles = new ArrayList<>();
    /**
     * Followed users the user has ticked, kept the same way as selectedCircles.
     */
    private List<FollowerModel> selectedFriends = new ArrayList<>();
    /**
     * Id of the party being shared, sent to the share request and passed on to the detail screen.
     */
    private int partyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // A missing "party_id" extra leaves partyId at 0, and that 0 is sent as it is.
        partyId = getIntent().getIntExtra("party_id", 0);
        // initView must run before loadData, because the load callbacks call notifyDataSetChanged
        // on adapters created there.
        initView();
        loadData();
    }

    private void initView() {
        circleRecyclerView = findViewById(R.id.circle_recycler_view);
        friendRecyclerView = findViewById(R.id.friend_recycler_view);
        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        shareBtn = findViewById(R.id.share_btn);
        cancleShareBtn = findViewById(R.id.cancle_share_btn);

        titleText.setText("派对分享");
        circleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        circleAdapter = new CircleAdapter();
        friendAdapter = new FriendAdapter();
        circleRecyclerView.setAdapter(circleAdapter);
        friendRecyclerView.setAdapter(friendAdapter);

        // Back and cancel both close the screen without sharing or setting a result.
        backImg.setOnClickListener(v -> finish());
        cancleShareBtn.setOnClickListener(v -> finish());
        shareBtn.setOnClickListener(v -> {
            // Blocks an empty share: with nothing ticked only a toast is shown and no request is
            // made.
            if (selectedCircles.isEmpty() && selectedFriends.isEmpty()) {
                Toast.makeText(this, "请至少选择一个圈子或好友进行分享", Toast.LENGTH_SHORT).show();
                return;
            }
            shareParty();
        });
    }

    /**
     * The two requests run independently and may finish in either order; each callback touches
     * only its own list and adapter.
     */
    private void loadData() {
        loadCircleData();
        loadFriendData();
    }

    private void loadCircleData() {
        Map<String, Object> params = new HashMap<>();
        // Sends an empty parameter map, so the server picks which circles to return.
        new HttpUtil().req("api/circle/myCircle")
                .res(params, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = JSONUtil.parseObj(result);
                            if (jsonObject.getInt("status") == 1) {
                                // Clearing first keeps a repeated load from stacking the same
                                // circles twice.
                                circleList.clear();
                                // "created" and "joined" are separate JSON array strings; Gson
                                // returns null for a null string, which the checks below skip.
                                // Created circles are listed before joined ones.
                                List<CircleModel> created = new Gson().fromJson(jsonObject.getJSONObject("result").getStr("created"), new TypeToken<List<CircleModel>>() {
                                }.getType());
                                List<CircleModel> joined = new Gson().fromJson(jsonObject.getJSONObject("result").getStr("joined"), new TypeToken<List<CircleModel>>() {
                                }.getType());
                                if (created != null) {
                                    circleList.addAll(created);
                                }
                                if (joined != null) {
                                    circleList.addAll(joined);
                                }
                                circleAdapter.notifyDataSetChanged();
                            } else {
                                // On a non-success status the previous circle list stays on screen
                                // and the server's message is shown.
                                Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "圈子数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void loadFriendData() {
        Map<String, Object> params = new HashMap<>();
        // The current user's id from shared preferences selects whose follow list comes back.
        params.put("user_id", sharedPreferencesDB.getUserId());
        params.put("type", 1);
        new HttpUtil().req("api/user/getUserFollowList")
                .res(params, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = JSONUtil.parseObj(result);
                            if (jsonObject.getInt("status") == 1) {
                                friendList.clear();
                                // The field now points at the freshly parsed list, and the old
                                // list was emptied just before. Gson returns null when "list" is
                                // absent.
                                friendList = new Gson().fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("list"), new TypeToken<List<FollowerModel>>() {
                                }.getType());
                                if (friendList == null || friendList.isEmpty()) {
                                    // With no followed users the whole friend section is hidden
                                    // instead of showing an empty list.
                                    findViewById(R.id.friend_box).setVisibility(View.GONE);
                                } else {
                                    friendAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "好友数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the request from partyId and the ids of every ticked circle and user, turned into
     * strings in tap order.
     */
    private void shareParty() {
        Map<String, Object> params = new HashMap<>();
        params.put("party_id", partyId);

        List<String> circleIds = new ArrayList<>();
        for (CircleModel circle : selectedCircles) {
            circleIds.add(String.valueOf(circle.getId()));
        }

        List<String> friendIds = new ArrayList<>();
        for (FollowerModel friend : selectedFriends) {
            friendIds.add(String.valueOf(friend.id));
        }

        // Both id lists go into the map as lists, and HttpUtil decides how they are encoded. A
        // list is sent even when it is empty.
        params.put("circle_ids", circleIds);
        params.put("friend_ids", friendIds);

        new HttpUtil().req("api/party/shareParty")
                .res(params, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = JSONUtil.parseObj(result);
                            // The server message, or a default failure text, is shown whether the
                            // share worked or not.
                            String message = jsonObject.getStr("message", "分享失败");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            // Only status 1 opens the success dialog; any other status leaves the
                            // screen open, so the user can retry.
                            if (jsonObject.getInt("status") == 1) {
                                // Show success dialog
                                PublishSucceedDialog dialog = new PublishSucceedDialog(ShareActivity.this, R.style.dialog, "派对分享成功", "");
                                // Sets the dialog's two buttons; the first runs goHome and the
                                // second runs share.
                                dialog.setText("回首页", "查看活动");
                                dialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
                                    @Override
                                    public void goHome() {
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        // CLEAR_TOP brings an existing MainActivity to the front
                                        // and closes the activities above it. NEW_TASK is needed
                                        // because the intent is built from the application
                                        // context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void share() {
                                        Intent intent = new Intent(ShareActivity.this, ActivityDetailActivity.class);
                                        // The detail screen receives the party id under "id", not
                                        // "party_id".
                                        intent.putExtra("id", partyId);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Has no data of its own: it reads circleList for rows and selectedCircles for tick state,
     * both fields of the outer activity.
     */
    private class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_share_circle, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CircleModel circle = circleList.get(position);
            // The avatar must be non-null. An empty string skips the load and shows the default
            // head.
            if (!circle.getAvatar().isEmpty()) {
                Picasso.get().load(circle.getAvatar()).into(holder.avatarImg);
            } else {
                Picasso.get().cancelRequest(holder.avatarImg);
                holder.avatarImg.setImageResource(R.mipmap.head_img);
            }
            holder.nameText.setText(circle.getName());
            holder.memberCountText.setText(String.valueOf(circle.getMember_count()));
            // The tick is set again on every bind because recycled holders still carry the
            // previous row's state.
            holder.checkBox.setChecked(selectedCircles.contains(circle));
            // Tags must be non-null; an empty string hides the tag view, so a recycled holder does
            // not show the old row's tag.
            if (!circle.getTags().isEmpty()) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(circle.getTags());
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
            // The listener captures this bind's circle and is replaced on rebind. It updates the
            // list and the checkbox directly without notifying the adapter.
            holder.itemView.setOnClickListener(v -> {
                if (selectedCircles.contains(circle)) {
                    selectedCircles.remove(circle);
                    holder.checkBox.setChecked(false);
                } else {
                    selectedCircles.add(circle);
                    holder.checkBox.setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows circleList, so it is 0 until the first successful load.
            return circleList.size();
        }

        /**
         * Caches the row's child views so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarImg;
            TextView nameText;
            TextView tagText;
            TextView memberCountText;
            CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                avatarImg = itemView.findViewById(R.id.avatar_img);
                nameText = itemView.findViewById(R.id.name_text);
                tagText = itemView.findViewById(R.id.tag_text);
                memberCountText = itemView.findViewById(R.id.member_count_text);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }

    /**
     * Works like CircleAdapter, but over friendList and selectedFriends and without tag or
     * member-count views.
     */
    private class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
        @NonNull
        @Override
        public FriendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_share_friend, parent, false);
            return new FriendAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FriendAdapter.ViewHolder holder, int position) {
            FollowerModel friend = friendList.get(position);
            // The avatar must be non-null. An empty string skips the image load and shows the
            // default head.
            if (!friend.avatar.isEmpty()) {
                Picasso.get().load(friend.avatar).into(holder.avatarImg);
            } else {
                Picasso.get().cancelRequest(holder.avatarImg);
                holder.avatarImg.setImageResource(R.mipmap.head_img);
            }
            holder.nameText.setText(friend.nickname);
            // The tick is set again on every bind for the same recycling reason as in
            // CircleAdapter.
            holder.checkBox.setChecked(selectedFriends.contains(friend));
            // Toggles this bind's friend in selectedFriends and updates only this row's checkbox.
            holder.itemView.setOnClickListener(v -> {
                if (selectedFriends.contains(friend)) {
                    selectedFriends.remove(friend);
                    holder.checkBox.setChecked(false);
                } else {
                    selectedFriends.add(friend);
                    holder.checkBox.setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current friendList field, which loadFriendData may have replaced with a
            // new list.
            return friendList.size();
        }

        /**
         * Holds the avatar, name and checkbox views of one friend row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarImg;
            TextView nameText;
            CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                avatarImg = itemView.findViewById(R.id.avatar_img);
                nameText = itemView.findViewById(R.id.name_text);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
