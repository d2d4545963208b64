/*
 * Renders a ranking list in which each rank is the row position plus one, showing each entry's
 * nickname, amount and avatar. The top three rows get their own medal image and text colour. Later
 * rows hide the medal and use black text. A fresh view is inflated for each call, so styling from
 * one rank never reaches another.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.RankingModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list order is the ranking order shown. The adapter does not sort it, so setList must
     * receive the entries already ranked.
     */
    private List<RankingModel.RankItem> list = new ArrayList<>();

    public RankingAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<RankingModel.RankItem> list) {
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
        // convertView is ignored and a fresh view is inflated each time, which is why the later
        // branches need not reset visibility or background.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ranking, null);
        ImageView rankingImg = view.findViewById(R.id.ranking_img);
        ImageView avatarImg = view.findViewById(R.id.avatarImage);
        TextView rankingText = view.findViewById(R.id.ranking_text);
        TextView nameText = view.findViewById(R.id.name_text);
        TextView coinText = view.findViewById(R.id.coin_text);

        // The displayed rank is the position plus one, so position 0 shows 1 and position 3 shows
        // 4.
        rankingText.setText((position+1)+"");
        nameText.setText(list.get(position).nickname);
        coinText.setText(list.get(position).amount+"");

        // avatar must be non-null, because isEmpty is called on it directly. An empty avatar keeps
        // the layout's default image.
        if(!list.get(position).avatar.isEmpty()){
            Picasso.get().load(list.get(position).avatar).into(avatarImg);
        }

        if(position == 0){
            rankingImg.setBackgroundResource(R.mipmap.ranking_one);
            nameText.setTextColor(context.getResources().getColorStateList(R.color.pink));
            coinText.setTextColor(context.getResources().getColorStateList(R.color.pink));
        }else if(position == 1){
            rankingImg.setBackgroundResource(R.mipmap.ranking_two);
            nameText.setTextColor(context.getResources().getColorStateList(R.color.orange));
            coinText.setTextColor(context.getResources().getColorStateList(R.color.orange));
        }else if(position == 2){
            rankingImg.setBackgroundResource(R.mipmap.ranking_three);
            nameText.setTextColor(context.getResources().getColorStateList(R.color.color_29));
            coinText.setTextColor(context.getResources().getColorStateList(R.color.color_29));
        }else {
            // INVISIBLE, unlike GONE, keeps the medal's space in the layout.
            rankingImg.setVisibility(View.INVISIBLE);
            nameText.setTextColor(context.getResources().getColorStateList(R.color.text_black));
            coinText.setTextColor(context.getResources().getColorStateList(R.color.text_black));
        }

        return view;
    }
}
