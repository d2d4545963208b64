/*
 * RecyclerView adapter that shows avatar image URLs and reports the tapped URL to a listener. The
 * list comes by reference from the constructor, and onBindViewHolder loads each URL with Picasso
 * and wires the row's click.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SystemAvatarAdapter extends RecyclerView.Adapter<SystemAvatarAdapter.ViewHolder> {
    private List<String> avatarList;
    private Context context;
    /**
     * Optional; while null, taps do nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String imageUrl);
    }

    public SystemAvatarAdapter(Context context, List<String> avatarList) {
        this.context = context;
        this.avatarList = avatarList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_avatar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The URL is captured for this binding, so a recycled holder reports the URL of the row it
        // currently shows.
        String imgUrl = avatarList.get(position);
        Picasso.get().load(imgUrl).into(holder.avatarImg);
        
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(imgUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return avatarList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImg;

        ViewHolder(View itemView) {
            super(itemView);
            avatarImg = itemView.findViewById(R.id.avatar_img);
        }
    }
}
