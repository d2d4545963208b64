/*
 * Renders a ListView of circle chat records as message bubbles: each row shows a time, then a left
 * bubble for other users or a right bubble for the signed-in user. The side is chosen by comparing
 * the record's user_id with the id stored in SharedPreferencesDB. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, then passes the chosen side to fillLeftSideData or
 * fillRightSideData, which pick a text or card layout from chat_type. Because rows are recycled,
 * each branch sets the visibility of both the text and card views. setList replaces the backing
 * list without notifying, so callers call notifyDataSetChanged afterwards.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.model.CircleModel;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 商圈-申请记录
 */
public class CircleJoinListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 before setList is called.
     */
    private List<CircleModel.ChatModel> list = new ArrayList<>();
    private Context mContext;

    public CircleJoinListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given reference. A null list makes getCount throw, and the adapter does not
     * refresh itself here.
     */
    public void setList(List<CircleModel.ChatModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so inflation and every findViewById
        // lookup happen once here and are cached in the tag; the else branch reads them back.
        if (view == null) {
            // Inflating with a null parent means the item root's layout parameters are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_join, null);
            viewHolder = new ViewHolder();

            // 初始化日期
            viewHolder.dateText = view.findViewById(R.id.date_text);

            // 左侧相关初始化（对方消息）
            viewHolder.leftBox = view.findViewById(R.id.left_box);
            // Left-side ids have no suffix while right-side ids end in _right; both sides live in
            // the same inflated layout and are shown or hidden rather than inflated separately.
            viewHolder.avatarImageLeft = view.findViewById(R.id.avatarImage);
            viewHolder.nameTextLeft = view.findViewById(R.id.name_text);
            viewHolder.textMessageLeft = view.findViewById(R.id.text_message_left);
            viewHolder.partyMessageLeft = view.findViewById(R.id.party_message_left);
            viewHolder.imageLeft = view.findViewById(R.id.image);
            viewHolder.image2Left = view.findViewById(R.id.image2);

            viewHolder.cardViewLeft = view.findViewById(R.id.cardview);
            viewHolder.cardView2Left = view.findViewById(R.id.cardview2);

            // 右侧相关初始化（自己消息）
            viewHolder.rightBox = view.findViewById(R.id.right_box);
            viewHolder.avatarImageRight = view.findViewById(R.id.avatarImage_right);
            viewHolder.nameTextRight = view.findViewById(R.id.name_text_right);
            viewHolder.textMessageRight = view.findViewById(R.id.text_message_right);
            viewHolder.partyMessageRight = view.findViewById(R.id.party_message_right);
            viewHolder.imageRight = view.findViewById(R.id.image_right);
            viewHolder.image2Right = view.findViewById(R.id.image2_right);

            viewHolder.cardViewRight = view.findViewById(R.id.cardview_right);
            viewHolder.cardView2Right = view.findViewById(R.id.cardview2_right);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CircleModel.ChatModel item = list.get(i);

        // 设置创建时间（秒级时间戳）
        if (item.createtime > 0) {
            // A new formatter is created for each row, using the device's default locale and time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            String dateStr = sdf.format(new Date(item.createtime * 1000L));
            viewHolder.dateText.setText(dateStr);
        } else {
            viewHolder.dateText.setText("");
        }

        // 判断是否是当前用户发送的消息
        String currentUserId = SharedPreferencesDB.getInstance(mContext).getUserId();
        // user_id is turned into a string by concatenation, so a user_id of 42 matches only a
        // stored id of exactly "42".
        boolean isCurrentUser = currentUserId.equals(item.user_id + "");

        // 左右消息展示切换
        if (!isCurrentUser) {
            // 对方消息在左侧
            viewHolder.leftBox.setVisibility(View.VISIBLE);
            viewHolder.rightBox.setVisibility(View.GONE);
            fillLeftSideData(viewHolder, item);
        } else {
            // 自己消息在右侧
            viewHolder.leftBox.setVisibility(View.GONE);
            viewHolder.rightBox.setVisibility(View.VISIBLE);
            fillRightSideData(viewHolder, item);
        }

        // 整体点击不做处理
        view.setOnClickListener(new View.OnClickListener() {
            // Registering even an empty listener makes the row clickable, so the row consumes taps
            // instead of passing them to the ListView's item click listener.
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * 填充左侧（对方消息）数据
     */
    private void fillLeftSideData(ViewHolder viewHolder, CircleModel.ChatModel item) {
        // 设置用户昵称
        viewHolder.nameTextLeft.setText("用户" + item.user_id);

        // chat_type 1 is shown as text and 2 with a non-null party as a card; anything else,
        // including 2 with a null party, hides both and leaves only the name.
        if (item.chat_type == 1) {
            // 文本消息
            viewHolder.textMessageLeft.setVisibility(View.VISIBLE);
            viewHolder.partyMessageLeft.setVisibility(View.GONE);
            // A null or empty title falls back to the placeholder "文本消息" so the bubble does not
            // show blank text.
            String title =  item.title != null && !item.title.isEmpty() ? item.title : "文本消息";
            viewHolder.textMessageLeft.setText(title);
        } else if (item.chat_type == 2 && item.party != null) {
            // 商圈卡片消息
            viewHolder.textMessageLeft.setVisibility(View.GONE);
            viewHolder.partyMessageLeft.setVisibility(View.VISIBLE);

            // 加载商圈图片
            if (item.party.images != null && !item.party.images.isEmpty()) {
                // Only the first entry of party.images is shown.
                Picasso.get().load(item.party.images.get(0)).into(viewHolder.imageLeft);
            } else {
                // Cancelling first stops a pending load for a previous record from later
                // overwriting the placeholder in this recycled view.
                Picasso.get().cancelRequest(viewHolder.imageLeft);
                viewHolder.imageLeft.setImageResource(R.mipmap.empty_photo);
            }

            // 加载用户头像
            if (item.party.user != null && item.party.user.avatar != null && !item.party.user.avatar.isEmpty()) {
                // This image shows the avatar of the card's party.user, not of the message sender.
                Picasso.get().load(item.party.user.avatar).into(viewHolder.image2Left);
            } else {
                Picasso.get().cancelRequest(viewHolder.image2Left);
                viewHolder.image2Left.setImageResource(R.mipmap.head_img);
            }
        } else {
            // 其他类型消息隐藏
            viewHolder.textMessageLeft.setVisibility(View.GONE);
            viewHolder.partyMessageLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 填充右侧（自己消息）数据
     */
    private void fillRightSideData(ViewHolder viewHolder, CircleModel.ChatModel item) {
        // 设置昵称为"我"
        viewHolder.nameTextRight.setText("我");

        // Same branching as the left side; only the name differs, fixed to "我" instead of "用户"
        // followed by the id.
        if (item.chat_type == 1) {
            // 文本消息
            viewHolder.textMessageRight.setVisibility(View.VISIBLE);
            viewHolder.partyMessageRight.setVisibility(View.GONE);
            String title =  item.title != null && !item.title.isEmpty() ? item.title : "文本消息";
            viewHolder.textMessageRight.setText(title);
        } else if (item.chat_type == 2 && item.party != null) {
            // 商圈卡片消息
            viewHolder.textMessageRight.setVisibility(View.GONE);
            viewHolder.partyMessageRight.setVisibility(View.VISIBLE);

            // 加载商圈图片
            if (item.party.images != null && !item.party.images.isEmpty()) {
                Picasso.get().load(item.party.images.get(0)).into(viewHolder.imageRight);
            } else {
                Picasso.get().cancelRequest(viewHolder.imageRight);
                viewHolder.imageRight.setImageResource(R.mipmap.empty_photo);
            }

            // 加载用户头像
            if (item.party.user != null && item.party.user.avatar != null && !item.party.user.avatar.isEmpty()) {
                Picasso.get().load(item.party.user.avatar).into(viewHolder.image2Right);
            } else {
                Picasso.get().cancelRequest(viewHolder.image2Right);
                viewHolder.image2Right.setImageResource(R.mipmap.head_img);
            }
        } else {
            // 其他类型消息隐藏
            viewHolder.textMessageRight.setVisibility(View.GONE);
            viewHolder.partyMessageRight.setVisibility(View.GONE);
        }
    }

    /**
     * Holds both sides' views for one row so getView only switches visibility; the row's tag is
     * the only place a holder is stored.
     */
    private static class ViewHolder {
        // 公共视图
        TextView dateText;

        // 左侧（对方消息）视图
        RelativeLayout leftBox;
        ImageView avatarImageLeft;
        TextView nameTextLeft;
        TextView titleTextLeft;

        RelativeLayout partyMessageLeft;
        ImageView imageLeft;
        ImageView image2Left;
        TextView textMessageLeft;

        CardView cardViewLeft;
        CardView cardView2Left;

        // 右侧（自己消息）视图
        RelativeLayout rightBox;
        ImageView avatarImageRight;
        TextView nameTextRight;
        TextView titleTextRight;

        RelativeLayout partyMessageRight;
       ImageView imageRight;
        ImageView image2Right;
       TextView textMessageRight;

        CardView cardViewRight;
        CardView cardView2Right;
    }
}
