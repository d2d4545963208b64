/*
 * Lists circle members waiting for approval, each with avatar, nickname and reject and agree
 * buttons, reusing rows through a ViewHolder kept as the view's tag. Each button passes its row's
 * CircleModel.Member to one OnItemClickListener. Both setListener and setOnItemClickListener store
 * that listener in the same field. Taps are ignored while it is null.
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

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.CircleModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberAuditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 before setList is called.
     */
    private List<CircleModel.Member> list = new ArrayList<>();

    /**
     * Keeps the caller's list reference and does not itself call notifyDataSetChanged.
     */
    public void setList(List<CircleModel.Member> list) {
        this.list = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MemberAuditAdapter(Context context) {
        mContext = context;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_member_audit, null);
            holder = new ViewHolder();
            holder.leftBox = convertView.findViewById(R.id.left_box);
            holder.rightBox = convertView.findViewById(R.id.right_box);
            holder.headImg = convertView.findViewById(R.id.avatarImage);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.refuse_text = convertView.findViewById(R.id.refuse_text);
            holder.agree_text = convertView.findViewById(R.id.agree_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null or empty avatar no load starts, and the row shows the default head.
        if (list.get(position).getAvatar() != null && !list.get(position).getAvatar().isEmpty()) {
            Picasso.get().load(list.get(position).getAvatar()).into(holder.headImg);
        } else {
            // Cancelling stops a pending load for the row's previous member from overwriting the
            // default head in this reused view.
            Picasso.get().cancelRequest(holder.headImg);
            holder.headImg.setImageResource(R.mipmap.head_img);
        }
        holder.nameText.setText(list.get(position).getNickname());
        // Both button listeners are set again on every bind so they refer to the member now at
        // this position.
        holder.refuse_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRejectClick(list.get(position));
                }
            }
        });
        holder.agree_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgreeClick(list.get(position));
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout leftBox;
        RelativeLayout rightBox;
        ImageView headImg;
        TextView nameText;
        TextView refuse_text;
        TextView agree_text;
    }

    // 定义点击事件监听接口
    public interface OnItemClickListener {
        /**
         * Called with the member whose reject text was tapped; the adapter itself does not remove
         * that member from its list.
         */
        void onRejectClick(CircleModel.Member member);

        /**
         * Called with the member whose agree text was tapped.
         */
        void onAgreeClick(CircleModel.Member member);
    }

    private OnItemClickListener listener;

    /**
     * Writes the same field as setListener, so whichever setter runs last wins.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
