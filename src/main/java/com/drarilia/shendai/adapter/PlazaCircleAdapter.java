/*
 * Shows circle groups in a ListView, each with an avatar, name, description, an official badge, a
 * member count and a stacked row of member avatars. The tab index set with setPosition decides
 * where each member's avatar is read from, and setList supplies the rows. A row tap checks the
 * stored token: an empty token shows a login prompt dialog, and any other token opens
 * CircleDetailActivity with the circle id.
 */
package com.drarilia.shendai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.discussionavatarview.DiscussionAvatarView;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.ui.CircleDetailActivity;
import com.drarilia.shendai.ui.LoginActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlazaCircleAdapter extends BaseAdapter {
    private Activity context;
    private List<CircleModel> list = new ArrayList<>();
    private SharedPreferencesDB sharedPreferencesDB;
    /**
     * Tab index, distinct from the row position parameter in getView. It is 0 by default, and only
     * the value 2 changes how member avatars are read.
     */
    private int position = 0;

    public PlazaCircleAdapter(Activity context) {
        this.context = context;
        // Looked up once here and kept for the token check made on each row tap.
        sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setList(List<CircleModel> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plaza_circle, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.avatarImage);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.signatureText = convertView.findViewById(R.id.signature_text);
            holder.shenfenImg = convertView.findViewById(R.id.shenfen_img);
            holder.newImg = convertView.findViewById(R.id.new_img);
            holder.daview = convertView.findViewById(R.id.daview);
            holder.countText = convertView.findViewById(R.id.count_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty avatar skips the Picasso load and shows the default head.
        if(list.get(position).getAvatar()!=null&&!list.get(position).getAvatar().isEmpty()){
            Picasso.get().load(list.get(position).getAvatar()).into(holder.headImg);
        } else {
            Picasso.get().cancelRequest(holder.headImg);
            holder.headImg.setImageResource(R.mipmap.head_img);
        }
        holder.nameText.setText(list.get(position).getName());
        holder.signatureText.setText(list.get(position).getDescription());
        // The badge shows only when the type equals "official" exactly. A null type or any other
        // value hides it.
        if(list.get(position).getType()!=null&&list.get(position).getType().equals("official")){
            holder.shenfenImg.setVisibility(View.VISIBLE);
        }else {
            holder.shenfenImg.setVisibility(View.GONE);
        }
        // A null member list counts as 0. For example, three members show "3".
        holder.countText.setText((list.get(position).getMembers()!=null?list.get(position).getMembers().size():0)+"");
        // A fresh list is built on each bind and holds one entry per member, so its size matches
        // the count shown above.
        ArrayList<String> avatars = new ArrayList<>();
        if(list.get(position).getMembers()!=null){
            for(int i=0;i<list.get(position).getMembers().size();i++){
                // on tab 2 the member's avatar comes from the nested user
                if(this.position==2){
                    // A member with no nested user adds an empty string, which keeps the avatar
                    // list the same length as the member list.
                    avatars.add(list.get(position).getMembers().get(i).getUser()!=null?list.get(position).getMembers().get(i).getUser().avatar:"");
                }else {
                    avatars.add(list.get(position).getMembers().get(i).getAvatar());
                }
            }
        }
        holder.daview.initDatas(avatars);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getToken must not return null, because isEmpty is called on it directly. An
                // empty token is treated as not logged in.
                if(sharedPreferencesDB.getToken().isEmpty()){
                   showLoginTipDialog();
                }else {
                    Intent intent = new Intent(context,CircleDetailActivity.class);
                    intent.putExtra("id",list.get(position).getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView headImg;
        TextView nameText;
        TextView signatureText;
        ImageView shenfenImg;
        ImageView newImg;
        DiscussionAvatarView daview;
        TextView countText;
    }

    private void showLoginTipDialog() {
        // The positive button starts LoginActivity. The negative callback does nothing in this
        // class.
        HintDialog dialog = new HintDialog(context, R.style.dialog,"未检测到账号登录，部分功能不可用，请点击前往登录！");
        dialog.setSureText("前往");
        dialog.setCancleText("取消");
        dialog.setTitle("登录提醒");
        dialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void negative() {

            }
        });
        dialog.show();
    }
}
