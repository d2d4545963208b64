/*
 * Shows help items as an accordion in a RecyclerView: each row shows a title, and tapping it
 * toggles its content text and rotates an arrow. Expansion is stored in expandStates, a list kept
 * parallel to the data, so index i in both describes the same item. setData rebuilds both lists
 * together and collapses every row.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.bean.HelpFeedBean;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedAdapter extends RecyclerView.Adapter<HelpFeedAdapter.ViewHolder> {

    private Context context;
    private List<HelpFeedBean> list;
    /**
     * Must stay the same length as list, because onBindViewHolder indexes it by adapter position.
     */
    private List<Boolean> expandStates; // 保存展开/收起状态

    public HelpFeedAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        this.expandStates = new ArrayList<>();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * affect it; null just empties both lists.
     */
    public void setData(List<HelpFeedBean> data) {
        this.list.clear();
        this.expandStates.clear();
        if (data != null) {
            this.list.addAll(data);
            // 初始化所有项的展开状态为收起
            for (int i = 0; i < data.size(); i++) {
                this.expandStates.add(false);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_help_feed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HelpFeedBean bean = list.get(position);

        // 设置标题和内容文字
        holder.titleText.setText(bean.getTitle());
        // The content is set even while collapsed, so expanding needs only a visibility change on
        // rebind.
        holder.contentText.setText(bean.getContent());

        // 获取当前项的展开状态
        boolean isExpanded = expandStates.get(position);

        // 设置内容区域的显示/隐藏
        holder.contentText.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        // 设置箭头旋转角度：收起为0度，展开为270度
        float rotation = isExpanded ? 270 : 0;
        // The click listener below captures this bind's position and isExpanded. notifyItemChanged
        // rebinds the row, which installs a new listener with the flipped value, so repeated taps
        // alternate.
        holder.arrowImg.setRotation(rotation);

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            // 切换展开/收起状态
            expandStates.set(position, !isExpanded);
            // 刷新当前项
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView contentText;
        ImageView arrowImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            contentText = itemView.findViewById(R.id.content_text);
            arrowImg = itemView.findViewById(R.id.arrow_img);
        }
    }
}
