/*
 * Binds ranking entries to banner rows for a list-style view and reuses each inflated row through
 * a holder kept in its tag. setList swaps in the caller's list. getView reads the entry at a
 * position to fill in the avatar, name, amount, a two-line details text, age and sex badge, and a
 * rank background chosen by position. Tapping a row's more icon opens RankingActivity with a fixed
 * type extra.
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
import com.drarilia.shendai.model.RankingModel;
import com.drarilia.shendai.ui.RankingActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RankingBannerAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until setList is called.
     */
    private List<RankingModel.RankItem> list = new ArrayList<>();

    private Context mContext;

    public RankingBannerAdapter(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list reference rather than a copy and notifies no observers, so callers
     * must refresh the view themselves; passing null makes the next getCount throw.
     */
    public void setList(List<RankingModel.RankItem> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder itemViewHolder = null;
        // Only a fresh view runs findViewById; a recycled view brings its holder from the tag, so
        // every widget below must be set on every branch or the previous row's values stay
        // visible.
        if(view == null){
            view       = LayoutInflater.from(mContext).inflate(R.layout.item_banner_ranking,null);
            itemViewHolder = new ViewHolder();
            itemViewHolder.headImg = view.findViewById(R.id.avatarImage);
            itemViewHolder.nameText = view.findViewById(R.id.nick_name_text);
            itemViewHolder.ageText = view.findViewById(R.id.age_text);
            itemViewHolder.rankingImg = view.findViewById(R.id.ranking_bg);
            itemViewHolder.moreImg = view.findViewById(R.id.more_img);
            itemViewHolder.priceText = view.findViewById(R.id.price_text);
            itemViewHolder.addressText = view.findViewById(R.id.address_text);
            itemViewHolder.sexBox = view.findViewById(R.id.sex_box);
            itemViewHolder.sexImg = view.findViewById(R.id.sex_img);
            view.setTag(itemViewHolder);
        }else{
            itemViewHolder = (ViewHolder) view.getTag();
        }

        // avatar must be non-null here; an empty string falls back to the bundled head image, and
        // cancelling first stops a pending load for an earlier row from landing on this reused
        // view.
        if(!list.get(position).avatar.isEmpty()){
            Picasso.get().load(list.get(position).avatar).into(itemViewHolder.headImg);
        }else{
            Picasso.get().cancelRequest(itemViewHolder.headImg);
            itemViewHolder.headImg.setImageResource(R.mipmap.head_img);
        }
        itemViewHolder.nameText.setText(list.get(position).nickname);
        // Prefixing an empty string makes amount a String, so setText never treats the number as a
        // resource id.
        itemViewHolder.priceText.setText(""+list.get(position).amount);

        // String concatenation prints any null field as the text "null".
        itemViewHolder.addressText.setText("来自   "+list.get(position).city+"\n"+"住房 "+list.get(position).house+"  "+"| 座驾   "+list.get(position).car+"   | 年收入 "+list.get(position).annual_income);
        if(list.get(position).age!=null){
            itemViewHolder.ageText.setText(list.get(position).age);
            // Only the exact value "male" gets the male badge; null, empty or any other value gets
            // the female styling.
            if(list.get(position).sex!=null && list.get(position).sex.equals("male")){
                itemViewHolder.sexBox.setBackgroundResource(R.drawable.bg_29);// 性别框
                itemViewHolder.sexImg.setBackgroundResource(R.mipmap.male_img);
            }else{
                itemViewHolder.sexBox.setBackgroundResource(R.drawable.btn_pink);// 性别框
                itemViewHolder.sexImg.setBackgroundResource(R.mipmap.female_img);
            }
        }else{
            // No age: the row shows no age and no sex badge, as a new row does.
            itemViewHolder.ageText.setText("");
            itemViewHolder.sexBox.setBackgroundResource(0);
            itemViewHolder.sexImg.setBackgroundResource(0);
        }
        // Positions 0, 1 and 2 each get their own rank background; every later position shares the
        // fourth, e.g. position 5 shows banner_ranking4.
        switch (position){
            case 0:
                itemViewHolder.rankingImg.setBackgroundResource(R.mipmap.banner_ranking1);
                break;
            case 1:
                itemViewHolder.rankingImg.setBackgroundResource(R.mipmap.banner_ranking2);
                break;
            case 2:
                itemViewHolder.rankingImg.setBackgroundResource(R.mipmap.banner_ranking3);
                break;
            default:
                itemViewHolder.rankingImg.setBackgroundResource(R.mipmap.banner_ranking4);
                break;
        }
        // Each bind replaces the listener left from the row's earlier use; it does not read
        // position, so every row opens the same screen.
        itemViewHolder.moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, RankingActivity.class).putExtra("type","东道主"));
            }
        });
        return view;
    }
    /**
     * Caches a row's child views so rebinding a recycled row skips the lookups.
     */
    private static class ViewHolder{
        ImageView headImg;//头像
        TextView nameText;
        TextView ageText;
        ImageView rankingImg;
        ImageView moreImg;
        TextView priceText;
        TextView addressText;
        LinearLayout sexBox;
        ImageView sexImg;
    }
}
