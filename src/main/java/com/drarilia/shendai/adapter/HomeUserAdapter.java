/*
 * Binds each UserModel to a reused row of the home user list, showing follow state, a verification
 * badge, name, age, distance, avatar and signature. Child views are looked up once and kept in a
 * ViewHolder stored as the row's tag. Taps leave by user id: the follow icon reports to an
 * onFollowListener and the whole row to an OnUserClickListener. Each listener has its own setter,
 * and its taps are skipped while it is null.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.UserModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeUserAdapter extends BaseAdapter {
    private Context context;
    private List<UserModel> list = new ArrayList<>();

    /**
     * Keeps the caller's list reference and does not itself call notifyDataSetChanged.
     */
    public void setList(List<UserModel> list) {
        this.list = list;
    }

    public HomeUserAdapter(Context context) {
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
        // Inflation and view lookups happen only for a new row; a recycled row gets its cached
        // ViewHolder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_user, parent, false);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.avatarImage);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.ageText = convertView.findViewById(R.id.age_text);
            holder.signatureText = convertView.findViewById(R.id.signature_text);
            holder.onlineImg = convertView.findViewById(R.id.online_img);
            holder.distanceText = convertView.findViewById(R.id.dist_text);
            holder.sexBox = convertView.findViewById(R.id.sex_box);
            holder.collectImg = convertView.findViewById(R.id.collect_img);
            holder.shenfenImg = convertView.findViewById(R.id.shenfen_img);
            holder.shimingImg = convertView.findViewById(R.id.shiming_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //给控件赋值
        if (list.get(position).is_followed == 1) {
            holder.collectImg.setBackgroundResource(R.mipmap.collect_h);
        } else {
            holder.collectImg.setBackgroundResource(R.mipmap.collect_n);
        }

        // The shiming badge appears whenever id_card is non-null, even if it is empty.
        if (list.get(position).id_card == null) {
            holder.shimingImg.setVisibility(View.GONE);
        } else {
            holder.shimingImg.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(list.get(position).nickname);
        holder.ageText.setText(list.get(position).age);
        // Distance is joined as is with the "km" suffix, e.g. 3 becomes "3km".
        holder.distanceText.setText(list.get(position).distance + "km");
        if (!list.get(position).avatar.isEmpty()) {
            Picasso.get().load(list.get(position).avatar).into(holder.headImg);
        } else {
            // Cancelling first stops a pending load for the row's previous user from filling this
            // reused image view after it is cleared.
            Picasso.get().cancelRequest(holder.headImg);
            holder.headImg.setImageDrawable(null);
        }

        holder.signatureText.setText(list.get(position).signature);

        // Both listeners are replaced on each bind so taps report the id of the user now in this
        // row; the follow icon handles its own taps, so those reach onFollow and not the row's
        // click listener.
        holder.collectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFollowListener != null) {
                    onFollowListener.onFollow(list.get(position).id);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(list.get(position).id);
                }
            }
        });
        return convertView;
    }


    private static class ViewHolder {
        ImageView headImg;
        TextView nameText;
        TextView ageText;
        TextView signatureText;
        TextView distanceText;
        ImageView onlineImg;
        LinearLayout sexBox;
        ImageView collectImg;
        ImageView shenfenImg;
        ImageView shimingImg;
    }

    private onFollowListener onFollowListener;

    // 定义回调接口
    public interface onFollowListener {
        void onFollow(int id);
    }


    private OnUserClickListener onUserClickListener;

    public void setOnFollowListener(onFollowListener listener) {
        this.onFollowListener = listener;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public interface OnUserClickListener {
        void onUserClick(int id);
    }

}
