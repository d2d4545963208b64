/*
 * Shows one user's friends, followings or followers in a scrolling list, and opens a user's
 * profile when their row is tapped. onCreate reads the list kind and the user id from the
 * launching intent, builds the views, and then requests the list from the server. A successful
 * reply replaces the shared userList field and tells the adapter to redraw. Each row's avatar,
 * name, signature, age and sex badge come from the matching FollowerModel.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * List kind taken from the "type" extra; it picks the screen title and is also sent to the
     * server as the "type" parameter.
     */
    private int type;
    private FriendAdapter adapter;
    /**
     * Replaced by a new list on each successful load rather than filled in place; the adapter
     * reads this field on every call, so it sees the new list.
     */
    private List<FollowerModel> userList = new ArrayList<>();
    private String userId;
    private ImageView backImg;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // Falls back to 1, the first list kind, when the intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 1);
        userId = getIntent().getStringExtra("userId");
        initView();
        getData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendAdapter();
        recyclerView.setAdapter(adapter);
        // 1 gives the first title and 2 the second; any other value, such as 3, gives the third.
        titleText.setText(type == 1 ? "好友" : (type == 2 ? "关注" : "粉丝"));
        backImg.setOnClickListener(v -> finish());
    }

    /**
     * Asks for page 1 with a size of 200, so at most the first 200 entries are shown and no later
     * page is fetched here.
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("type", type);
        params.put("page", 1);
        params.put("size", 200);
        new HttpUtil().req("api/user/getUserFollowList").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONUtil.parseObj(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    // The entries come from the "list" field inside "result" and are parsed by
                    // Gson into FollowerModel objects.
                    String listJson = JSONUtil.parseObj(result).getJSONObject("result").getStr("list");
                    Gson gson = new Gson();
                    userList = gson.fromJson(listJson, new TypeToken<List<FollowerModel>>() {
                    }.getType());
                    //更新
                    adapter.notifyDataSetChanged();

                } else {
                    // On any status other than 1, the server's message is shown and the current
                    // list stays as it was.
                    Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Inner class, so it reads the activity's userList field directly instead of holding its own
     * copy.
     */
    private class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FollowerModel model = userList.get(position);
            // An empty avatar skips the Picasso load and clears what a recycled row showed.
            if (!model.avatar.isEmpty()) {
                Picasso.get().load(model.avatar).into(holder.headImg);
            } else {
                // Cancelling first keeps a load still pending for the row's earlier user from
                // filling in the cleared image later.
                Picasso.get().cancelRequest(holder.headImg);
                holder.headImg.setImageDrawable(null);
            }
            holder.nameText.setText(model.nickname);

            holder.signText.setText(model.signature == null ? "" : model.signature);

            // The age text and the sex badge are only set when age is present; otherwise they go
            // back to the empty badge of a new row.
            if (model.age != null) {
                holder.ageText.setText(model.age);
                // Only sex 1 gets the male badge; every other value, including 0, gets the pink
                // female badge.
                if (model.sex == 1) {
                    holder.sexBox.setBackgroundResource(R.drawable.bg_29);
                    holder.sexImg.setBackgroundResource(R.mipmap.male_img);
                } else {
                    holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
                    holder.sexImg.setBackgroundResource(R.mipmap.female_img);
                }
            } else {
                holder.ageText.setText("");
                holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
                holder.sexImg.setBackground(null);
            }

            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), OtherPersonalActivity.class);
                // The id is turned into a string because the profile screen receives "userId" as a
                // string extra, the same way onCreate reads it here.
                intent.putExtra("userId", model.id + "");
                startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            // Counts the current userList, which is empty until the first successful load.
            return userList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView headImg;
            TextView nameText;
            TextView signText;
            LinearLayout sexBox;
            TextView ageText;
            ImageView sexImg;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                headImg = itemView.findViewById(R.id.head_img);
                nameText = itemView.findViewById(R.id.name_text);
                signText = itemView.findViewById(R.id.sign_text);
                sexBox = itemView.findViewById(R.id.sex_box);
                ageText = itemView.findViewById(R.id.age_text);
                sexImg = itemView.findViewById(R.id.sex_img);

            }
        }
    }
}
