/*
 * Feeds a ListView with one row per notice category, each showing a title, a content preview, an
 * unread badge, an icon chosen by type and a yyyy-MM-dd date. The owner supplies the data through
 * setList, which does not call notifyDataSetChanged, so the owner must request the redraw itself.
 * Rows are recycled through a ViewHolder kept in the view tag. A tap on a row opens
 * MessageListActivity with that row's type as the business_type extra.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.NoticeModel;
import com.drarilia.shendai.ui.MessageListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageNoticeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setList is called. setList keeps a
     * reference to the caller's list, so later changes to that list appear on the next redraw.
     */
    private List<NoticeModel> list = new ArrayList<>();

    public MessageNoticeAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<NoticeModel> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the ListView has no recycled row to offer. Otherwise the holder saved
        // in the tag skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_notice, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.guanfang_img);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.signatureText = convertView.findViewById(R.id.signature_text);
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.numText = convertView.findViewById(R.id.num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(list.get(position).title);
        // A count of zero or less hides the badge. Both branches set the visibility, so a recycled
        // row never keeps the previous row's badge state.
        if (list.get(position).new_notice > 0) {
            holder.numText.setText(list.get(position).new_notice + "");
            holder.numText.setVisibility(View.VISIBLE);
        } else {
            holder.numText.setVisibility(View.GONE);
        }
        holder.signatureText.setText(list.get(position).content);
        // Only types 10, 11, 1, 20 and 30 pick an icon. Any other type sets no background on the
        // image here.
        switch (list.get(position).type) {
            case 10:
                holder.headImg.setBackgroundResource(R.mipmap.message_shouyao);
                break;
            case 11:
                holder.headImg.setBackgroundResource(R.mipmap.message_fuyue);
                break;
            case 1:
                holder.headImg.setBackgroundResource(R.mipmap.message_guanfang);
                break;
            case 20:
                holder.headImg.setBackgroundResource(R.mipmap.message_circle);
                break;
            case 30:
                holder.headImg.setBackgroundResource(R.mipmap.message_chakan);
                break;
        }
        // createtime holds seconds. The cast to long binds before the multiply, so the product is
        // computed as a long. For example, 86400 becomes 86,400,000 ms. In int arithmetic, any
        // value above 2,147,483 would overflow.
        holder.dateText.setText(formatTimestamp((long) list.get(position).createtime * 1000));
        // A new listener is attached on every bind so that it captures the current position, not
        // the one the recycled view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MessageListActivity.class);
                intent.putExtra("business_type", list.get(position).type);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView headImg;
        TextView nameText;
        TextView dateText;
        TextView signatureText;
        TextView numText;
    }

    // 格式化时间戳为 年月日
    private String formatTimestamp(long timestamp) {
        // A new formatter is built on each call, so the pattern is applied with whatever the
        // default locale is at that moment.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(timestamp);
        return sdf.format(date);
    }
}
