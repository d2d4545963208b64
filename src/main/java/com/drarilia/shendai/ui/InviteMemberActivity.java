/*
 * Loads the list of users the current user follows, lets them tick any number of rows, and sends
 * the ticked IDs with the circle ID to the circle share endpoint. onCreate reads circle_id from
 * the intent, builds the list, then requests the data. The adapter reads the activity's userList
 * and selectedUsers fields directly. Because of that, replacing userList and calling
 * notifyDataSetChanged is enough to refresh the rows. A successful share (status 1) closes the
 * screen. Any other status leaves it open with the server message shown.
 */
package com.drarilia.shendai.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteMemberActivity extends BaseActivity {
    private ImageView backImg;
    private TextView titleText;
    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    /**
     * Replaced as a whole when the follow list arrives; the adapter reads this field on every
     * bind.
     */
    private List<FollowerModel> userList = new ArrayList<>();
    /**
     * Filled by row taps in selection order; membership is checked with List.contains, which
     * relies on FollowerModel's equals.
     */
    private List<FollowerModel> selectedUsers = new ArrayList<>();
    /**
     * Defaults to 0 when the intent has no circle_id extra.
     */
    private int circleId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        circleId = getIntent().getIntExtra("circle_id", 0);
        // Must come before getData, because the response callback calls
        // adapter.notifyDataSetChanged.
        initView();
        getData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        backImg = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.title_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendAdapter();
        recyclerView.setAdapter(adapter);
        titleText.setText("邀请成员");
        // 添加点击事件
        backImg.setOnClickListener(view ->{
            finish();
        });


        // 添加确定按钮点击事件
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            // Nothing is sent until at least one row is ticked.
            if (selectedUsers.isEmpty()) {
                Toast.makeText(this, "请选择要邀请的好友", Toast.LENGTH_SHORT).show();
                return;
            }
            inviteMembers();
        });
    }

    private void getData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", sharedPreferencesDB.getUserId());

        // Only the first page, requested with size 200, is fetched. No further pages are loaded.
        data.put("type", 1);
        data.put("page", 1);
        data.put("size", 200);
        new HttpUtil().req("api/user/getUserFollowList")
                .res(data, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = JSONUtil.parseObj(result);
                        // Status 1 means success; any other value shows the server's message and
                        // keeps the current list.
                        if (jsonObject.getInt("status") == 1) {
                            // The list sits under result.list. It is read as a string and parsed
                            // by Gson into FollowerModel objects.
                            userList = new Gson().fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("list"), new TypeToken<List<FollowerModel>>() {
                            }.getType());
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void inviteMembers() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("circle_id", circleId);

        // 提取选中用户的ID
        List<String> friendIds = new ArrayList<>();
        for (FollowerModel user : selectedUsers) {
            // IDs are sent as strings, in the order the rows were ticked.
            friendIds.add("" + user.id);
        }
        data.put("friend_ids", friendIds);

        new HttpUtil().req("/api/circle/share")
                .res(data, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = JSONUtil.parseObj(result);
                            // Falls back to "操作失败" when the response has no message. The toast is
                            // shown on both success and failure.
                            String message = jsonObject.getStr("message", "操作失败");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            // Only status 1 closes the screen, so a failed share keeps the
                            // selection and the user can retry.
                            if (jsonObject.getInt("status") == 1) {
                                finish();
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed as JSON, or that lacks status, ends
                            // up here instead of crashing the callback.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Non-static inner class, so it can read userList and selectedUsers from the activity without
     * copies.
     */
    private class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_invite_member, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FollowerModel user = userList.get(position);

            // 设置头像
            if (!user.avatar.isEmpty()) {
                Picasso.get()
                        .load(user.avatar)
                        .into(holder.headImg);
            } else {
                Picasso.get().cancelRequest(holder.headImg);
                holder.headImg.setImageResource(R.mipmap.head_img);
            }

            // 设置名称
            holder.nameText.setText(user.nickname);

            // 设置选中状态
            holder.checkBox.setChecked(selectedUsers.contains(user));

            // 添加点击事件
            holder.itemView.setOnClickListener(v -> {
                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                    holder.checkBox.setChecked(false);
                } else {
                    selectedUsers.add(user);
                    holder.checkBox.setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView headImg;
            TextView nameText;
            CheckBox checkBox;

            /**
             * Looks up the avatar, name and checkbox views once per inflated row, so binding does
             * not search the layout again.
             */
            ViewHolder(View view) {
                super(view);
                headImg = view.findViewById(R.id.head_img);
                nameText = view.findViewById(R.id.name_text);
                checkBox = view.findViewById(R.id.checkbox);
            }
        }
    }
}
