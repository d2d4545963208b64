/*
 * Shows selectable gifts, each with its coin price, name and image. Tapping a gift makes it the
 * only selected one and reports it to a GiftSelectLisenter. The selection lives in each item's
 * select flag, so it survives redraws and is shared with whoever owns the list.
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
import com.drarilia.shendai.model.BaseInfoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PublishGiftAdapter extends BaseAdapter {
    private Context context;
    private GiftSelectLisenter giftSelectLisenter;
    private List<BaseInfoModel.InfoModel> list = new ArrayList<>();

    public PublishGiftAdapter(Context context) {
        this.context = context;
    }

    public void setGiftSelectLisenter(GiftSelectLisenter giftSelectLisenter) {
        this.giftSelectLisenter = giftSelectLisenter;
    }

    public void setList(List<BaseInfoModel.InfoModel> list) {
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
        // Inflates a new row on every call and ignores convertView, so no state from other rows
        // carries over. With a null parent, the layout params from the item's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish_gift,null);
        ImageView giftImg = view.findViewById(R.id.gift_img);
        TextView coinText = view.findViewById(R.id.coin_text);
        TextView nameText = view.findViewById(R.id.name_text);
        coinText.setText(list.get(position).coin_price+"");
        nameText.setText(list.get(position).name);
        // image must be non-null, because isEmpty is called on it directly. An empty image skips
        // the load and leaves the view as the layout defines it.
        if(!list.get(position).image.isEmpty()){
            Picasso.get().load(list.get(position).image).into(giftImg);
        }

        if(list.get(position).select){
            view.setBackgroundResource(R.drawable.gift_select_h);
        }else {
            view.setBackgroundResource(R.drawable.gift_select_n);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every item is cleared first, so the toggle below always ends true. A tap selects
                // its gift, and tapping the already selected gift keeps it selected. For example,
                // with gift 1 selected, tapping gift 3 leaves only gift 3 selected.
                for(int i=0;i<list.size();i++){
                    list.get(i).select=false;
                }
                list.get(position).select = !list.get(position).select;
                // The callback receives the item itself, with select already set to true.
                notifyDataSetChanged();
                if(giftSelectLisenter!=null){
                    giftSelectLisenter.onSelect(list.get(position));
                }
            }
        });
        return view;
    }

    public interface GiftSelectLisenter{
        void onSelect(BaseInfoModel.InfoModel infoModel);
    }
}
