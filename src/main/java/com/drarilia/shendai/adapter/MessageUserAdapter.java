/*
 * Binds FollowerModel rows whose look depends on a mode set through setType. Mode 1 shows the
 * date, mode 2 shows a follow-state button, and mode 3 shows a follow-back button only for users
 * who are not yet friends. Mode 0 hides the badge and button and skips the profile binding. The
 * owner sets the mode and list before the list draws, and registers onFollowListener to receive a
 * user id when the button is tapped in modes 2 or 3. Binding in any mode except 0 attaches a row
 * tap that opens OtherPersonalActivity for that user.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MessageUserAdapter extends BaseAdapter {
    private Context context;
    private List<FollowerModel> list = new ArrayList<>();
    /**
     * Defaults to 0, the mode in which getView skips name, avatar, signature and age binding.
     */
    private int type;
    private onFollowListener onFollowListener;
    public MessageUserAdapter(Context context) {
        this.context = context;
    }

    public void setOnFollowListener(MessageUserAdapter.onFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setType(int type){
        this.type = type;
    }
    public void setList(List<FollowerModel> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_user, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.avatarImage);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.ageText = convertView.findViewById(R.id.age_text);
            holder.signatureText = convertView.findViewById(R.id.signature_text);
            holder.sexBox = convertView.findViewById(R.id.sex_box);
            holder.collectText = convertView.findViewById(R.id.collect_text);
            holder.dateText = convertView.findViewById(R.id.date_text);
            holder.sexImg = convertView.findViewById(R.id.sex_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Modes other than 1, 2 and 3 leave the date and button visibility untouched in this
        // chain. Mode 0 sets them further down.
        if(type == 1){
            holder.dateText.setVisibility(View.VISIBLE);
            holder.collectText.setVisibility(View.GONE);
        }else if(type == 2){
            holder.dateText.setVisibility(View.GONE);
            holder.collectText.setVisibility(View.VISIBLE);
            holder.collectText.setText("已关注");
            holder.collectText.setTextColor(context.getResources().getColorStateList(R.color.text_gray));
            holder.collectText.setBackgroundResource(R.drawable.btn_gray);
        }else if(type == 3){
            holder.dateText.setVisibility(View.GONE);
            // An is_friend of 0 shows the button, and any other value hides it.
            holder.collectText.setVisibility(list.get(position).is_friend == 0?View.VISIBLE:View.GONE);
            holder.collectText.setText("回关");
        }
        // The listener is attached in every mode but forwards a tap only in modes 2 and 3, and
        // only once a listener has been registered. It passes the user's id, not the row position.
        holder.collectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==2 || type ==3){
                    if(onFollowListener!=null){
                        onFollowListener.onFollow(list.get(position).id);
                    }
                }
            }
        });


        // Mode 0 hides the sex badge and the button and shows the date. The name, avatar,
        // signature and age views keep whatever they already display.
        if (type == 0) {
            holder.sexBox.setVisibility(View.GONE);
            holder.collectText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            // A null nickname becomes an empty string so a recycled row does not keep the previous
            // user's name.
            if(list.get(position).nickname!=null){
                holder.nameText.setText(list.get(position).nickname);
            }else {
                holder.nameText.setText("");
            }
            // avatar must be non-null because isEmpty is called on it directly. An empty string
            // skips the image load and clears what a recycled row still shows or loads.
            if(!list.get(position).avatar.isEmpty()){
                Picasso.get().load(list.get(position).avatar).into(holder.headImg);
            }else {
                Picasso.get().cancelRequest(holder.headImg);
                holder.headImg.setImageDrawable(null);
            }
            holder.signatureText.setText(list.get(position).signature);
            // The sex badge is styled only when age is non-null. Sex 1 gets the male style, and
            // every other value gets the female style. A null age leaves the badge as the layout
            // draws it: pink, with no icon and no age.
            if(list.get(position).age!=null){
                holder.ageText.setText(list.get(position).age);
                if(list.get(position).sex == 1){
                    holder.sexBox.setBackgroundResource(R.drawable.bg_29);
                    holder.sexImg.setBackgroundResource(R.mipmap.male_img);
                }else {
                    holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
                    holder.sexImg.setBackgroundResource(R.mipmap.female_img);
                }
            }else {
                holder.ageText.setText("");
                holder.sexBox.setBackgroundResource(R.drawable.btn_pink);
                holder.sexImg.setBackgroundResource(0);
            }



            // The id is sent as a String extra named userId. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity succeed even when context is not an Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,OtherPersonalActivity.class);
                    intent.putExtra("userId",list.get(position).id+"");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView headImg;
        ImageView sexImg;
        TextView nameText;
        TextView ageText;
        TextView signatureText;
        TextView dateText;
        TextView collectText;
        LinearLayout sexBox;
    }

    /**
     * Callback for the follow button. It receives the FollowerModel id of the tapped row.
     */
    public interface onFollowListener{
        void onFollow(int id);
    }
}
