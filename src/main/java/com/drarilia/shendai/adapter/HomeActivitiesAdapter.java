/*
 * Binds each ActivityModel to a reused row of the home activity feed: poster details, a colored
 * title joined with the description, an image strip, tag chips, participant avatars with a count,
 * and the address. Rows are recycled through a ViewHolder stored as the view's tag, so every bind
 * must overwrite or clear each child view it touches. setList swaps the backing list that getView
 * reads by position. initTagFlow fills the tag layout. A row tap reports the activity id to the
 * listener set through setOnActivityClickListener.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.discussionavatarview.DiscussionAvatarView;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.ActivityModel;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeActivitiesAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 and the list can render before setList is called.
     */
    private List<ActivityModel> list = new ArrayList<>();

    /**
     * Keeps the caller's list reference and does not itself call notifyDataSetChanged.
     */
    public void setList(List<ActivityModel> list) {
        this.list = list;
    }

    public HomeActivitiesAdapter(Context context) {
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
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its child lookups are cached
        // once in a ViewHolder kept as the tag, and later binds read them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_activities, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.avatarImage);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.ageText = convertView.findViewById(R.id.age_text);
            holder.signatureText = convertView.findViewById(R.id.signature_text);
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.distanceText = convertView.findViewById(R.id.dist_text);
            holder.contentText = convertView.findViewById(R.id.content_text);
            holder.countText = convertView.findViewById(R.id.count_text);
            holder.flowLayout = convertView.findViewById(R.id.flow);
            holder.discussionAvatarView = convertView.findViewById(R.id.daview);
            holder.picBox = convertView.findViewById(R.id.pic_box);
            holder.sexBox = convertView.findViewById(R.id.sex_box);
            holder.sexImg = convertView.findViewById(R.id.sex_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //给控件赋值
        holder.dateText.setText(list.get(position).createTime);
        if (list.get(position).user != null) {
            holder.nameText.setText(list.get(position).user.nickname);
            // An age of "0" is shown as "20"; any other value is shown unchanged.
            holder.ageText.setText(list.get(position).user.age.equals("0") ? "20" : list.get(position).user.age);
            if (!list.get(position).user.avatar.isEmpty()) {
                Picasso.get().load(list.get(position).user.avatar).into(holder.headImg);
            } else {
                // Cancelling first stops a load still pending from the row's previous item from
                // filling this reused image view after it has been cleared.
                Picasso.get().cancelRequest(holder.headImg);
                holder.headImg.setImageDrawable(null);
            }

            holder.signatureText.setText(list.get(position).user.signature);

            // Sex 1 gets the male badge and background; every other value falls into the female
            // styling.
            if (list.get(position).user.sex == 1) {
                holder.sexBox.setBackgroundResource(R.drawable.bg_29);
                holder.sexImg.setBackgroundResource(R.mipmap.male_img);
            } else {
                holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
                holder.sexImg.setBackgroundResource(R.mipmap.female_img);
            }
        } else {
            // No user: the row shows no poster, as a new row does.
            holder.nameText.setText("");
            holder.ageText.setText("");
            holder.signatureText.setText("");
            Picasso.get().cancelRequest(holder.headImg);
            holder.headImg.setImageDrawable(null);
            holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
            holder.sexImg.setBackground(null);
        }
        // Handle title with color for the part before the first line break or appending # if it doesn't start with #
        String title = list.get(position).title;
        if (title != null && !title.isEmpty()) {
            // Append # if the title doesn't start with #
            if (!title.startsWith("#")) {
                // E.g. "Hike\nBring water" becomes "#Hike\nBring water", so the newline found
                // below is at index 5 and the span colors "#Hike".
                title = "#" + title;
            }

            // Handle title with color for the part before the first line break
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);

            int endIndex = title.indexOf("\n");
            if (endIndex == -1) {
                // Without a line break the colored part is the first 30 characters, pulled back to
                // the last space at or before index 30 so a word is not split; a space at index 0
                // or 1 is ignored so the span never shrinks to just "#". A 12-character title
                // keeps endIndex 12 and is colored whole.
                endIndex = Math.min(title.length(), 30);
                if (endIndex < title.length()) {
                    int lastSpaceIndex = title.lastIndexOf(" ", endIndex);
                    if (lastSpaceIndex > 1) {
                        endIndex = lastSpaceIndex;
                    }
                }
            }

            // Ensure endIndex is valid before setting the span
            if (endIndex > 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the description appended after the span end in
                // the default color.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Append description text
            spannableStringBuilder.append(list.get(position).description);
            holder.contentText.setText(spannableStringBuilder);
        } else {
            holder.contentText.setText(""); // Clear content if title is empty
        }
        //图片
        if (list.get(position).images == null) {
            holder.picBox.setVisibility(View.GONE);
        } else {
            // Thumbnails left from the reused row's previous item are removed before this item's
            // images are added, one inflated view per URL; an empty URL still adds a view but
            // loads nothing into it.
            holder.picBox.removeAllViews();
            holder.picBox.setVisibility(View.VISIBLE);
            for (String s : list.get(position).images) {
                View picView = LayoutInflater.from(context).inflate(R.layout.item_avatar, null);
                ImageView picImg = picView.findViewById(R.id.avatarImage);
                if (!s.isEmpty()) {
                    Picasso.get().load(s).into(picImg);
                }
                holder.picBox.addView(picView);
            }
        }

        // Cleared for the same reason as the picture box; initTagFlow only adds views and returns
        // early on a null tag list, leaving the layout empty.
        holder.flowLayout.removeAllViews();
        initTagFlow(list.get(position).tags, holder.flowLayout);

        // Only queue entries with a user contribute an avatar, and the count shows how many were
        // collected: three entries where one has a null user give two avatars and "2人参与".
        List<String> avatars = new ArrayList<>();
        if (list.get(position).queueUsers != null) {
            for (int i = 0; i < list.get(position).queueUsers.size(); i++) {
                if (list.get(position).queueUsers.get(i).user != null) {
                    avatars.add(list.get(position).queueUsers.get(i).user.avatar);
                }
            }
            holder.discussionAvatarView.initDatas(avatars);

            holder.countText.setText(avatars.size() + "人参与");
        } else {
            // A null queue list shows no avatars and 0, like an empty one.
            holder.discussionAvatarView.initDatas(avatars);
            holder.countText.setText("0人参与");
        }
        holder.distanceText.setText(list.get(position).address);

        // A new listener is set on every bind so the captured position matches the item now shown
        // in this reused row; with no listener registered the tap is ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onActivityClickListener != null) {
                    onActivityClickListener.onActivityClick(list.get(position).id);
                }
            }
        });
        return convertView;
    }


    private static class ViewHolder {
        TextView nameText;
        TextView ageText;
        TextView signatureText;
        TextView dateText;
        TextView distanceText;
        TextView contentText;
        TextView countText;
        ImageView headImg;
        FlowLayout flowLayout;
        DiscussionAvatarView discussionAvatarView;
        LinearLayout picBox;
        LinearLayout sexBox;
        ImageView sexImg;
    }

    /**
     * Inflates one flow_label_tv TextView per label, in list order, using fl for layout params but
     * attaching only through addView; duplicate labels each get their own chip.
     */
    private void initTagFlow(List<String> labels, FlowLayout fl) {

        if (labels == null) {
            return;
        }

        for (String tag : labels) {


            TextView tagButton = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_label_tv,
                    fl, false);
            tagButton.setText(tag);
            fl.addView(tagButton);
        }

    }

    private OnActivityClickListener onActivityClickListener;

    public void setOnActivityClickListener(OnActivityClickListener onActivityClickListener) {
        this.onActivityClickListener = onActivityClickListener;
    }

    // 定义回调接口
    public interface OnActivityClickListener {
        /**
         * Receives the id of the tapped activity, not its row position.
         */
        void onActivityClick(int id);
    }
}
