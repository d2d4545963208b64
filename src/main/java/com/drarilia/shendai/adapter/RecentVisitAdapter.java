/*
 * Shows recent visitors, one row per visit record with the visitor's nickname and avatar, and
 * opens that visitor's profile screen on tap. Each getView call inflates a new row instead of
 * reusing convertView.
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
import com.drarilia.shendai.model.VisitRecord;
import com.drarilia.shendai.ui.OtherPersonalActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecentVisitAdapter extends BaseAdapter {

    /**
     * Empty until setList replaces it by reference.
     */
    private List<VisitRecord> list = new ArrayList<>();
    private Context context;

    public RecentVisitAdapter(Context context){
        this.context = context;
    }

    public void setList(List<VisitRecord> list){this.list = list;}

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
        // convertView is ignored, so no holder is needed and no stale content from an older row
        // can appear.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_visit,null);
        ImageView avatarImg = view.findViewById(R.id.avatarImage);
        TextView name = view.findViewById(R.id.name_text);
        name.setText(list.get(position).visitor_nickname);
        // The load is skipped for a null or empty URL, leaving whatever image the layout defines.
        if(list.get(position).visitor_avatar!=null && !list.get(position).visitor_avatar.equals("")) Picasso.get().load(list.get(position).visitor_avatar).into(avatarImg);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // visitor_id is appended to an empty string so it is sent as a String extra;
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
                context.startActivity(new Intent(context, OtherPersonalActivity.class).putExtra("userId",list.get(position).visitor_id+"").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        return view;
    }
}
