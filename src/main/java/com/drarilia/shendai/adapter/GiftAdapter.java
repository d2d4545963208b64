/*
 * Fills a gift list, one row per GiftModel, with an image and a name that may be followed by a
 * count. setList swaps the list without notifying, so the caller refreshes the view itself.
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
import com.drarilia.shendai.model.GiftModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private List<GiftModel> list=new ArrayList<>();
    private Context context;

    public  GiftAdapter(Context context){
        this.context=context;
    }
    public void setList(List<GiftModel> list){
        this.list=list;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored and a new row is inflated on every call, so no
        // holder or tag is kept.
        view= LayoutInflater.from(context).inflate(R.layout.item_gift,null);
        ImageView imageView=view.findViewById(R.id.gift_img);
        TextView giftNameTV=view.findViewById(R.id.name_text);
        // gift_image is preferred; when it is null or empty, the image field is loaded instead.
        if(list.get(i).gift_image!=null && !list.get(i).gift_image.isEmpty()) {
            Picasso.get().load(list.get(i).gift_image).into(imageView);
        }
        else{
            Picasso.get().load(list.get(i).image).into(imageView);
        }

        // A positive count is appended after "*", so gift_name "Rose" with gift_num 3 shows
        // "Rose*3"; a zero or negative count shows the name alone.
        if (list.get(i).gift_num > 0) {
            // When gift_name is null the name field stands in for it, still followed by the count.
            giftNameTV.setText((list.get(i).gift_name == null ? list.get(i).name : list.get(i).gift_name) + "*" + list.get(i).gift_num);
        } else {
            giftNameTV.setText(list.get(i).gift_name == null ? list.get(i).name : list.get(i).gift_name);
        }
        return view;
    }
}
