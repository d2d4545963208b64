/*
 * Shows a RecyclerView list of queue applicants. Each row has an avatar, a nickname, a fixed
 * condition line and agree/reject texts. The adapter keeps the caller's list reference rather than
 * a copy, so changes to that list show only after the caller notifies the adapter. Taps on agree
 * or reject go to the single OnItemClickListener set through setOnItemClickListener, and until one
 * is set, taps do nothing.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.QueueUserModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.ViewHolder> {
//申请事件列表
    private Context context;
    private List<QueueUserModel> queueUsers; // 数据源
    private OnItemClickListener listener; // 点击事件监听器

    /**
     * The list is stored as passed and is read on every bind and count, so it must not be null.
     */
    public ApplyListAdapter(Context context,List<QueueUserModel> queueUsers) {
        this.context = context;
        this.queueUsers=queueUsers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_apply_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       // Both click lambdas below capture this model, so a tap reports the applicant bound at bind
       // time; rebinding a recycled holder replaces both listeners with ones for the new item.
       QueueUserModel model= queueUsers.get(position);

        // 加载头像图片
        Picasso.get().load(model.avatar).into(holder.avatarImage);

        // 设置姓名
        holder.nameText.setText(model.nickname);

        // 设置申请条件（如适用）
        holder.conditionText.setText("申请条件: 符合");

        // 设置按钮点击事件
        holder.agreeText.setOnClickListener(v -> {
            // 同意操作
            if (listener != null) {
                listener.onAgreeClick(model);
            }
        });

        holder.rejectText.setOnClickListener(v -> {
            // 拒绝操作
            if (listener != null) {
                listener.onRejectClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return queueUsers.size();
    }

    // 创建 ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView nameText;
        TextView conditionText;
        TextView agreeText;
        TextView rejectText;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatarImage);
            nameText = itemView.findViewById(R.id.name_text);
            conditionText = itemView.findViewById(R.id.condition_text);
            agreeText = itemView.findViewById(R.id.agree_text);
            rejectText = itemView.findViewById(R.id.reject_text);
        }
    }

    // 点击事件接口
    public interface OnItemClickListener {
        /**
         * Receives the applicant whose row's agree text was tapped; a tap on the reject text goes
         * to onRejectClick instead.
         */
        void onAgreeClick(QueueUserModel queueUser);

        void onRejectClick(QueueUserModel queueUser);
    }

    // 设置点击事件监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener field is read when a tap happens, not when a row binds, so it can be set
        // after rows are already on screen.
        this.listener = listener;
    }
}
