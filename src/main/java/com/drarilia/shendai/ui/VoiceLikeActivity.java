/*
 * Shows a list of users returned by /api/voiceLike/likeList for the userId extra, and opens the
 * profile of a tapped user. initData parses result.list into voiceLikeList, the inner adapter
 * reads that list for its count and rows, and notifyDataSetChanged redraws after a load.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends AppCompatActivity directly and runs all of its own setup from onCreate.
 */
public class VoiceLikeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VoiceLikeAdapter adapter;
    private List<VoiceLikeItem> voiceLikeList;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_like);
        userId = getIntent().getStringExtra("userId");
        // initViews must run before initData, because it creates voiceLikeList and the adapter
        // that the network callback fills and notifies.
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.back_img).setOnClickListener(v-> finish());
        voiceLikeList = new ArrayList<>();
        adapter = new VoiceLikeAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        HashMap<String, Object> dataMap = new HashMap<>();
        // The userId extra is sent as user_id; if the extra is missing, the map holds null.
        dataMap.put("user_id", userId);
        new HttpUtil().req("/api/voiceLike/likeList").res(dataMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSONUtil.parseObj(response);
                if (jsonObject.getInt("status") == 1) {
                    // Only status 1 changes the list. The list is cleared and then refilled, so a
                    // repeated load replaces rows instead of appending them; other statuses leave
                    // it unchanged.
                    voiceLikeList.clear();
                    JSONObject result = jsonObject.getJSONObject("result");
                    List<VoiceLikeItem> rows = new Gson().fromJson(result.getStr("list"), new TypeToken<List<VoiceLikeItem>>() {}.getType());
                    voiceLikeList.addAll(rows);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 格式化时间戳为可读日期
    private String formatTimestamp(long timestamp) {
        // Date takes milliseconds since the epoch, so createtime is read as milliseconds and shown
        // as a day in the device's default time zone. A new formatter is built on each call.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timestamp));
    }

    private class VoiceLikeAdapter extends RecyclerView.Adapter<VoiceLikeAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_like, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VoiceLikeItem item = voiceLikeList.get(position);
            // avatar must be non-null; an empty string skips the image load and shows the default
            // picture, also in a recycled row.
            if (!item.avatar.isEmpty()) {
                Picasso.get().load(item.avatar).into(holder.avatarImg);
            } else {
                Picasso.get().cancelRequest(holder.avatarImg);
                holder.avatarImg.setImageResource(R.mipmap.head_img);
            }
            holder.nameText.setText(item.nickname);
            holder.timeText.setText(formatTimestamp(item.createtime));
            // The extra uses the same userId key that this activity reads from its own intent.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(VoiceLikeActivity.this, OtherPersonalActivity.class);
                intent.putExtra("userId", item.user_id);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return voiceLikeList.size();
        }

        /**
         * Looks up the three child views once per inflated row, so binding doesn't search for them
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarImg;
            TextView nameText, timeText;

            ViewHolder(View itemView) {
                super(itemView);
                avatarImg = itemView.findViewById(R.id.avatar_img);
                nameText = itemView.findViewById(R.id.name_text);
                timeText = itemView.findViewById(R.id.time_text);
            }
        }
    }

    // 数据模型
    private static class VoiceLikeItem {
        /**
         * Gson fills these fields from each list entry by field name; sex, age and signature are
         * parsed but not shown on this screen.
         */
        String user_id;
        String nickname;
        String avatar;
        int sex;
        int age;
        String signature;
        long createtime;
    }
}
