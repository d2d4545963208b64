/*
 * Shows notice messages with an icon chosen by type, the day and the text. A tap on the check text
 * can open a circle or activity detail screen. getView inflates a fresh item_message row on each
 * call. handleActionUrl parses the message's action_url as key=id and starts the matching screen.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.NoticeMsgModel;
import com.drarilia.shendai.ui.ActivityDetailActivity;
import com.drarilia.shendai.ui.CircleDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<NoticeMsgModel> list = new ArrayList<>();

    public void setList(List<NoticeMsgModel> list) {
        this.list = list;
    }

    public MessageAdapter(Context context) {

        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, null);
        TextView timeText = view.findViewById(R.id.time_text);
        ImageView headImg = view.findViewById(R.id.avatarImage);
        TextView checkText = view.findViewById(R.id.check_text);
        TextView contentText = view.findViewById(R.id.content_text);
        // Types 1, 10, 11 and 20 each get their own icon; every other type falls back to
        // message_chakan.
        headImg.setBackgroundResource(list.get(position).type == 1 ? R.mipmap.message_guanfang : (list.get(position).type == 10 ? R.mipmap.message_shouyao : (list.get(position).type == 11 ? R.mipmap.message_fuyue : (list.get(position).type == 20 ? R.mipmap.message_circle : R.mipmap.message_chakan))));
        // No reset to VISIBLE is needed, because each call inflates a new row, so the hidden state
        // cannot carry over to another message.
        if (list.get(position).type == 30) {
            checkText.setVisibility(View.GONE);
        }
        // createtime is in seconds; multiplying by 1000L gives the milliseconds formatTimestamp
        // expects.
        timeText.setText(formatTimestamp(list.get(position).createtime * 1000L));
        contentText.setText(list.get(position).content);

        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty action_url leaves the tap doing nothing.
                if (!TextUtils.isEmpty(list.get(position).action_url)) {
                    handleActionUrl(list.get(position).action_url);
                }
            }
        });
        return view;
    }

    private String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    private void handleActionUrl(String actionUrl) {
        // 解析字符串，格式：party=157
        if (TextUtils.isEmpty(actionUrl)) return;

        // Only a single "=" yields two parts: "circle=42" opens CircleDetailActivity with extra id
        // 42, "a=b=c" gives three parts and returns, and "party=" gives one part because split
        // drops trailing empty strings.
        String[] parts = actionUrl.split("=");
        if (parts.length != 2) return; // 如果格式不正确

        String key = parts[0].trim();
        String value = parts[1].trim();

        try {
            int id = Integer.parseInt(value); // 转换ID为整数
            Intent intent = null;

            // Keys other than circle and party leave intent null, so nothing starts.
            switch (key) {
                case "circle": // 跳转到圈子详情界面
                    intent = new Intent(context, CircleDetailActivity.class);
                    intent.putExtra("id", id);
                    break;
                case "party": // 跳转到活动详情界面
                    intent = new Intent(context, ActivityDetailActivity.class);
                    intent.putExtra("id", id);
                    break;
            }

            if (intent != null) {
                // NEW_TASK lets startActivity work when context is not an Activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace(); // 如果ID不是有效整数，打印错误信息
        }
    }
}
